/*
 * Moves a marker in a straight line between two coordinates on the main thread, one step about
 * every 16 ms with an ease-in-out curve, and applies the hide flag only once the last step lands.
 */
package com.drarera.app.tce.cartrouteapp.other;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Slides a map marker to a new position.
 */
public class AnimateMarker {

    private static final long DURATION = 500;

    /** Moves the marker to toPosition over half a second, then hides it when hideMarker is set. */
    public void animateMarker(GoogleMap map, final Marker marker, final LatLng toPosition, final boolean hideMarker) {
        // Marker calls must run on the main thread, so steps are posted to the main looper
        // whichever thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = SystemClock.uptimeMillis();
        final LatLng from = marker.getPosition();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fraction is clamped to 1, so a late frame lands exactly on the target. At
                // 250 ms t is 0.5, and the accelerate-decelerate curve also gives 0.5, placing the
                // marker halfway.
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) DURATION);
                float f = interpolator.getInterpolation(t);
                marker.setPosition(new LatLng(from.latitude + f * (toPosition.latitude - from.latitude),
                        from.longitude + f * (toPosition.longitude - from.longitude)));
                if (t < 1f) {
                    // A 16 ms step gives about 60 updates per second.
                    handler.postDelayed(this, 16);
                } else {
                    marker.setVisible(!hideMarker);
                }
            }
        });
    }
}
