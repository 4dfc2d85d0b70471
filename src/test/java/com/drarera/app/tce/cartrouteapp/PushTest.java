/*
 * Delivers push messages to MyFirebaseMessagingService under Robolectric and checks the results: a
 * stored row with a 24-hour timestamp, one system notification, and a NotificationActivity list
 * entry whose tap shows the title and body. It also checks sign-out on a Logout title, and that a
 * push is still notified when no user is signed in.
 */
package com.drarera.app.tce.cartrouteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.drarera.app.tce.cartrouteapp.database.DbHelper;
import com.drarera.app.tce.cartrouteapp.services.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Push messages as the push service delivers them. */
public class PushTest extends AppTest {

    /**
     * Goes through the service's start-command path, not onMessageReceived. The intent carries the
     * messaging action and from, title and body extras. create() runs onCreate first, and flags 0
     * with start id 1 describe a first, non-redelivered start.
     */
    private void push(String title, String body) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "server").putExtra("title", title).putExtra("body", body);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void pushIsStoredNotifiedListedAndShownOnTap() throws Exception {
        signIn();
        TimeZone zone = TimeZone.getDefault();
        Date now = new Date();
        // a zone where it is now afternoon, whose hours a 12-hour clock would store wrong
        int offset = Math.floorMod(15 - now.getHours() - now.getTimezoneOffset() / 60, 24);
        // Maps 15..23 to -9..-1 so the offset stays within -9..+14; 20 becomes GMT-4, the same
        // wall-clock hour.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
        try {
            push("New Scheme", "Buy 2 get 1 on curd");
            Cursor stored = new DbHelper(app).showNotification("ravi@cartroute.example");
            stored.moveToFirst();
            // Compares the first 13 characters, yyyy-MM-dd HH, of the stored date with now; in the
            // afternoon HH is 15, where an hh pattern would give 03 and fail.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH").format(new Date()), stored.getString(stored.getColumnIndex("date")).substring(0, 13));
            stored.close();
        } finally {
            TimeZone.setDefault(zone);
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        NotificationActivity activity = Robolectric.setupActivity(NotificationActivity.class);
        ListView list = activity.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 with a null view is enough to fire the list's item listener, which opens the
        // dialog read back next.
        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New Scheme", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Buy 2 get 1 on curd", ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
    }

    @Test
    public void logoutPushSignsOut() {
        signIn();
        push("Logout", "Signed out by the office");
        assertFalse(app.getSharedPreferences("UserPref", Context.MODE_PRIVATE).contains("User"));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushWithNoUserToStoreItUnderIsStillNotified() throws Exception {
        // Built without an intent and without signIn, so no user is signed in to store the message
        // under.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // the push service hands messages over on a worker thread
        Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage("server", "New Scheme", "Buy 2 get 1 on curd")));
        worker.start();
        worker.join();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("New Scheme", shadowOf(shadowOf(notifications).getNotification(0)).getContentTitle().toString());
    }

    @Test
    public void pushBroadcastOpensTheNotificationScreen() {
        // A receive broadcast with no extras at all is enough to start NotificationActivity.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
        waitForIdle();
        assertEquals(NotificationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
