/*
 * Builds a broadcast PendingIntent that carries a notification id, and on receipt cancels that
 * notification through ChatNotificationManager.
 */
package com.fenlerel.office.chat;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeleteNotificationReceiver extends BroadcastReceiver {
    public static PendingIntent createDeleteIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, DeleteNotificationReceiver.class);
        intent.setAction("com.fenlerel.office.chat.DELETE_NOTIFICATION");
        intent.putExtra("notification_id", notificationId);
        // The notification id doubles as the request code, so each id gets its own PendingIntent,
        // and FLAG_CANCEL_CURRENT replaces an earlier one for the same id.
        return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        String action = intent.getAction();
        if (!"com.fenlerel.office.chat.DELETE_NOTIFICATION".equals(action))
            return;
        // 0 is both the default for a missing extra and a skipped value, so id 0 is never
        // cancelled here.
        int id = intent.getIntExtra("notification_id", 0);
        if (id != 0) {
            ChatNotificationManager.cancelNotification(id);
        }
    }
}
