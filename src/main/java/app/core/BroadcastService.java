/*
 * Base service with the same helper lifecycle as the lifecycle-aware variant, except that any
 * Throwable from unregister is swallowed. The helper is therefore still cleared and the superclass
 * call still runs.
 */
package app.core;

import android.content.Intent;

import com.fenlerel.BaseService;
import com.fenlerel.connect.BroadcastHelper;

import app.core2.BaseApplication;

public abstract class BroadcastService extends BaseService {
    public BroadcastHelper broadcastHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        BaseApplication.initApp(this);

        broadcastHelper = new BroadcastHelper();
        broadcastHelper.register();
    }

    @Override
    public boolean stopService(Intent intent) {
        // There is no null check here, so a second stop, or a stop after onDestroy, calls
        // unregister on null, and the resulting NullPointerException is swallowed as well.
        try {
            broadcastHelper.unregister();
        } catch (Throwable ignored) {
        }
        broadcastHelper = null;
        return super.stopService(intent);
    }

    @Override
    public void onDestroy() {
        if (broadcastHelper != null) {
            try {
                broadcastHelper.unregister();
            } catch (Throwable ignored) {
            }
            broadcastHelper = null;
        }
        super.onDestroy();
    }
}
