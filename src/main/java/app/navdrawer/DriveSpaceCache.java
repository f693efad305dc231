/*
 * Keeps the signed-in account's free and total cloud space in the personal "drive-space"
 * preferences and refreshes it from the server. query returns the cached value at once. When the
 * cache is missing or rejected, the network is up and no query is running, it also starts an
 * asynchronous accountStorage call; on success that call writes the new values and broadcasts
 * CloudUris.STATFS_URI so listeners reload. invalidate, updateSpeculative and the license and
 * account listeners change the stored copy between queries. The static fields mirror the stored
 * time, flag and pricing origin and act as fallbacks in shouldBackup. Static methods lock the
 * class and instance methods lock INSTANCE, so the two groups use different monitors.
 */
package app.navdrawer;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FilesStorage;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.updatemanager.DirUpdateManager;

import app.about.OfflineFiles;
import app.analytics.events.Analytics;
import app.billing.purchase.LicenseChangeReceiver;
import app.billing.purchase.LicenseManager;
import app.cloud.listing.CloudUris;
import app.connect.api.ApiCall;
import app.core2.BaseApplication;
import app.login.ApiCallback;
import app.login.LoginUtils;
import app.login.ResultHolder;
import app.logging.Logger2;
import app.storage.volumes.SpaceInfo;
import files.FileService;
import net.ixrino.NetworkUtils;
import prefs.sync.PrefsUtil;

/**
 * Caches the drive's free and total space in the "drive-space" preferences.
 * The preferences hold an "invalid" flag and the "time" of the last save; the cache expires after a day.
 */
public final class DriveSpaceCache {

    public static final DriveSpaceCache INSTANCE = new DriveSpaceCache();

    /**
     * Time of the last writeCached in milliseconds, held in memory only; invalidate sets it to 0.
     */
    public static long timestamp;

    /**
     * Pricing origin the cached values were written under. A different current origin makes
     * isCacheValid invalidate them.
     */
    public static int paySaveId;
    /**
     * In-memory copy of the invalid flag. It is true from class load until the first writeCached.
     */
    public static boolean invalid;
    /**
     * True from the start of a server query until its callback runs; while it is set, later calls
     * return the cached copy instead of starting another query.
     */
    public static boolean queryRunning;
    /**
     * Number of queries started since class load. Once it reaches LOG_THRESHOLD, log also reports
     * each message to analytics.
     */
    public static int queryCount;

    public static final int LOG_THRESHOLD = 100;

    static {
        // Connects the cache to license and account changes once, when the class is first used. A
        // license change or a sign-in invalidates the cache, and an account update shifts the free
        // space by the size change.
        new LicenseChangeReceiver(LicenseInvalidator.INSTANCE).register();
        LoginUtils.accountListener = new LoginUtils.AccountChangeListener() {
            @Override
            public void onSignedIn(String dbgOrigin) {
                invalidate(dbgOrigin);
            }

            @Override
            public void onAccountUpdated(String dbgOrigin, long deltaSize) {
                updateSpeculative(dbgOrigin, deltaSize);
            }
        };
        paySaveId = LicenseManager.getInstance().getPricingOrigin();
        invalid = true;
    }

    /**
     * queries for free space, if needed.
     * listen for CloudUris.STATFS_URI to update UI
     */
    public static synchronized SpaceInfo query(String dbgOrigin) {
        // Returns null when there is no login, when isChatAvailable is false, or when there is no
        // account; callers treat null as nothing to show.
        if (!BaseApplication.getLoginService().isLoggedIn())
            return null;

        if (!OfflineFiles.isChatAvailable())
            return null;

        if (BaseApplication.getLoginService().getAccount() == null)
            return null;

        final int origin = LicenseManager.getInstance().getPricingOrigin();

        // This possibly null cached copy is what every later return gives back. A fresh value
        // reaches callers only through the STATFS_URI broadcast and a later call.
        SpaceInfo spaceInfo = INSTANCE.readCached();

        if (!NetworkUtils.isStrictNetworkAvailable())
            return spaceInfo;

        // A cached copy that shouldBackup accepts needs no query. With no cached copy, a query is
        // made even if the flags look valid.
        if (spaceInfo != null && INSTANCE.shouldBackup(origin))
            return spaceInfo;

        // query is running
        if (queryRunning)
            return spaceInfo;

        final FileService service = BaseApplication.getLoginService().getFileService();
        if (Debug.checkSilently(service == null))
            return spaceInfo;

        // Set before the request starts, so overlapping calls return the cached copy.
        queryRunning = true;
        INSTANCE.log("query start", dbgOrigin);

        queryCount++;

        ResultHolder<FilesStorage> request = service.accountStorage();
        ApiCallback<FilesStorage> callback = new ApiCallback<FilesStorage>() {
            @Override
            public void onSuccess(FilesStorage filesStorage) {
                // Free space is maximum minus used size; for example, maximum 100 and size 30
                // store free 70 and total 100.
                SpaceInfo spaceInfo = new SpaceInfo(filesStorage.getMaximum() - filesStorage.getSize(), filesStorage.getMaximum(), "drive", -1);
                INSTANCE.writeCached(spaceInfo, origin);
                DirUpdateManager.broadcastUpdate(CloudUris.STATFS_URI);
                queryRunning = false;
                INSTANCE.log("query success", dbgOrigin, spaceInfo.toString());
            }

            @Override
            public void onError(ApiException e) {
                // Clears the running flag without touching the cache, so the next query tries
                // again.
                queryRunning = false;
                INSTANCE.log("query failed", dbgOrigin);
            }
        };
        // Runs the callback on the call's own executor, so query returns without waiting for the
        // server.
        ApiCall call = (ApiCall) request;
        call.executor.execute(new ApiCall.CallbackTask(call, callback));
        return spaceInfo;
    }

