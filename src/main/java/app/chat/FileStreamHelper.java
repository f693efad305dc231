/*
 * canSend answers false for every listener, and reportFileEvent returns without acting on its
 * arguments.
 */
package app.chat;

import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;

public final class FileStreamHelper {
    @Deprecated
    @AnyThread
    public static boolean canSend(UploadListener ul) {
        return false;
    }

    @WorkerThread
    public static void reportFileEvent(UploadListener ul, int mode, Uri localUri, String source) {
    }
}
