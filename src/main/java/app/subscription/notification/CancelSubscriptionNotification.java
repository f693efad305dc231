/*
 * A stateless Runnable that cancels the app notification with id -900 through the system
 * NotificationManager; the single INSTANCE can be reused because run keeps no state.
 */
package app.subscription.notification;

import android.app.NotificationManager;
import android.content.Context;

import app.core2.BaseApplication;

public final class CancelSubscriptionNotification implements Runnable {
    public static final CancelSubscriptionNotification INSTANCE = new CancelSubscriptionNotification();

    @Override
    public final void run() {
        ((NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(-900);
    }
}