    /**
     * Returns early when the stored flag is already set, leaving the in-memory fields unchanged.
     * Otherwise it sets the stored flag, zeroes the timestamp and marks the memory copy invalid.
     */
    public static synchronized void invalidate(String dbgOrigin) {
        SharedPreferences sp = PrefsUtil.openPersonalPrefs("drive-space");
        INSTANCE.log("invalidate", dbgOrigin);

        if (sp.getBoolean("invalid", false))
            return;

        sp.edit().putBoolean("invalid", true).apply();
        timestamp = 0;
        invalid = true;
    }

    /**
     * Changes the free/total values as a file is uploaded/deleted.
     * Invalidates the cache when unsure.
     */
    public static synchronized void updateSpeculative(String dbgOrigin, long deltaSize) {
        SpaceInfo spaceInfo = INSTANCE.readCached();
        if (spaceInfo == null)
            return;

        // A positive delta lowers free space and a negative one raises it. Example with free 70
        // and total 100: delta 20 gives 50; delta 80 gives -10 and invalidates; delta -40 gives
        // 110, above the total, and invalidates.
        long free = spaceInfo.free - deltaSize;
        // A negative result is accepted only when the cached free value was already negative.
        if ((free < 0 && spaceInfo.free >= 0) || free > spaceInfo.total) {
            invalidate(dbgOrigin + " wrong bytes " + deltaSize + " " + spaceInfo);
            return;
        }
        // Writing refreshes the time and pricing origin, so a speculative value keeps the cache
        // valid for another day.
        SpaceInfo saved = new SpaceInfo(free, spaceInfo.total, "updateSpeculative", 0);
        INSTANCE.writeCached(saved, LicenseManager.getInstance().getPricingOrigin());
        DirUpdateManager.broadcastUpdate(CloudUris.STATFS_URI);
        INSTANCE.log("updateSpeculative", Long.toString(deltaSize), dbgOrigin, saved.toString());
    }

    /**
     * True when the cached copy may be returned without a query. The stored preferences decide
     * first. A timestamp within the last day, or a cleared in-memory flag, also accepts the copy;
     * these two fallbacks run only after the preferences have rejected it, and they call
     * Debug.assertFailed and send analytics.
     */
    public final synchronized boolean shouldBackup(int origin) {
        if (isCacheValid(origin))
            return true;

        if (timestamp > 0 && (System.currentTimeMillis() - timestamp) <= DateUtils.DAY_IN_MILLIS) {
            Debug.assertFailed();
            if (Debug.isWithinDays(10))
                Analytics.sendExperimentValue("fc8414", "ts-backup");
            return true;
        }

        if (!invalid) {
            Debug.assertFailed();
            if (Debug.isWithinDays(10))
                Analytics.sendExperimentTriple("fc8414", "flag-backup", "tsbak", timestamp, "ctms", System.currentTimeMillis());
            return true;
        }

        return false;
    }

    /**
     * Checks the stored flag and time, not the in-memory fields. An entry older than a day, or one
     * written under a different pricing origin, is invalidated here, so this check can also write
     * to the preferences.
     */
    public final synchronized boolean isCacheValid(int origin) {
        SharedPreferences sp = PrefsUtil.openPersonalPrefs("drive-space");

        if (sp.getBoolean("invalid", false))
            return false;

        // A missing time reads as 0, which is always more than a day ago, so the cache is
        // invalidated.
        long time = sp.getLong("time", 0);
        if (System.currentTimeMillis() - time > DateUtils.DAY_IN_MILLIS) {
            invalidate("timeout");
            return false;
        }

        if (paySaveId != origin) {
            invalidate("paySaveId");
            return false;
        }

        // Reads the flag again after the checks above; at this point it was already false when the
        // method started.
        return !sp.getBoolean("invalid", false);
    }

    /**
     * Stays silent unless Logger2 is enabled or queryCount has reached LOG_THRESHOLD. From the
     * threshold on, every message also goes to Debug.assertFailed and, within the
     * Debug.isWithinDays window, to analytics.
     */
    public final synchronized void log(String... s) {
        if (!Logger2.enabled && queryCount < LOG_THRESHOLD)
            return;

        // Joins the parts with a space after each one, including the last.
        String dbgs = "";
        for (String part : s) {
            dbgs += part + " ";
        }

        if (queryCount >= LOG_THRESHOLD) {
            if (Debug.isWithinDays(10))
                Analytics.sendExperimentValue("fc8414", dbgs);
            Debug.assertFailed();
        }

        if (Logger2.enabled) {
            dbgs = "ZXCV drive-space-stats " + dbgs;
            System.out.println(dbgs);
        }
    }

    /**
     * Returns null unless both free and total were stored; it does not check the validity flag or
     * the age.
     */
    public final synchronized SpaceInfo readCached() {
        SharedPreferences sp = PrefsUtil.openPersonalPrefs("drive-space");

        if (sp.contains("free") && sp.contains("total")) {
            long free = sp.getLong("free", -1);
            long total = sp.getLong("total", -1);
            return new SpaceInfo(free, total, "drive", -1);
        }

        return null;
    }

    /**
     * Updates the in-memory fields and the preferences together and clears the invalid flag in
     * both; apply writes to disk asynchronously.
     */
    public final synchronized void writeCached(SpaceInfo spaceInfo, int origin) {
        paySaveId = origin;
        timestamp = System.currentTimeMillis();
        invalid = false;

        SharedPreferences prefs = PrefsUtil.openPersonalPrefs("drive-space");
        prefs.edit()
                .putBoolean("invalid", false)
                .putLong("free", spaceInfo.free)
                .putLong("total", spaceInfo.total)
                .putLong("time", timestamp)
                .apply();
    }

}
