/*
 * Static helpers for anonymous reporting: getting and caching the messaging token, gating and
 * starting device-data reports, and sending event batches through the connect client. The token
 * cache lives in the "FirebasePreferences" prefs, which store the token together with the sender
 * id it was fetched for. getFirebaseToken reuses that token only while the saved sender id matches
 * the configured one; otherwise it calls fetchFirebaseToken, which blocks its worker thread until
 * Firebase answers. reportDeviceData runs its checks in a background task and then chains
 * AdvertisingIdTask, which in turn starts the device profile task.
 */
package app.anon;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.core2.BaseApplication;
import app.eula.EulaUtils;
import app.logging.Logger2;
import app.share.picker.DeviceUtils;
import app.tasks.PendingRunnables;
import app.tasks.VoidTask;
import net.ixrino.NetworkUtils;
import prefs.sync.PrefsUtil;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.common.api.Events;
import com.fenlerel.connect.common.util.ApiExecutionListener;
import com.fenlerel.login.ILogin;

import connect.login.ApiExecutionCallback;
import connect.login.ConnectClientManager;
import connect.login.ConnectConfig;

import app.connect.remote.CallbackAdapter;
import app.connect.remote.RemoteApi;
import app.connect.remote.RemoteCall;

import java.util.ArrayList;
import java.util.Objects;

public class AnonUtils {
    /**
     * Example: a saved sender id "A" with "A" configured returns the stored token without any
     * request; a configured id of "B" or null makes it fetch again.
     */
    @WorkerThread
    public static String getFirebaseToken() {
        String senderId = ConnectConfig.getFirebaseSenderId();
        SharedPreferences prefs = PrefsUtil.getPrefs("FirebasePreferences");
        String savedSenderId = prefs.getString("FirebaseMessagesSenderId", null);
        if (senderId != null && senderId.equals(savedSenderId)) {
            return prefs.getString("FirebaseMessagesToken", null);
        }
        return fetchFirebaseToken();
    }

    /** The FCM token saved by the last fetch, without fetching; null when there is none. */
    public static String getSavedFcmToken() {
        return PrefsUtil.getPrefs("FirebasePreferences").getString("FirebaseMessagesToken", null);
    }

    /** Device data goes out only with the EULA accepted, a network, and the login allowing it. */
    public static boolean canReportDeviceData() {
        return EulaUtils.isAccepted() && NetworkUtils.isStrictNetworkAvailable()
                && BaseApplication.getLoginService().canReportDeviceData();
    }

    public static String getHuaweiToken() {
        return PrefsUtil.getPrefs("FirebasePreferences").getString("HuaweiMessagesToken", null);
    }

