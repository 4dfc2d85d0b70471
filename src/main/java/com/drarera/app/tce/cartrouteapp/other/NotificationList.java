/*
 * ListView adapter that fills each row with a notification's title, date and message. Rows are
 * inflated once and reused through convertView, and every reused row has all three fields
 * overwritten.
 */
package com.drarera.app.tce.cartrouteapp.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarera.app.tce.cartrouteapp.R;

import java.util.ArrayList;

/**
 * Rows of NotificationActivity: title, date and message of each stored notification.
 */
public class NotificationList extends BaseAdapter {

    Context context;
    /**
     * This is the caller's list by reference; the row count and contents follow it after the
     * adapter is notified.
     */
    ArrayList<Notifications> notifications;

    public NotificationList(Context context, ArrayList<Notifications> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row is refilled below, so no text from its previous notification remains.
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.notificationlistitem_layout, parent, false);
        }
        Notifications notification = notifications.get(position);
        ((TextView) rowView.findViewById(R.id.txtTitle)).setText(notification.getTitle());
        ((TextView) rowView.findViewById(R.id.txtDate)).setText(notification.getDate());
        ((TextView) rowView.findViewById(R.id.txtMessage)).setText(notification.getMessage());
        return rowView;
    }
}
