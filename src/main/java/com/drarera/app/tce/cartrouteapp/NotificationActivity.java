/*
 * Lists the signed-in user's stored notifications from the local database and opens a dialog with
 * the title, date and message of a tapped row. The user is read from shared preferences as JSON.
 * showNotification then reloads the rows through getData and rebinds the adapter and the click
 * listener. The same reload runs for each local notification broadcast that the messaging service
 * sends while the receiver is registered.
 */
package com.drarera.app.tce.cartrouteapp;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarera.app.tce.cartrouteapp.database.DbHelper;
import com.drarera.app.tce.cartrouteapp.other.NotificationList;
import com.drarera.app.tce.cartrouteapp.other.Notifications;
import com.drarera.app.tce.cartrouteapp.other.User;
import com.drarera.app.tce.cartrouteapp.services.MyFirebaseMessagingService;
import com.google.gson.Gson;

import java.util.ArrayList;

public class NotificationActivity extends AppCompatActivity {

    ListView listView1;
    User user;
    ArrayList<Notifications> list;
    /**
     * Parses the JSON in the "User" entry of the "UserPref" preferences into a User with Gson;
     * when the key is absent, user keeps its current value, which is null on a fresh activity.
     */
    private void GetUser() {
        SharedPreferences sp = getSharedPreferences("UserPref", Context.MODE_PRIVATE);
        if (sp.contains("User")) {
            String UserStr = sp.getString("User", "");
            Gson gson = new Gson();
            user = gson.fromJson(UserStr, User.class);
        }
        }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView1=(ListView) findViewById(R.id.listView1);

        // The user must be loaded before showNotification, because getData queries by the user's
        // email; if user is still null, that call throws and getData's catch shows it as a toast.
        GetUser();
        showNotification();
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReciver, new IntentFilter(MyFirebaseMessagingService.ACTION_NOTIFICATION_BROADCAST));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // The action-bar up arrow, enabled in onCreate, simply closes this screen.
        if(id == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Replaces list with a new one built from the rows that DbHelper.showNotification returns for
     * the user's email, copying each row's title, date and message; on an exception, list keeps
     * the rows read before it and a toast shows the error.
     */
    private void getData() {
        try {
            list = new ArrayList<Notifications>();
            DbHelper dbHelper = new DbHelper(getApplicationContext());
            Cursor cursor = dbHelper.showNotification(user.getEmail());
            // An empty cursor gives an empty list.
            if (cursor.moveToFirst()) do {
                Notifications notifications = new Notifications();
                notifications.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                notifications.setDate(cursor.getString(cursor.getColumnIndex("date")));
                notifications.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                list.add(notifications);
            } while (cursor.moveToNext());
            cursor.close();
            dbHelper.close();
        }catch (Exception ex){
            Toast.makeText(this, "Exception " + ex, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Paired with onStop, this keeps the receiver registered with the local broadcast manager
     * while the activity is started, so broadcasts refresh the list while the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReciver, new IntentFilter(MyFirebaseMessagingService.ACTION_NOTIFICATION_BROADCAST));
    }
    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReciver);
    }

    /**
     * Each broadcast reloads from the database rather than reading the intent, so the list shows
     * whatever the database holds at that moment.
     */
    BroadcastReceiver notificationReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNotification();
        }
    };
    private void showNotification(){
        getData();
        NotificationList notificationList=new NotificationList(getApplicationContext(),list);
        listView1.setAdapter(notificationList);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the list field, which matches the rows shown because
                // showNotification replaces list and the adapter together.
                Notifications notifications=list.get(i);
                // The dialog takes the activity as its context because a Dialog needs an activity
                // window.
                final Dialog dialog = new Dialog(NotificationActivity.this);
                dialog.setContentView(R.layout.notificationlistitem_layout);
                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                TextView txtDate = (TextView) dialog.findViewById(R.id.txtDate);
                TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);

                txtTitle.setText(notifications.getTitle());
                txtDate.setText(notifications.getDate());
                txtMessage.setText(notifications.getMessage());
                dialog.show();
            }
        });
    }
}