    /**
     * Synchronized, so concurrent callers queue and only one token request with its blocking wait
     * runs at a time. Returns null without Play services or when the named FirebaseApp instance
     * cannot be obtained.
     */
    @WorkerThread
    public static synchronized String fetchFirebaseToken() {
        if (!isPlayServicesAvailable()) {
            return null;
        }
        final PendingRunnables pending = new PendingRunnables();
        FirebaseMessaging firebaseMessaging = null;
        try {
            firebaseMessaging = FirebaseMessaging.getInstance(FirebaseApp.getInstance("msc"));
        } catch (Throwable th) {
            Debug.reportException(th);
        }
        if (firebaseMessaging == null) {
            return null;
        }
        final String senderId = ConnectConfig.getFirebaseSenderId();
        Task<String> task = null;
        final SharedPreferences prefs = PrefsUtil.getPrefs("FirebasePreferences");
        String oldSenderId = prefs.getString("FirebaseMessagesSenderId", null);
        // The stored token was fetched for another sender, so it is deleted before one is
        // requested for the current sender; with no saved id the delete is skipped.
        if (oldSenderId != null && !oldSenderId.equals(senderId)) {
            try {
                firebaseMessaging.deleteToken();
            } catch (Exception e) {
                Log.e("AnonUtils", "Delete instanceId failed", e);
                e.printStackTrace();
            }
        }
        // The wait below ends only once pending.count differs from this snapshot, so the
        // listener's pending.release() must change it and wake the waiter. Reading it before
        // getToken() keeps an early completion from being missed.
        final int cnt = pending.count;
        try {
            task = firebaseMessaging.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful()) {
                        String token = task.getResult() != null ? task.getResult() : null;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("FirebaseMessagesToken", token);
                        // A null token also clears the saved sender id, so the next
                        // getFirebaseToken call cannot match and fetches again.
                        if (token != null) {
                            editor.putString("FirebaseMessagesSenderId", senderId);
                        } else {
                            editor.putString("FirebaseMessagesSenderId", null);
                        }
                        editor.apply();
                        AccountManagerUtilsKt.subscribeGenericTopic();
                    } else {
                        Log.e("AnonUtils", "Unable to get Installation ID");
                    }
                    // Released on both branches, so a failed task also ends the wait below.
                    pending.release();
                }
            });
        } catch (Exception e) {
            Log.e("AnonUtils", "Getting token failed", e);
            e.printStackTrace();
        }
        if (task != null) {
            // Block until the completion listener has run
            synchronized (pending) {
                // Loops until pending.count moves away from the value read before the token was
                // requested. Interrupts are swallowed and the wait continues.
                while (pending.count == cnt) {
                    try {
                        pending.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        String token = null;
        try {
            // getResult() throws a RuntimeException when the task failed, and the catch below
            // handles that.
            if (!(task == null || task.getResult() == null)) {
                token = task.getResult();
            }
        } catch (RuntimeException e) {
            // A null message, or one naming neither of the two service cases, goes to the plain
            // log; the two unavailable-service messages go to Logger2. In both cases null is
            // returned.
            if (e.getMessage() == null || !(e.getMessage().contains("MISSING_INSTANCEID_SERVICE") || e.getMessage().contains("SERVICE_NOT_AVAILABLE"))) {
                Log.e("AnonUtils", "Could not get FCM token! " + e);
            } else {
                Logger2.logError("AnonUtils", e.getMessage(), e);
            }
        }
        return token;
    }

    /**
     * 0 is ConnectionResult.SUCCESS; any other status, such as services missing or needing an
     * update, counts as unavailable.
     */
    public static boolean isPlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(BaseApplication.get()) == 0;
    }

    public static boolean isFirebaseMessagingAvailable() {
        return isPlayServicesAvailable() && !DeviceUtils.isAccountModificationBlocked();
    }

    public static void reportDeviceData(boolean trackingEnabled) {
        final boolean tracking = trackingEnabled;
        new VoidTask() {
            @Override
            public void doInBackground() {
                // Throws before any check when the settings object is null or not a
                // FacebookPseudoIdProvider, so no report starts in that case.
                Objects.requireNonNull((FacebookPseudoIdProvider) BaseApplication.get().getSettings());
                // These are the same three conditions as canReportDeviceData; the
                // AdvertisingIdTask chain starts only when all of them hold.
                if (EulaUtils.isAccepted() && NetworkUtils.isStrictNetworkAvailable() && BaseApplication.getLoginService().canReportDeviceData()) {
                    Logger2.log(Log.DEBUG, "AnonUtils", "will report device data");
                    new AdvertisingIdTask(tracking).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        }.execute(new Void[0]);
    }

    /** reportDeviceData under the name the older activity base uses. */
    public static void reportUsageData(boolean trackingEnabled) {
        reportDeviceData(trackingEnabled);
    }

    /** The anonymous test, ping and active reports of AnalyticsTask; only once the EULA is accepted. */
    public static void runDauTestEvents() {
        if (EulaUtils.isAccepted()) {
            new AnalyticsTask().execute(new Void[0]);
        }
    }

    /** The anonymous push topics of this install are subscribed again (the older base's name). */
    public static void reportAnonData() {
        PushNotificationManager.scheduleResubscribe();
    }

    /**
     * Sends all the events in one call on the login client's session. When there is no login
     * service or no client, nothing is sent and the listener is never called.
     */
    public static void logEvents(ApiExecutionListener listener, Events.EventBean... events) {
        ILogin login = BaseApplication.getLoginService();
        if (login != null) {
            ILogin.ProfileHolder client = login.getClient();
            if (client != null) {
                ArrayList<Events.EventBean> eventList = new ArrayList<>();
                for (Events.EventBean eventBean : events) {
                    eventList.add(eventBean);
                }
                // The client must be a ConnectClientManager.EmptyLoginListener; any other
                // ProfileHolder type throws ClassCastException here.
                ConnectClientManager.EmptyLoginListener holder = (ConnectClientManager.EmptyLoginListener) client;
                ApiExecutionCallback callback = new ApiExecutionCallback(holder, listener);
                RemoteApi api = ConnectClientManager.createDefaultClient();
                RemoteCall call = api.newCall(api.createService(Events.class).logEvents(eventList));
                call.execute(new CallbackAdapter(call, callback));
            }
        }
    }
}
