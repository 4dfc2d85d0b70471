package com.drarera.app.tce.cartrouteapp.other;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads the battery charge that visits and registrations report.
 */
public class Battery {

    /** The charge in percent, from the sticky battery broadcast; empty when none was sent yet. */
    public static String getBateryLevel(Context context) {
        // With a null receiver nothing is registered; the call only returns the last sticky
        // battery broadcast.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return "";
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percent, truncated: level 57 of scale 100 gives "57", level 150 of scale 200
        // gives "75".
        return String.valueOf(level * 100 / scale);
    }
}
