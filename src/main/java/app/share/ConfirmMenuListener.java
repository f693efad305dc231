/*
 * Handles toolbar menu clicks for a FullscreenDialog. The confirm item, when the dialog has a
 * callback, resets monetization data, marks data as not synced, starts a forced license sync and
 * shows a toast, and then always dismisses the dialog.
 */
package app.share;

import android.app.Dialog;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;

import app.billing.purchase.DebugPaymentsDialog;
import app.billing.purchase.LicenseManager;
import app.login.PrefUtils;

/**
 * Menu click listener that starts a data sync on confirm and dismisses the dialog.
 */
public class ConfirmMenuListener implements Toolbar.OnMenuItemClickListener {

    public final FullscreenDialog dialog;

    public ConfirmMenuListener(FullscreenDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.confirm) {
            if (dialog.callback != null) {
                // The callback must actually be a DebugPaymentsDialog or this cast throws; it is
                // used only to get a context for the toast.
                Dialog callbackDialog = (DebugPaymentsDialog) dialog.callback;
                MonetizationUtils.resetData();
                PrefUtils.setDataSynced(false);
                LicenseManager.getInstance().sync(true);
                Toast.makeText(callbackDialog.getContext(), R.string.data_sync_started, Toast.LENGTH_SHORT).show();
            }

            // Dismissal happens whether or not a callback was set, so confirm always closes the
            // dialog.
            dialog.dismiss();

            return true;
        }

        // Returning false leaves every item other than confirm unconsumed.
        return false;
    }
}
