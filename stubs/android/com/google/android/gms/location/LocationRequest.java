// Stand-in for Google Play services location (the Google Play services app is the host, absent
// here): the app builds requests but hands none to the client, so they hold nothing.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }
}
