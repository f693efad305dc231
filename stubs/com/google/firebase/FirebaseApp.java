// Stand-in for com.google.firebase.FirebaseApp (Firebase is not served here): a registry of named
// app instances in this process. No Google service is contacted.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Map<String, FirebaseApp> apps = new LinkedHashMap<>();

    private final Context context;
    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(Context context, String name, FirebaseOptions options) {
        this.context = context;
        this.name = name;
        this.options = options;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>(apps.values());
    }

    /** The default app; null when the app carries no Firebase options (none does here). */
    public static synchronized FirebaseApp initializeApp(Context context) {
        return apps.get(DEFAULT_APP_NAME);
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        return initializeApp(context, options, DEFAULT_APP_NAME);
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        if (apps.containsKey(name)) throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
        FirebaseApp app = new FirebaseApp(context.getApplicationContext() != null ? context.getApplicationContext() : context, name, options);
        apps.put(name, app);
        return app;
    }

    public static synchronized FirebaseApp getInstance() {
        // Firebase gives a message for the default app about calling initializeApp first; this
        // stub reuses the named-app message.
        return getInstance(DEFAULT_APP_NAME);
    }

    public static synchronized FirebaseApp getInstance(String name) {
        FirebaseApp app = apps.get(name);
        if (app == null) throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        return app;
    }

    /**
     * Firebase throws IllegalStateException from these getters once the app is deleted; this stub
     * keeps returning the stored values.
     */
    public Context getApplicationContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    public void delete() {
        synchronized (FirebaseApp.class) {
            apps.remove(name);
        }
    }
}
