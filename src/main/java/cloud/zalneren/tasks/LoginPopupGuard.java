package cloud.zalneren.tasks;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Decides whether a login popup may be shown, per thread and per URI.
 */
public final class LoginPopupGuard {

    /**
     * A flag to prevent displaying login popups for the current thread.
     */
    public static final ThreadLocal<Boolean> noLoginPopups = new ThreadLocal() {
        @Override
        public Object initialValue() {
            return Boolean.FALSE;
        }
    };

    // Ideally, only one popup per URI, even if concurrent threads are involved.
    public static final ConcurrentMap<Uri, Boolean> seenUris = new ConcurrentHashMap<>();


    public static void throwIfNoLoginPopups() throws IOException {
        if (noLoginPopups.get()) {
            throw new IOException("NO_LOGIN_POPUPS");
        }
    }

    /**
     * Returns true only for the first caller to claim a URI, across threads.
     */
    public static boolean claimUri(@NonNull Uri uri) throws IOException {
        // Throw an IOException if noLoginPopups.
        throwIfNoLoginPopups();

        Boolean oldVal = seenUris.putIfAbsent(uri, true);
        return (oldVal == null);
    }
}
