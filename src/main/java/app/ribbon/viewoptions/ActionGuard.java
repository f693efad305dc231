/*
 * Decides whether to stop an open: when no strict network is available and the entry or its cache
 * path is missing, it shows a dismissable error dialog and returns true.
 */
package app.ribbon.viewoptions;

import android.app.Activity;

import app.accounts.files.FileEntry;
import app.errors.ErrorUtils;
import net.ixrino.NetworkUtils;

public final class ActionGuard {

    public static final boolean tryOpen(FileEntry entry, Activity act) {
        if (NetworkUtils.isStrictNetworkAvailable()) return false;

        if (entry == null || entry.getCachePath() == null) {
            ErrorUtils.showDismissableDialog(act, null);
            return true;
        }

        return false;
    }
}
