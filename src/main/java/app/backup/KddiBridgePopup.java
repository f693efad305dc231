/*
 * Shows a yes/no confirmation with a don't-show-again box before running an action, and reports
 * the closing through Popup.Callback. Once the box is ticked with either button, later show calls
 * skip the dialog. Yes runs the action, while no with the box ticked also turns off the office
 * preference. The dismiss listener, the opt-out path and the failure path all report through
 * dismiss.
 */
package app.backup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.fenlerel.filemano.R;

import app.about.OfficeDefaultPrefs;
import app.ui.compat.dialog.ConfirmCheckBoxDialog;
import prefs.sync.PrefsUtil;

public class KddiBridgePopup implements Popup, DialogInterface.OnDismissListener {
    public Popup.Callback callback;
    public final Runnable action;
    public final SharedPreferences prefs;

    public ConfirmCheckBoxDialog dialog;

    public KddiBridgePopup(Runnable action) {
        this.action = action;
        prefs = PrefsUtil.getPrefs("KDDI_BRIDGE_POPUP");
    }

    @Override
    public void show(Activity activity) {
        // With the stored opt-out, the action runs straight away and dismiss tells the callback
        // the popup is already closed.
        if (prefs.getBoolean("KDDI_BRIDGE_POPUP_DONT_SHOW_AGAIN", false)) {
            action.run();
            dismiss();
            return;
        }
        dialog = new ConfirmCheckBoxDialog(activity, 0, R.string.kddi_bridge_page_message, R.string.yes,
                R.string.no, R.string.dont_show_again) {
            @Override
            public void onNegativeClick() {
                if (getCheckBox().isChecked()) {
                    PrefsUtil.putBoolean3(prefs, "KDDI_BRIDGE_POPUP_DONT_SHOW_AGAIN", true);
                    OfficeDefaultPrefs.setUseOffice(false);
                }
            }

            @Override
            public void onPositiveClick() {
                if (getCheckBox().isChecked()) {
                    PrefsUtil.putBoolean3(prefs, "KDDI_BRIDGE_POPUP_DONT_SHOW_AGAIN", true);
                }
                action.run();
            }
        };
        // Routing the dialog's dismissal through this object is what reports the closing to the
        // callback after either button.
        dialog.setOnDismissListener(this);
        try {
            dialog.show();
        } catch (Throwable t) {
            // If showing fails, the callback is still told the popup closed, so the caller is not
            // left waiting.
            dismiss();
        }
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void dismiss() {
        // Clearing the callback after notifying makes repeated calls harmless: onPopupClosed fires
        // at most once per setCallback.
        if (callback != null) {
            callback.onPopupClosed(this, false);
            callback = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismiss();
    }
}
