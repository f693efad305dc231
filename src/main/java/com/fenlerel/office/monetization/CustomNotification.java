/*
 * Loads custom messages and decides which of them become notifications. start stores the two
 * callbacks and registers the conditions listener, then runs postInit on a worker. postInit makes
 * a blocking server call, or builds an empty answer, and passes it to onValue. onValue rebuilds
 * _messages under this object's monitor, marks them loaded and reports readiness to the listener
 * outside the lock. The listener must be registered before postInit runs, or readiness is never
 * reported. showNotificationsIfNeeded and addMessagesToMessageCenter each work on a copy of the
 * list, so a concurrent onValue cannot change it while they loop.
 */
package com.fenlerel.office.monetization;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fenlerel.apps.MsAppsClient;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.filemano.R;
import com.fenlerel.office.fragment.msgcenter.CustomMessage;
import com.fenlerel.office.fragment.msgcenter.MessageCenterController;

import java.util.ArrayList;
import java.util.List;

import app.about.NotificationPrefs;
import app.about.utils.ActivityUtils;
import app.anon.NotificationHelper;
import app.anon.TaskRunner;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.eula.EulaUtils;
import app.logging.Logger2;
import e.k.x0.notification.ConditionsProvider;
import e.k.x0.notification.ConditionsReadyTask;

/**
 * Custom messages of the apps server ("get-messages" of MsAppsClient, for this app's package): the
 * valid ones go to the message center, and those marked displayAsNotification are shown once as
 * notifications. Subclasses feed other messages in through postInit/onValue (a push). As a runner
 * of the notification queue it posts ifNotificationShown when it showed one, else
 * ifNoNotificationShown (ConditionsReadyTask decides).
 */
public class CustomNotification implements TaskRunner, ConditionsProvider, MsAppsClient.Listener<List<MsAppsClient.CustomMsg>> {

    /**
     * Static and non-final, so one value is shared by every instance; it is read from the debug
     * flags once, when the class loads.
     */
    public static boolean DEBUG_NOTIFICATION = DebugFlags.ENGAGEMENT_NOTIFICATION_LOGS.on;

    /**
     * Written by each postInit; isRunningNow reads it without the lock.
     */
    public boolean _enabled;
    /** The error the server answer carried ("notValid" when nothing was asked); null when none. */
    @Nullable
    public String _apiErrorCode;
    public Runnable _ifNotificationShown;
    public Runnable _ifNoNotificationShown;
    /** False when only the message center is filled (no notification is shown). */
    public boolean showNotifications = true;

    /**
     * Replaced as a whole by each onValue and guarded by this object's monitor; readers take a
     * copy before they iterate.
     */
    public final List<CustomMessage> _messages = new ArrayList<>();
    /**
     * Set by the first onValue and never cleared, so areConditionsReady stays true after any
     * answer, including an error.
     */
    public boolean _messagesLoaded;
    @Nullable
    public ConditionsProvider.ConditionsReadyListener conditionsListener;

    /**
     * A single listener per instance, created with the field so start can register it again on
     * each call.
     */
    public final ConditionsReadyNotificationListener _conditionsReadyNotificationListener = new ConditionsReadyNotificationListener(this);

    /** Passes the ready conditions to ConditionsReadyTask, off the main thread. */
    public static class ConditionsReadyNotificationListener implements ConditionsProvider.ConditionsReadyListener {
        /**
         * Back reference that lets the task reach the provider's callbacks and messages.
         */
        public final CustomNotification outer;

        public ConditionsReadyNotificationListener(CustomNotification outer) {
            this.outer = outer;
        }

        @Override
        public void onConditionsReady(ConditionsProvider conditions) {
            // The task gets both this listener and the provider whose conditions are ready.
            ActivityUtils.execute(new ConditionsReadyTask(this, conditions));
        }
    }

    public static CustomNotification createInstance() {
        return new CustomNotification();
    }

