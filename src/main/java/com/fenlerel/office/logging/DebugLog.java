/*
 * Routes log lines to Logcat, to a content provider that writes them to a file, or to both, under
 * two switches read from FeatureFlags once at class load. Nothing in the class changes them
 * afterward, and isLogcatEnabled exposes only the Logcat switch.
 */
package com.fenlerel.office.logging;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import app.core2.BaseApplication;
import com.fenlerel.settings.flags.FeatureFlags;

/**
 * Helper class used for logging at run-time (enabling/disabling Logcat and logging to file).
 */
public final class DebugLog {
    /**
     * Flag for logging to Android's Logcat.
     */
    private static boolean logcatEnabled = FeatureFlags.isTrackingDisabled();

    /**
     * Flag for logging to a file through the app's data provider.
     */
    private static boolean fileLoggingEnabled =
        FeatureFlags.isTrackingDisabled();

    public static void log(int priority, String tag, String msg)
    {
        if (logcatEnabled)
            Log.println(priority, tag, msg);

        if (fileLoggingEnabled) {
            // Prefixes process id, thread id and tag; for example, pid 1234, tid 1240, tag "Chat"
            // and msg "hi" give "1234-1240/Chat:hi".
            msg = Process.myPid() + "-" + Process.myTid() + "/" + tag + ":" + msg;
            if (!TextUtils.isEmpty(msg))
            {
                // Any failure is printed and swallowed, so logging never throws to the caller.
                try {
                    ContentResolver cr = BaseApplication.get().getContentResolver();
                    Uri uri = Uri.parse("content://" + BaseApplication.get().getPackageName() + ".dataprovider").buildUpon().
                                appendPath("logtofile").build();
                    ContentValues cv = new ContentValues();
                    cv.put("msg", msg);
                    cr.insert(uri, cv);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    public static boolean isLogcatEnabled() {
        return logcatEnabled;
    }
}
