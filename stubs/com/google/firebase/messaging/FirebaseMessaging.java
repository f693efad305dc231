/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging, not
 * served here). Without FCM there is no token: getToken fails; topic subscriptions are kept
 * locally so the app's bookkeeping of them works.
 */
package com.google.firebase.messaging;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FirebaseMessaging {
    private static final Map<String, FirebaseMessaging> INSTANCES = new HashMap<>();

    private final Set<String> topics = Collections.synchronizedSet(new HashSet<String>());

    @NonNull
    public static synchronized FirebaseMessaging getInstance() {
        // Firebase goes through FirebaseApp.getInstance(), which throws when there is no default
        // app; this stub needs no app.
        return instanceFor(FirebaseApp.DEFAULT_APP_NAME);
    }

    @NonNull
    public static synchronized FirebaseMessaging getInstance(@NonNull FirebaseApp app) {
        return instanceFor(app.getName());
    }

    private static FirebaseMessaging instanceFor(String name) {
        FirebaseMessaging m = INSTANCES.get(name);
        if (m == null) {
            m = new FirebaseMessaging();
            INSTANCES.put(name, m);
        }
        return m;
    }

    @NonNull
    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    @NonNull
    public Task<Void> deleteToken() {
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> subscribeToTopic(@NonNull String topic) {
        // Firebase validates the topic name and contacts FCM; this stub only records it.
        topics.add(topic);
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> unsubscribeFromTopic(@NonNull String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /** The topics subscribed in this process. */
    @NonNull
    public Set<String> getSubscribedTopics() {
        return new HashSet<>(topics);
    }
}
