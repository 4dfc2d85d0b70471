// Stand-in for Google Play services maps (the Google Play services app is the host, absent here).
package com.google.android.gms.maps;

public class UiSettings {
    private boolean indoorLevelPicker, myLocationButton, mapToolbar, compass, zoomControls;

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPicker = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
