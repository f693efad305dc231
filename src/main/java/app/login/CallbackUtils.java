/*
 * notifyError has an empty body, so calling it leaves the callback untouched.
 */
package app.login;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.io.ApiException;

public final class CallbackUtils {
    public static void notifyError(@Nullable ApiCallback apiCallback, ApiException apiException) {
    }
}
