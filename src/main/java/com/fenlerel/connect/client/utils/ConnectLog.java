package com.fenlerel.connect.client.utils;

import android.util.Log;

import com.fenlerel.debug.DebugFlags;
import com.fenlerel.office.logging.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Logger that provides an output to the LogCat.
 */
public final class ConnectLog {

    /**
     * Whether the logs are enabled.
     */
    private static final boolean logsEnabled;
    
    /**
     * Static initialization.
     */
    static {
        // Decided once at class load; later changes to the logcat setting have no effect. Logging
        // is on only while DebugLog reports logcat enabled.
        boolean enabled = true;
        if (!DebugLog.isLogcatEnabled()) {
            DebugFlags flag = DebugFlags.FENLEREL_CONNECT_LOGS;
            DebugFlags.load();
            enabled = false;
        }
        logsEnabled = enabled;
    }
        
    /**
     * Print a message to generate a log. If there are any {@link Throwable} instances passed as parameters
     * the listed exceptions are added in the log as well.
     * @param messages  The messages to be converted and printed to a string.
     */
    public static void log(Object... messages) {
        // Messages are joined with tabs through String.valueOf, so null prints as "null".
        // Throwables appear in the joined text and again with stack traces through Log.e.
        if (logsEnabled) {
            StringBuilder builder = new StringBuilder();
            
            List<Throwable> throwableList = new ArrayList<>();
            for(Object message : messages) {
                if (message instanceof Throwable) {
                    throwableList.add((Throwable) message);
                }
                builder.append(builder.length() == 0 ? "" : "\t").append(String.valueOf(message));
            }

            DebugLog.log(Log.DEBUG, "AppSyncClient", builder.toString());
            for (Throwable throwable : throwableList) {
                Log.e("AppSyncClient", throwable.getMessage(), throwable);
            }
        }
    }
}
