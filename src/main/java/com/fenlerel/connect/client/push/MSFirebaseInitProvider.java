/*
 * Sets up Firebase when the app's content provider is created. It first sets up the default app,
 * then a second app named "msc" from ConnectConfig values. When all three firebase.* properties
 * are set, that second app is deleted and rebuilt from them. initializeApp builds options holding
 * only the application id, API key and project id. After the Firebase setup, onCreate hands the
 * context to BaseApplication.initApp.
 */
package com.fenlerel.connect.client.push;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.provider.FirebaseInitProvider;
import connect.login.ConnectConfig;
import app.core2.BaseApplication;

public class MSFirebaseInitProvider extends FirebaseInitProvider {
    @NonNull
    public final FirebaseApp initializeApp(@NonNull String applicationId, @NonNull String apiKey, @NonNull String projectId) {
        Context context = getContext();
        return FirebaseApp.initializeApp(context, new FirebaseOptions(Preconditions.checkNotEmpty(applicationId, "ApplicationId must be set."), Preconditions.checkNotEmpty(apiKey, "ApiKey must be set."), null, null, null, null, projectId), "msc");
    }

    @Override
    public boolean onCreate() {
        String applicationId;
        String apiKey;
        String projectId;
        FirebaseApp msApp = null;
        Context context = getContext();
        // The default app comes from the resources Firebase reads by itself, apart from the named
        // app built below.
        FirebaseApp.initializeApp(context);
        applicationId = ConnectConfig.getFirebaseApplicationId(context);
        apiKey = ConnectConfig.getFirebaseApiKey(context);
        projectId = ConnectConfig.getFirebaseProjectId();
        // All three config values must be non-null, otherwise msApp stays null and no named app
        // exists yet.
        if (applicationId != null && apiKey != null && projectId != null) {
            msApp = initializeApp(applicationId, apiKey, projectId);
        }
        // properties override the defaults; without them the standard provider initialization runs
        applicationId = ConnectConfig.getProperty("firebase.applicationid", null);
        apiKey = ConnectConfig.getProperty("firebase.apikey", null);
        projectId = ConnectConfig.getProperty("firebase.projectid", null);
        if (applicationId != null && apiKey != null && projectId != null) {
            // Deleting the first "msc" app frees its name, so the rebuild on the next line does
            // not clash with it.
            if (msApp != null) {
                msApp.delete();
            }
            initializeApp(applicationId, apiKey, projectId);
        } else {
            super.onCreate();
        }
        BaseApplication.initApp(getContext());
        return false;
    }
}
