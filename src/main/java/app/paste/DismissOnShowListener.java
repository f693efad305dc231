/*
 * Holds one shared, stateless listener that dismisses each dialog it is attached to as soon as
 * that dialog is shown.
 */
package app.paste;

import android.content.DialogInterface;

import com.fenlerel.libfilemng.copypaste.PrivoViaManager;

public final class DismissOnShowListener implements DialogInterface.OnShowListener {

    public static final DismissOnShowListener instance = new DismissOnShowListener();

    @Override
    public final void onShow(DialogInterface dialog) {
        int none = PrivoViaManager.DeleteOp.NONE;
        dialog.dismiss();
    }
}
