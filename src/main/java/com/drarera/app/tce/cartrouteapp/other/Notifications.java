/*
 * Holds a notification as three strings with no checks; the date stays text exactly as given.
 */
package com.drarera.app.tce.cartrouteapp.other;

/**
 * One stored push notification as NotificationActivity lists it.
 */
public class Notifications {
    private String title, date, message;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
