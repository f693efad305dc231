/*
 * Static helpers for theme colors, connectivity checks, a single tracker start-up and main-thread
 * dispatch. Every connectivity wrapper ends in isConnectedForType, whose type is the kind index
 * plus one. On M and later, its strict and validated flags add capability requirements. Below M
 * those flags are ignored and only the legacy network type is matched. The three start-up aliases
 * share one started flag, and post and runOnUiThread both use the application's main handler.
 */
package net.ixrino;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;

import app.core2.BaseApplication;
import app.logging.Logger2;
import app.overlay.api.OverlayConfig;

public class NetworkUtils {
    /**
     * Set in a finally block once the access check passes, whether or not the tracker loads, so
     * later start-up calls return at once.
     */
    public static boolean kddiTrackerStarted;

    /**
     * The attribute must point at a color resource: the resolved resource id, not a literal color
     * value, is passed to getColor.
     */
    public static int getThemeColor(Context context, int p_AttrId) {
        Resources.Theme theme = context.getTheme();
        return context.getResources().getColor(getThemeResourceId(theme, p_AttrId));
    }

    public static int getThemeResourceId(Resources.Theme theme, int p_AttrId) {
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(p_AttrId, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Checks whether the active network matches the given connection type
     *
     * @return boolean
     */
    public static boolean isConnectedForType(int type, boolean strict, boolean validated) {
        // The application object supplies the context, so callers need none; a missing
        // connectivity service yields false.
        ConnectivityManager connManager = (ConnectivityManager) BaseApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return false;
        }
        // Below M, only the legacy active network info is used, and strict and validated have no
        // effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isConnected()) {
                // Roaming (type 5) is answered before the switch, which has no case for it.
                if (type == 5) {
                    return activeInfo.isRoaming();
                }

                int typeKey = activeInfo.getType();

                // type is the connection kind's ordinal plus one.
                switch (type - 1) {
                    // For example, type 2 gives case 1: true on Wi-Fi, WiMAX or Ethernet.
                    case 1: {
                        return typeKey == ConnectivityManager.TYPE_WIFI || typeKey == ConnectivityManager.TYPE_WIMAX || typeKey == ConnectivityManager.TYPE_ETHERNET;
                    }
                    case 2: {
                        return typeKey == ConnectivityManager.TYPE_MOBILE;
                    }
                    case 5: {
                        return typeKey == ConnectivityManager.TYPE_WIFI || typeKey == ConnectivityManager.TYPE_MOBILE || typeKey == ConnectivityManager.TYPE_ETHERNET || typeKey == ConnectivityManager.TYPE_WIMAX;
                    }
                    case 3: {
                        return typeKey == ConnectivityManager.TYPE_VPN;
                    }
                    case 0: {
                        return typeKey == ConnectivityManager.TYPE_WIFI || typeKey == ConnectivityManager.TYPE_WIMAX;
                    }
                }
            }
            // Reached when there is no connected network or when type lies outside 1 to 6.
            return false;
        }
        // From M up to P, only roaming still uses the legacy info; every other type, and roaming
        // from P on, uses the capability checks below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (type == 5) {
                NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
                if (activeInfo != null && activeInfo.isConnected()) {
                    return activeInfo.isRoaming();
                }
                return false;
            }
        }
        Network activeNetwork = connManager.getActiveNetwork();
        // No active network or no capabilities for it means not connected.
        if (activeNetwork == null) {
            return false;
        }
        NetworkCapabilities activeCapabilities = connManager.getNetworkCapabilities(activeNetwork);
        if (activeCapabilities == null) {
            return false;
        }

        //Skip the internet capability check on a VPN (transport 4)
        if (strict && activeCapabilities.hasTransport(4)) {
            // Only the internet requirement is dropped for a VPN; validated still applies. This
            // changes just the local copy.
            strict = false;
        }

        switch (type - 1) {
            //wifi connection
            case 0: {
                // Wi-Fi and mobile checks also accept a VPN transport, so a VPN over any link
                // passes them.
                return (activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                        && (!strict || activeCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                        && (!validated || activeCapabilities.hasCapability(16));
            }
            //wifi or ethernet connection
            case 1: {
                return (activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                        && (!strict || activeCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                        && (!validated || activeCapabilities.hasCapability(16));
            }
            //mobile connection
            case 2: {
                return (activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                        && (!strict || activeCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                        && (!validated || activeCapabilities.hasCapability(16));
            }
            //vpn connection
            case 3: {
                return activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        && (!strict || activeCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                        && (!validated || activeCapabilities.hasCapability(16));
            }
            //roaming
            case 4: {
                // Roaming ignores strict and validated and just reads the not-roaming capability.
                return !activeCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
            }
            //any connection
            case 5: {
                return (activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) &&
                        (!strict || activeCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) &&
                        (!validated || activeCapabilities.hasCapability(16));
            }
            default:
                // Type 0 or anything above 6 lands here.
                return false;
        }
    }

    public static boolean isStrictNetworkAvailable() {
        // Type 6 gives case 5: any of cellular, Wi-Fi, Ethernet or VPN, plus the internet
        // capability and capability 16.
        return isConnectedForType(6, true/*strict*/, true/*validated*/);
    }

    public static boolean isLooseNetworkAvailable() {
        // Type 3 gives case 2, the cellular-or-VPN check, with both flags on.
        return isConnectedForType(3, true/*strict*/, true/*validated*/);
    }

    public static boolean isAnyNetworkAvailable() {
        // Type 1 gives case 0, the Wi-Fi-or-VPN check, with both flags on.
        return isConnectedForType(1, true/*strict*/, true/*validated*/);
    }

    // The same checks under the names other callers use.
    public static boolean isConnected() {
        return isStrictNetworkAvailable();
    }

    /** Connected to a network, with or without internet: a server on the local network (FTP, SMB) is reachable. */
    public static boolean isOnline() {
        // Type 6 with both flags off only needs one of the four transports.
        return isConnectedForType(6, false, false);
    }

    public static boolean isInternetAvailable() {
        return isStrictNetworkAvailable();
    }

    public static boolean isConnected(int type, boolean strict, boolean validated) {
        return isConnectedForType(type, strict, validated);
    }

    /** A Wi-Fi connection, with or without internet (the local network is enough). */
    public static boolean isWifiConnected() {
        return isConnectedForType(1, false, false);
    }

    /** Runs r later on the main thread, even when called from it. */
    public static void post(Runnable r) {
        BaseApplication.mainHandler.post(r);
    }

    // initKddiAnalytics under the names the start and the EULA code use.
    public static void init() {
        initKddiAnalytics();
    }

    public static void initialize() {
        initKddiAnalytics();
    }

    public static void initCarrierAnalytics() {
        initKddiAnalytics();
    }

    public static void initKddiAnalytics() {
        if (kddiTrackerStarted) {
            return;
        }
        // A failed access check returns without setting the flag, so a later call tries again.
        boolean access = OverlayConfig.checkAccess(false);
        if (!access) {
            return;
        }
        try {
            Logger2.log(Log.DEBUG, "KddiAnalytics", "createKDDIGoogleAnalyticsTracker start");
            // Only when this check passes is the tracker class looked up by name and instantiated;
            // the new instance is not kept.
            if (VersionCompatibilityUtils.isKddiPro()) {
                try {
                    Class trackerClass = Class.forName("com.fenlerel.office.tracking.KDDIGoogleAnalyticsTracker");

                    try {
                        Logger2.log(Log.DEBUG, "KddiAnalytics", "createKDDIGoogleAnalyticsTracker SUCCESS");
                        trackerClass.newInstance();
                    } catch (Throwable e) {
                        // Construction failures are logged and swallowed; the outer catch covers a
                        // failed class lookup.
                        Debug.logException(e);
                    }
                } catch (Throwable e) {
                    Logger2.log(Log.ERROR, "GAnaliticsTracker KDDI", "" + e);
                    Debug.logException(e);
                }
            } else {
                Logger2.log(Log.DEBUG, "KddiAnalytics", "createKDDIGoogleAnalyticsTracker FAILED");
            }
        } finally {
            // Because this runs even after an exception, at most one attempt follows a passed
            // access check.
            kddiTrackerStarted = true;
        }
    }

    public static boolean isOnMainThread() {
        // Compares the main looper's thread with the caller's thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void runOnUiThread(Runnable r) {
        if (isOnMainThread()) {
            // On the main thread the runnable runs synchronously before returning; elsewhere it is
            // queued, unlike post, which always queues.
            r.run();
        } else {
            BaseApplication.mainHandler.post(r);
        }
    }
}
