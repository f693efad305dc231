/*
 * Receives Firebase Cloud Messaging callbacks and forwards them to the login service held by
 * BaseApplication. Each incoming message is logged (sender, notification body when present, data
 * map) and then passed to handlePushMessage. A refreshed token goes to onPushTokenChanged. The
 * onCreate, onDeletedMessages and onDestroy overrides only call the parent.
 */
package com.fenlerel.connect.client.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.core2.BaseApplication;
import app.logging.Logger2;

public class PushListenerService extends FirebaseMessagingService {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger2.log(-1, "PushListenerService", "Message from: " + remoteMessage.getFrom());
        // Only messages with a notification part have a body, so data-only messages skip this log
        // line.
        if (remoteMessage.getNotification() != null) {
            Logger2.log(-1, "PushListenerService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        Logger2.log(-1, "PushListenerService", "Message Notification Data: " + remoteMessage.getData());
        // The service itself is passed along as the context for handling the message.
        BaseApplication.getLoginService().handlePushMessage(remoteMessage, this);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        BaseApplication.getLoginService().onPushTokenChanged(token, this);
    }
}
