// Stand-in for Google Play services maps (the Google Play services app is the host, absent here):
// the shape drawn at one end of a polyline.
package com.google.android.gms.maps.model;

public class Cap {
}
