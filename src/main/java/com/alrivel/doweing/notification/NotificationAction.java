/*
 * Pairs a button title with the pending intent it fires; the notification code reads both fields
 * directly when it adds the action.
 */
package com.alrivel.doweing.notification;

import android.app.PendingIntent;

/**
 * A button of a notification: its title and what it starts.
 */
public class NotificationAction {
    final String title;
    final PendingIntent intent;

    public NotificationAction(String title, PendingIntent intent) {
        this.title = title;
        this.intent = intent;
    }
}
