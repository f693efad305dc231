/*
 * Base lifecycle-aware service that initialises the application on creation and owns a
 * BroadcastHelper that it registers in onCreate. Whichever of stopService or onDestroy runs first
 * unregisters and clears the helper, and the null check lets the other one skip it.
 */
package app.core;

import android.content.Intent;

import androidx.annotation.CallSuper;
import androidx.lifecycle.LifecycleService;

import com.fenlerel.connect.BroadcastHelper;

import app.core2.BaseApplication;

public abstract class BroadcastLifecycleService extends LifecycleService {
    public BroadcastHelper broadcastHelper;

    @Override
    @CallSuper
    public void onCreate() {
        super.onCreate();
        // Runs before the helper is created, so the application is set up before any registration
        // takes place.
        BaseApplication.initApp(this);

        broadcastHelper = new BroadcastHelper();
        broadcastHelper.register();
    }

    @Override
    @CallSuper
    public boolean stopService(Intent intent) {
        // Only null-guarded here: an exception from unregister skips the nulling and super.stopService.
        if (broadcastHelper != null) {
            broadcastHelper.unregister();
            broadcastHelper = null;
        }
        return super.stopService(intent);
    }

    @Override
    @CallSuper
    public void onDestroy() {
        if (broadcastHelper != null) {
            broadcastHelper.unregister();
            broadcastHelper = null;
        }
        super.onDestroy();
    }
}
