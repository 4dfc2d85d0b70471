/*
 * Turns incoming Firebase messages into app actions. A message titled "logout", in any letter
 * case, wipes the saved user preferences and opens the login screen. Any other message loads the
 * saved user, sends a local broadcast, stores the title, body and user email through DbHelper, and
 * posts a system notification that opens NotificationActivity. Exceptions from handling a message
 * are caught and logged, so a failing message is dropped rather than stopping the service.
 */
package com.drarera.app.tce.cartrouteapp.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.drarera.app.tce.cartrouteapp.LoginActivity;
import com.drarera.app.tce.cartrouteapp.NotificationActivity;
import com.drarera.app.tce.cartrouteapp.R;
import com.drarera.app.tce.cartrouteapp.database.DbHelper;
import com.drarera.app.tce.cartrouteapp.other.User;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";
    /**
     * The action name is the class name plus a suffix; receivers registered with
     * LocalBroadcastManager for it learn that a new notification arrived, with no extras attached.
     */
    public static final String ACTION_NOTIFICATION_BROADCAST = MyFirebaseMessagingService.class.getSimpleName() + "NotificationBroadcast";
    User user;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.e(TAG, "From: " + remoteMessage.getFrom());
            // getNotification() is null for data-only messages, so those throw here and are only
            // logged; nothing is shown or saved for them.
            Log.e(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage);
        } catch (Exception e) {
            Log.e("Exception ", "" + e);
        }
    }

    /**
     * Reads the user saved as JSON under "User"; with no such key, the field keeps its earlier
     * value, which may be null.
     */
    private void GetUser() {
        SharedPreferences pref = getSharedPreferences("UserPref", MODE_PRIVATE);
        if (pref.contains("User")) {
            String json = pref.getString("User", "");
            user = new Gson().fromJson(json, User.class);
        }
    }

    private void sendNotification(RemoteMessage remoteMessage) {

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = notification.getTitle().toString();
        if (title.equalsIgnoreCase("logout")) {
            // commit writes synchronously, so the preferences are already empty before the login
            // screen starts.
            getSharedPreferences("UserPref", MODE_PRIVATE).edit().clear().commit();
            user = null;
            Intent intent = new Intent(this, LoginActivity.class);
            // A service has no activity task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {

            try {
                GetUser();
                Intent intent = new Intent(ACTION_NOTIFICATION_BROADCAST);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                DbHelper dbHelper = new DbHelper(getApplicationContext());
                // The email comes from the saved user; with no user stored this throws and is
                // logged instead of saving.
                int id = (int) dbHelper.insertNotification(notification.getTitle(), notification.getBody(), user.getEmail());
                if (id > 0) {
                    Log.i("Message ", "Saved Successfully");
                }

            } catch (Exception e) {
                // This runs on the messaging worker thread, which has no looper for a toast.
                Log.e("Exception Message ", "" + e);
            }

            Intent notificationIntent = new Intent(getBaseContext(), NotificationActivity.class);
            // If NotificationActivity is already in the back stack, the activities above it are
            // closed rather than stacking another copy on top.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(),
                    0, notificationIntent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                            R.drawable.shopping_cart))
                    .setSmallIcon(R.drawable.shopping_cart)
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(contentIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Fixed id 0 means each new notification replaces the previous one instead of adding
            // another entry.
            notificationManager.notify(0, notificationBuilder.build());


        }
    }
}
