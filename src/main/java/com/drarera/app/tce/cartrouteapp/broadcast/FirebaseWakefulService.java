/*
 * On any broadcast it receives, it opens `NotificationActivity`; `FLAG_ACTIVITY_NEW_TASK` is
 * needed because a receiver's context is not an activity.
 */
package com.drarera.app.tce.cartrouteapp.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.drarera.app.tce.cartrouteapp.NotificationActivity;

public class FirebaseWakefulService extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, NotificationActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(i);


    }
}
