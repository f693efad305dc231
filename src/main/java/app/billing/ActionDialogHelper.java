package app.billing;

import android.app.Activity;

import app.anon.ActionDialog;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;

/**
 * Brings back the sign-in / sign-out snackbar when the file browser resumes
 * (FileBrowserActivity.onResume calls refresh): it is shown on the resumed activity when that
 * activity can show an action, as ErrorUtils.showSignInSnackbar requires.
 */
public final class ActionDialogHelper {

    private ActionDialogHelper() {
    }

    public static void refresh() {
        Activity activity = BaseApplication.get().getCurrentActivity();
        if (activity instanceof ActionDialog) {
            ErrorUtils.showSignInSnackbar(activity);
        }
    }
}
