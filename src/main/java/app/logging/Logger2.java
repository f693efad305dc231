/*
 * Logging helper that writes to the Android log only when the application reports logs as enabled.
 */
package app.logging;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core2.BaseApplication;

public class Logger2 {

    /**
     * Read once when the class loads, so a later change in the application setting only takes
     * effect if this field is set directly.
     */
    public static boolean enabled;
    static {
        enabled = BaseApplication.get().isLogsEnabled();
    }

    @Deprecated
    public static void log(int priority, String tag, String text) {
        // -1 stands for the default priority WARN; logError passes it, so errors are logged at
        // WARN.
        if (priority == -1)
            priority = Log.WARN;
        if (enabled)
            Log.println(priority, tag, text);
    }

    public static void logError(@NonNull final String tag,
                                @NonNull final String message,
                                @Nullable final Throwable throwable) {
        log(-1, tag, message + "\n" + Log.getStackTraceString(throwable));
    }
}
