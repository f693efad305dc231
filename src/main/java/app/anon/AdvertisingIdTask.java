/*
 * Looks up the device advertising id off the main thread, then hands it with the tracking flag to
 * a DeviceProfileTask started on the shared thread pool.
 */
package app.anon;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.fenlerel.debug.DebugFlags;

import app.core2.BaseApplication;
import app.tasks.ResultTask;

public final class AdvertisingIdTask extends ResultTask {
    public final boolean trackingEnabled;

    public AdvertisingIdTask(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    @Override
    public Object compute() {
        // Stays null when the lookup throws or returns no info, so onPostExecute still starts the
        // profile task, just with a null id.
        String id = null;
        try {
            AdvertisingIdClient.Info advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(BaseApplication.get());
            if (advertisingInfo != null) {
                id = advertisingInfo.getId();
            }
        } catch (Throwable ex) {
            Log.e("AnonUtils", "while getting advertising id", ex);
        }
        return id;
    }

    @Override
    public void onPostExecute(Object result) {
        String advertisingId = (String) result;
        boolean tracking = this.trackingEnabled;
        boolean debug = DebugFlags.ANON_UTILS_LOGS.on;
        new DeviceProfileTask(advertisingId, tracking).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
