// Stand-in for Google Play services maps (the Google Play services app is the host, absent here).
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {
    private final PolylineOptions options;
    private boolean visible = true;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public int getColor() {
        return options.color;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
