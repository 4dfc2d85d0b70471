// Stand-in for Google Play services maps (the Google Play services app is the host, absent here):
// the stand-in map draws no controls, so these settings change nothing.
package com.google.android.gms.maps;

public class UiSettings {
    public void setIndoorLevelPickerEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
