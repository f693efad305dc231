/*
 * Application entry point that starts the process-wide services in a fixed order. onCreate first
 * sets up debug flags, logging and key codes, then the overlays and analytics trackers. It hands
 * the custom-browser component toggle to a background task. It then restores media-mount
 * autostart, registers chat and contact listeners with push notifications and login, and starts
 * chat. On Android O and later it also creates or deletes notification channels according to
 * feature flags.
 */
package com.fenlerel.files;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.fenlerel.KeyCodes;
import app.core2.BaseApplication;
import app.overlay.api.OverlayConfig;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.connect.client.push2.PushNotifications;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.libfilemng.MediaMountedReceiver;
import com.fenlerel.login.LoginManager2;
import com.fenlerel.office.analytics.Event;
import com.fenlerel.office.analytics.FirebaseTracker;
import com.fenlerel.office.chat.ChatEventsHandler;
import com.fenlerel.office.chat.ChatSetup;
import com.fenlerel.office.chat.ChatStartup;
import com.fenlerel.office.chat.ContactNotifier;
import com.fenlerel.office.common.R;
import com.fenlerel.office.googleAnaliticsTracker.AnalyticsTracker;
import com.fenlerel.office.logging.DebugLog;
import com.fenlerel.settings.flags.FeatureFlags;
import com.fenlerel.web.CustomBrowserActivity;
import com.fenlerel.worker.SimpleTask;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class MSApp extends BaseApplication
{
    static
    {
        // In a static block, so the property is set when the class loads, before onCreate;
        // XMLReaderFactory reads org.xml.sax.driver to pick the xmlpull SAX2 driver.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        DebugFlags dummy = DebugFlags.FC_STRICT_MODE; // forces DebugFlags class initialization
        // Runs after the line above has forced DebugFlags to initialize.
        DebugFlags.initUserFlags();

        final Logger logger = LogManager.getLogManager().getLogger("");
        // Turning the root java.util.logging logger off silences every logger that inherits its
        // level.
        logger.setLevel(Level.OFF);

        KeyCodes.initKeyCodes();

        FileManagerConfig.initOverlays();
        AnalyticsTracker.init();
        Event.init();
        FirebaseTracker.init();

        // The package manager call runs on the thread pool instead of the main thread. The
        // component is only ever enabled here, never disabled, and DONT_KILL_APP keeps the process
        // running when its state changes.
        new SimpleTask() {
            @Override
            protected final void runInBackground() {
                if (VersionCompatibilityUtils.isCustomBrowserSupported())
                    getPackageManager().setComponentEnabledSetting(new ComponentName(MSApp.this, CustomBrowserActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        DebugLog.log(Log.DEBUG, "MSApp", "MSApp.onCreate()");

        MediaMountedReceiver.restoreAutostart();

        ChatSetup.init();

        // Init push Notifications
        ChatEventsHandler chatHandler = new ChatEventsHandler();
        // The same handler instance is registered for push messages here and for login events on
        // the next line.
        PushNotifications.addListener(chatHandler);
        // Init login manager handler
        LoginManager2.getLogin(MSApp.get()).addLoginListener(chatHandler);
        PushNotifications.addListener(new ContactNotifier());

        // Starts chat after ChatSetup.init and the listener registrations above.
        ChatStartup.start();

        // Create Notification Channels.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Notification channel APIs exist only from API 26, which is why this block is guarded
            // by the version check.
            NotificationManager notificationManager =
                    (NotificationManager)MSApp.get().getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels are collected here and created together in a single
            // createNotificationChannels call at the end.
            List<NotificationChannel> channels = new ArrayList<>();

            // Register Push Notification channel
            channels.add(new NotificationChannel("push_notifications",
                 MSApp.get().getString(R.string.notification_category_all_others),
                 NotificationManager.IMPORTANCE_DEFAULT));

            // Register NotificationPanel channel
            if (FeatureFlags.isNotFilemanPackageFlag())
            {
                channels.add(new NotificationChannel("notification_panel_title",
                        MSApp.get().getString(R.string.notification_panel_title),
                        NotificationManager.IMPORTANCE_MIN));
            }
            else
            {
                // Deleting the channel rather than just skipping it removes one left from an
                // earlier run when the flag is off.
                notificationManager.deleteNotificationChannel("notification_panel_title");
            }

            // Register service notifications channel
            channels.add(new NotificationChannel("service_notifications",
                    MSApp.get().getString(FeatureFlags.isNotFilemanPackageFlag() ?
                            R.string.service_notifications_channel_os : R.string.service_notifications_channel_fc),
                    NotificationManager.IMPORTANCE_LOW));

            // Register Chats Channel
            if (OverlayConfig.isChatFeatureOn())
            {
                channels.add(new NotificationChannel(
                        "chats_channel",
                        MSApp.get().getString(R.string.chats_fragment_title),
                        NotificationManager.IMPORTANCE_HIGH
                ));
            }
            else
            {
                // As with the panel channel, this deletes any chats channel left over once the
                // chat feature is off.
                notificationManager.deleteNotificationChannel("chats_channel");
            }

            // Creating channels that already exist is allowed on every start; the system updates
            // their names but keeps the importance the user has set.
            notificationManager.createNotificationChannels(channels);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
