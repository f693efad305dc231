package com.fenlerel;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.logging.Logger2;

/**
 * Base of the app's background services. Work enqueued with JobIntentService.enqueueWork (see
 * ActivityUtils.enqueueWork) arrives in onHandleWork on a worker thread, which hands it to
 * handleIntent; a service overrides one of the two.
 */
public abstract class BaseService extends JobIntentService {

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        handleIntent(intent);
    }

    /** The work of one enqueued intent; a service that takes no work only logs it. */
    public void handleIntent(@NonNull Intent intent) {
        Logger2.log(Log.WARN, "BaseService", getClass().getName() + " has no handler for " + intent);
    }
}
