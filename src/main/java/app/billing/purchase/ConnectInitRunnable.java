package app.billing.purchase;

import app.anon.PushNotificationManager;
import app.config2.ConfigManager;
import app.tags.TagManager;

/**
 * Runs the tag manager init and schedules the push resubscription.
 */
public final class ConnectInitRunnable implements Runnable {

    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final ConnectInitRunnable INSTANCE = new ConnectInitRunnable();

    @Override
    public void run() {
        // static read, value unused
        boolean initialized = TagManager.initialized;
        // The tag manager is set up before the push resubscription is scheduled.
        TagManager.initIfNeeded(ConfigManager.debugLogger);
        PushNotificationManager.scheduleResubscribe();
    }
}
