/*
 * Static default handlers for DirectoryChooserFragment.SaveTarget events. Dismissal does nothing,
 * both open checks answer false whatever entries or URIs they receive, and the debug hook calls
 * Debug.wtf with a constant true. No member keeps state, so the handlers can be called in any
 * order.
 */
package app.chooser.actions;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;

import app.accounts.files.FileEntry;

// Default implementations of the SaveTarget callbacks.
public final class ChooserCallbacks {

    /**
     * The constructor holds nothing; every other member is static.
     */
    public ChooserCallbacks(){
    }

    public static void onDismissed(DirectoryChooserFragment.SaveTarget saveTarget) {
    }

    public static boolean shouldOpenEntries(DirectoryChooserFragment.SaveTarget saveTarget, FileEntry[] entries) {
        return false;
    }

    public static void showDebugInfo(DirectoryChooserFragment.SaveTarget saveTarget, boolean enableDebug) {
        Debug.wtf(true);
    }

    public static boolean shouldOpenUri(DirectoryChooserFragment.SaveTarget saveTarget, Uri uri, @Nullable Uri originalUri, FileEntry fileEntry, String str, String mimeType, String str3) {
        return false;
    }
}
