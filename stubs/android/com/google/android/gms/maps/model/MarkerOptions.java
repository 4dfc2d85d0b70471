// Stand-in for Google Play services maps (the Google Play services app is the host, absent here).
package com.google.android.gms.maps.model;

public class MarkerOptions {
    String title, snippet;
    LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
