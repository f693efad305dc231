/*
 * Posts and cancels chat notifications through NotificationManagerCompat, using the application
 * context from BaseApplication so callers pass none. Each post first makes sure the channel exists
 * on Android O and later. It then wraps the caller's intent in an activity PendingIntent whose
 * request code is the notification id.
 */
package com.fenlerel.office.chat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fenlerel.filemano.R;

import app.core2.BaseApplication;

/**
 * Posts and removes the chat notifications (new messages, contacts who joined), on their own
 * channel.
 */
public final class ChatNotificationManager {
    /**
     * Channel id shared by every chat notification; notification settings are kept per channel id.
     */
    public static final String CHANNEL_ID = "chats";

    private ChatNotificationManager() {
    }

    private static void ensureChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Checked first so the channel is created once; later posts only look it up.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.chat_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    /**
     * Shows title and text under id; a tap starts intent.
     */
    public static void showNotification(Intent intent, int id, CharSequence title, CharSequence text) {
        Context context = BaseApplication.get();
        ensureChannel(context);
        // FLAG_IMMUTABLE exists from API 23 and newer Android versions require mutability to be
        // stated. FLAG_UPDATE_CURRENT makes a repost under the same id carry the new intent's
        // extras.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // Using id as the request code keeps one PendingIntent per notification, so intents for
        // different ids don't overwrite each other.
        PendingIntent content = PendingIntent.getActivity(context, id, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(title)
                .setAutoCancel(true)
                .setContentIntent(content);
        // Posting under an id already shown replaces that notification; cancelNotification takes
        // the same id.
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    public static void cancelNotification(int id) {
        NotificationManagerCompat.from(BaseApplication.get()).cancel(id);
    }
}
