// Stand-in for com.google.firebase.FirebaseOptions (Firebase is not served here): the ids an app
// instance was created with, kept as given.
package com.google.firebase;

public final class FirebaseOptions {
    private final String applicationId;
    private final String apiKey;
    private final String databaseUrl;
    private final String gaTrackingId;
    private final String gcmSenderId;
    private final String storageBucket;
    private final String projectId;

    /**
     * Firebase requires a non-empty application id and builds options through
     * FirebaseOptions.Builder; this constructor accepts any value, null included.
     */
    public FirebaseOptions(String applicationId, String apiKey, String databaseUrl, String gaTrackingId,
                           String gcmSenderId, String storageBucket, String projectId) {
        this.applicationId = applicationId;
        this.apiKey = apiKey;
        this.databaseUrl = databaseUrl;
        this.gaTrackingId = gaTrackingId;
        this.gcmSenderId = gcmSenderId;
        this.storageBucket = storageBucket;
        this.projectId = projectId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public String getGaTrackingId() {
        return gaTrackingId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public String getStorageBucket() {
        return storageBucket;
    }

    public String getProjectId() {
        return projectId;
    }
}
