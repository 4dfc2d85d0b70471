// Stand-in for Google Play services maps (the Google Play services app is the host, absent here).
package com.google.android.gms.maps.model;

public final class ButtCap extends Cap {
}