    public static NotificationManager getNotificationManager() {
        return (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void start(Runnable ifNoNotificationShown, Runnable ifNotificationShown) {
        // The queue's entry point always allows notifications.
        start(ifNoNotificationShown, ifNotificationShown, true);
    }

    public void start(Runnable ifNoNotificationShown, Runnable ifNotificationShown, boolean showNotifications) {
        this._ifNoNotificationShown = ifNoNotificationShown;
        this._ifNotificationShown = ifNotificationShown;
        this.showNotifications = showNotifications;
        // Registered before postInit is scheduled, so the listener is already in place when
        // onValue reads it.
        setOnConditionsReadyListener(_conditionsReadyNotificationListener);
        // postInit blocks on a network call, so it runs through ActivityUtils.execute rather than
        // on the caller's thread.
        ActivityUtils.execute(new Runnable() {
            @Override
            public void run() {
                postInit();
            }
        });
    }

    /**
     * Asks the apps server for this app's messages once the EULA is accepted and push messages
     * are enabled; otherwise goes on with an empty "notValid" answer.
     */
    public void postInit() {
        // Both settings are read again on every call, so a change takes effect on the next start.
        _enabled = EulaUtils.isAccepted() && NotificationPrefs.isPushEnabled();
        if (DEBUG_NOTIFICATION)
            Logger2.log(Log.DEBUG, "CustomNotification", "_enabled: " + _enabled);
        if (_enabled) {
            // executeSync waits for the answer; a null result is handled in onValue.
            MsAppsClient.Result<List<MsAppsClient.CustomMsg>> result =
                    MsAppsClient.getCustomMessage(BaseApplication.get().getPackageName()).executeSync();
            onValue(result);
        } else {
            // The disabled path still goes through onValue, so the conditions become ready and the
            // queue can move on.
            onValue(new MsAppsClient.Result<>(new ArrayList<MsAppsClient.CustomMsg>(), "notValid"));
        }
    }

    /** Keeps the valid messages of the answer; a missing answer counts as an error. */
    @Override
    public void onValue(@Nullable MsAppsClient.Result<List<MsAppsClient.CustomMsg>> result) {
        ConditionsProvider.ConditionsReadyListener listener;
        synchronized (this) {
            // Clearing first means an error or empty answer leaves no messages from an earlier
            // load.
            _messages.clear();
            if (result == null) {
                _apiErrorCode = "noResponse";
            } else {
                _apiErrorCode = result.getError();
                List<MsAppsClient.CustomMsg> list = result.getValue();
                if (list != null) {
                    for (MsAppsClient.CustomMsg msg : list) {
                        if (msg == null)
                            continue;
                        try {
                            // Each message is built inside its own try. If the second of three
                            // entries throws, the first and third are still kept.
                            CustomMessage message = new CustomMessage(msg);
                            // Messages without an id are dropped, because the message center and
                            // the shown mark both look messages up by id.
                            if (message.isValid() && message.getId() != null)
                                _messages.add(message);
                        } catch (Throwable t) {
                            Logger2.log(Log.WARN, "CustomNotification", "bad message " + msg.getId() + ": " + t);
                        }
                    }
                }
            }
            _messagesLoaded = true;
            // Read under the lock but called after it is released, so the listener's work does not
            // run while holding this monitor.
            listener = conditionsListener;
        }
        if (DEBUG_NOTIFICATION)
            Logger2.log(Log.DEBUG, "CustomNotification", "messages: " + _messages.size() + " error: " + _apiErrorCode);
        // No listener means start was never called; the messages are kept, but nobody is told.
        if (listener != null)
            listener.onConditionsReady(this);
    }

    /**
     * Stores the messages in the message center, after removing those each one replaces. A
     * message whose notification was already shown keeps that mark.
     */
    public void addMessagesToMessageCenter() {
        MessageCenterController center = MessageCenterController.getInstance();
        List<CustomMessage> messages;
        synchronized (this) {
            // Copied under the lock so a concurrent onValue cannot change the list during the
            // loop.
            messages = new ArrayList<>(_messages);
        }
        for (CustomMessage message : messages) {
            // The ids this message replaces are deleted first; stored entries that are not
            // CustomMessage are left alone.
            String[] replaced = message.getDeleteBeforeAddMessageIDs();
            if (replaced != null) {
                for (String id : replaced) {
                    Object old = center.getCustomMessageByID(id);
                    if (old instanceof CustomMessage)
                        center.deleteMessage((CustomMessage) old);
                }
            }
            // Carries the earlier shown mark forward. A message already notified that arrives
            // again in a later fetch is therefore not notified twice.
            Object stored = center.getCustomMessageByID(message.getId());
            if (stored instanceof CustomMessage && ((CustomMessage) stored).isNotificationShown())
                message.markAsNotificationShown();
            center.addMessage(message);
        }
    }

    /** Shows each message that asks for a notification and has not shown one yet. */
    public boolean showNotificationsIfNeeded() {
        // With notifications off, nothing is posted and the caller is told none was shown.
        if (!showNotifications)
            return false;
        List<CustomMessage> messages;
        synchronized (this) {
            messages = new ArrayList<>(_messages);
        }
        boolean shown = false;
        for (CustomMessage message : messages) {
            if (message.isNotificationShown() || !message.showAsNotification())
                continue;
            Notification notification = buildNotification(message);
            // Null when the message has no open intent or an empty title; the message is skipped
            // without being marked.
            if (notification == null)
                continue;
            // Posted under the message's own notification id, so posting the same message again
            // replaces its notification.
            getNotificationManager().notify(message.getNotificationID(), notification);
            message.markAsNotificationShown();
            // Stores the marked message so the lookup in addMessagesToMessageCenter finds the mark
            // on the next load.
            MessageCenterController.getInstance().addMessage(message);
            onNotification(notification, message);
            shown = true;
        }
        // True when at least one notification was posted.
        return shown;
    }

    @Nullable
    public Notification buildNotification(CustomMessage message) {
        Intent intent = message.getOpenIntent();
        if (intent == null || TextUtils.isEmpty(message.getTitle()))
            return null;
        // Works on a copy, so the message's own intent keeps its flags; NEW_TASK is needed to
        // start an activity from outside one.
        intent = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id doubles as the request code, so each message gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
        PendingIntent contentIntent = ErrorUtils.createActivityPendingIntent(message.getNotificationID(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = NotificationHelper.newPushNotificationBuilder();
        NotificationHelper.applyDefaultStyle(builder);
        // Ongoing notifications are neither dismissed on tap nor swipeable; all others cancel when
        // tapped.
        builder.setContentIntent(contentIntent)
                .setAutoCancel(!message.isOngoing())
                .setOngoing(message.isOngoing());
        return NotificationHelper.buildCustomNotification(builder, message.getTitle(), message.getSubtitle(), R.drawable.ic_logo);
    }

    /** Called after the notification of message is posted. */
    public void onNotification(Notification notification, CustomMessage message) {
        // Hook for subclasses; here it only logs.
        if (DEBUG_NOTIFICATION)
            Logger2.log(Log.DEBUG, "CustomNotification", "shown: " + message.getId());
    }

    @Override
    public synchronized void setOnConditionsReadyListener(ConditionsProvider.ConditionsReadyListener listener) {
        // Synchronized so that the read in onValue sees the listener set here.
        conditionsListener = listener;
    }

    @Override
    public synchronized boolean areConditionsReady() {
        return _messagesLoaded;
    }

    @Override
    public boolean isValidForAgitationBar() {
        // These messages are never offered to the agitation bar.
        return false;
    }

    @Override
    public boolean isRunningNow() {
        // The EULA is checked again because _enabled only reflects the last postInit.
        return _enabled && EulaUtils.isAccepted();
    }

    @Override
    public String toString() {
        return "CustomNotification";
    }
}
