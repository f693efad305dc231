/*
 * Runs the callback's vcall and returns null for a Void result, or returns call's own result;
 * exceptions from either pass through.
 */
package app.init.callback;

import com.fenlerel.connect.common.util.Initializer;

/**
 * Static helpers that invoke an {@link Initializer.VoidCallback}.
 */
public final class VoidCallbacks {
    public static Void callVoid(Initializer.VoidCallback callback) throws Throwable {
        callback.vcall();
        return null;
    }

    public static Object callAndReturn(Initializer.VoidCallback callback) throws Throwable {
        return callback.call();
    }
}
