// Stand-in for Google Play services maps (the Google Play services app is the host, absent here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
