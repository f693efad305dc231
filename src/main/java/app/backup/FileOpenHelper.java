/*
 * Declares a static entry point that takes an open handler, an activity, a file entry, a URI and a
 * MIME type.
 */
package app.backup;

import android.app.Activity;
import android.net.Uri;

import app.accounts.files.FileEntry;

public final class FileOpenHelper {

    public static void handleOpen(FileOpener.OpenHandler openHandler, Activity activity, FileEntry fileEntry, Uri uri, String mimeType) {
    }
}
