/*
 * Posts the app's notifications through one lazily created singleton and builds the pending
 * intents that open MainActivity from them. Callers take an id from nextId, build intents with the
 * static factories, then call show or showWithActions; posting again with an id replaces that
 * notification. Each intent carries group, pin, user or notification ids as extras, and its action
 * string tells MainActivity whether the later or the check-in button was pressed.
 */
package com.alrivel.doweing.notification;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.model.BaseManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The group app's notifications (check-in prompts and results while the app is in the
 * background); each opens the app with what it is about.
 */
public class NotificationManager {

    public static final String EXTRA_GROUP_ID = "group_id";
    public static final String EXTRA_PIN_ID = "pin_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";
    public static final String ACTION_LATER = "com.alrivel.doweing.action.LATER";
    public static final String ACTION_CHECK_IN = "com.alrivel.doweing.action.CHECK_IN";
    private static final String CHANNEL = "group";

    private static NotificationManager instance;
    /**
     * Starts at 1 and rises by one on each nextId call, atomically, so two concurrent callers do
     * not get the same id.
     */
    private final AtomicInteger ids = new AtomicInteger(1);

    public static synchronized NotificationManager getInstance() {
        if (instance == null) {
            instance = new NotificationManager();
        }
        return instance;
    }

    public int nextId() {
        return ids.getAndIncrement();
    }

    public void show(int id, boolean ongoing, String title, String content, Bitmap picture, PendingIntent intent) {
        showWithActions(id, ongoing, title, content, picture, intent, new NotificationAction[0]);
    }

    public void showWithActions(int id, boolean ongoing, String title, String content, Bitmap picture,
                                PendingIntent intent, NotificationAction[] actions) {
        Context context = BaseManager.getAppContext();
        // Channels exist only from Android O on; creating a channel that already exists does no
        // harm, so this runs on every show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationManager system = context.getSystemService(android.app.NotificationManager.class);
            system.createNotificationChannel(new NotificationChannel(CHANNEL, "Group", android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Auto-cancel removes the notification once it is tapped, while ongoing keeps the user
        // from swiping it away.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_map)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(ongoing)
                .setAutoCancel(true)
                .setContentIntent(intent);
        if (picture != null) {
            builder.setLargeIcon(picture);
        }
        // Null entries in the array are skipped; actions get no icon (0) and appear in array
        // order.
        for (NotificationAction action : actions) {
            if (action != null) {
                builder.addAction(0, action.title, action.intent);
            }
        }
        // A SecurityException from notify is swallowed, so the call simply shows nothing.
        try {
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (SecurityException e) {
            // notifications not allowed: nothing to show
        }
    }

    public static PendingIntent createPinIntent(Context context, long groupId, long pinId) {
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra(EXTRA_GROUP_ID, groupId).putExtra(EXTRA_PIN_ID, pinId);
        // The pin id cast to int is the request code, so intents for different pins stay distinct,
        // and a second intent for the same pin replaces the first's extras through
        // FLAG_UPDATE_CURRENT.
        return PendingIntent.getActivity(context, (int) pinId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent createLaterIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, MainActivity.class).setAction(ACTION_LATER)
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        // The notification id is the request code, so each notification's later button keeps its
        // own pending intent.
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent createCheckInIntent(Context context, int notificationId, long pinId, long userId) {
        Intent intent = new Intent(context, MainActivity.class).setAction(ACTION_CHECK_IN)
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId).putExtra(EXTRA_PIN_ID, pinId).putExtra(EXTRA_USER_ID, userId);
        // Offsetting the request code by 100000 keeps it apart from the later intent built for the
        // same notification id.
        return PendingIntent.getActivity(context, notificationId + 100000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
