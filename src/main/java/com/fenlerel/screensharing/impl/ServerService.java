/*
 * Runs the screen-sharing host as a foreground service, with a static Session holding its running
 * workers. Static helpers let other code start, stop and query it, and forward viewer and
 * disconnect events to that session. onStartCommand acts only when no session exists: it posts an
 * ongoing notification, builds the Session with a ServerStopper, starts its workers, listens for
 * configuration changes and resets the report counters. onDestroy stops the workers and clears the
 * session, and reportSessionLength sends one analytics event per session with its length in
 * buckets.
 */
package com.fenlerel.screensharing.impl;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import app.core2.BaseApplication;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.NotificationHelper;
import com.fenlerel.office.analytics.Event;
import com.fenlerel.screensharing.ui.ScreenSharingActivity;
import com.fenlerel.worker.WorkerGroup;

import java.net.InetAddress;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ServerService extends Service
{
    /**
     * Flags the current session on any device configuration change; it is registered only while a
     * session exists.
     */
    private final BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            session.configChanged = true;
        }
    };
    /**
     * Static so the static helpers can reach it; null means no sharing is running.
     */
    private static Session session;

    /**
     * viewerCountSet, viewerCount and reportSent are reset at each session start, so each session
     * counts viewers and reports once.
     */
    private static boolean viewerCountSet = false;
    private static int viewerCount;
    private static boolean reportSent = false;
    private static long sessionStartMillis;

    public static void markDisconnected()
    {
        if (session != null)
            session.disconnected = true;
    }

    public static void setViewerCount(int viewers)
    {
        // Only the first call per session counts: calls with 3 and then 5 leave viewerCount at 3.
        if (!viewerCountSet)
        {
            viewerCountSet = true;
            viewerCount = viewers;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        if (session != null)
        {
            // Unregisters only when a session exists, which matches registration happening only in
            // onStartCommand's start branch.
            unregisterReceiver(configReceiver);

            session.group.stopAll();
            // Clearing the session makes isRunning return false and turns the static viewer
            // helpers into no-ops.
            session = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A start request while sharing is already running changes nothing and just returns
        // START_NOT_STICKY.
        if (!isRunning())
        {
            Intent notificationIntent = new Intent(this, ScreenSharingActivity.class)
                    .setAction("com.fenlerel.fileman.screensharing.host");
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent stopIntent = new Intent(this, ScreenSharingActivity.class);
            stopIntent.setAction("com.fenlerel.fileman.screensharing.stop");
            // Both PendingIntents use request code 0, but their actions differ, so they stay
            // separate; FLAG_CANCEL_CURRENT replaces any earlier stop intent.
            PendingIntent stopPendingIntent = PendingIntent.getActivity(this, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Action action = new NotificationCompat.Action(
                    R.drawable.ic_stop_black_24dp,
                    getString(R.string.hyperlink_stop).toUpperCase(),
                    stopPendingIntent);

            android.support.v4.app.NotificationCompat.Builder builder = NotificationHelper.createServiceBuilder();
            NotificationHelper.applyDefaultIcon(builder);

            builder
                    .setContentTitle(getString(R.string.app_name))
                    .setContentIntent(pendingIntent)
                    .addAction(action)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notif_os_logo))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(getString(R.string.notification_screen_sharing_on)))
                    .setOngoing(true);

            // The service goes to the foreground with the ongoing notification before any session
            // worker starts.
            startForeground(7777, builder.build());

            // The intent carries the extras that start(Intent) copied from its caller.
            session = new Session(intent, new ServerStopper());
            session.group.startAll();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            registerReceiver(configReceiver, intentFilter);

            viewerCountSet = false;
            reportSent = false;
            viewerCount = 0;
            sessionStartMillis = 0;

            // Timing starts only after the session's workers are running.
            sessionStartMillis = System.currentTimeMillis();
        }

        return START_NOT_STICKY;
    }

    public static void start(Intent intent)
    {
        Intent service = new Intent(BaseApplication.get(), ServerService.class);

        // Copies every extra of the caller's intent onto an explicit intent for this service.
        service.putExtras(intent);
        BaseApplication.get().startService(service);
    }

    public static void addViewer(InetAddress address)
    {
        if (session != null)
            session.addViewer(address);
    }

    public static void removeViewer(InetAddress address)
    {
        if (session != null)
            session.removeViewer(address);
    }

    public static boolean isRunning()
    {
        return session != null;
    }

    public static void stop()
    {
        BaseApplication.get().stopService(new Intent(BaseApplication.get(), ServerService.class));
    }

    public static void reportSessionLength()
    {
        // Sends nothing when no viewer count above zero was recorded, and at most once per
        // session.
        if (!reportSent && viewerCount > 0)
        {
            reportSent = true;

            // Whole seconds since the session started, truncated.
            int sessionLength = (int)((System.currentTimeMillis() - sessionStartMillis) / 1000);

            String session_length;
            // Buckets up to 10 minutes are 60 s wide; 30 to 88 s gives "1 min", and 100 s gives "2
            // mins". From 629 s the buckets are 300 s wide, and 1229 s or more gives "> 20 mins".
            if (sessionLength < 30)
                session_length = "< 30 sec";
            else if (sessionLength < 89)
                session_length = "1 min";
            else if (sessionLength < 149)
                session_length = "2 mins";
            else if (sessionLength < 209)
                session_length = "3 mins";
            else if (sessionLength < 269)
                session_length = "4 mins";
            else if (sessionLength < 329)
                session_length = "5 mins";
            else if (sessionLength < 389)
                session_length = "6 mins";
            else if (sessionLength < 449)
                session_length = "7 mins";
            else if (sessionLength < 509)
                session_length = "8 mins";
            else if (sessionLength < 569)
                session_length = "9 mins";
            else if (sessionLength < 629)
                session_length = "10 mins";
            else if (sessionLength < 929)
                session_length = "10 - 15 mins";
            else if (sessionLength < 1229)
                session_length = "15 - 20 mins";
            else
                session_length = "> 20 mins";

            Event.create("Screen Sharing - Session")
                    .param("Session length", String.valueOf(session_length))
                    .param("Number of viewers", String.valueOf(viewerCount))
                    .send();
        }
    }

    /**
     * Any stopAll on this group also asks the system to stop the service, so workers that stop
     * their group shut the whole host down.
     */
    private static final class ServerStopper extends WorkerGroup {
        @Override
        public final synchronized void stopAll() {
            super.stopAll();
            stop();
        }
    }
}
