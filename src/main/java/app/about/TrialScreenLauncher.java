/*
 * A Popup that may show the trial or registration dialog at launch and reports its closing to a
 * callback. show calls onDismiss at once and returns when the EULA is not accepted, the trial was
 * already shown on first launch, or the user is premium with no trial screen due. When a dialog is
 * shown, this object is its dismiss listener, so onDismiss runs when the dialog closes.
 * setCallback must come before show, because onDismiss calls the listener and then clears it.
 */
package app.about;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenlerel.office.util.DialogUtils;
import app.activation.GoPremiumDialog2;
import app.activation.RegistrationDialog;
import app.anon.TrialScreenHelper;
import app.backup.Popup;
import app.billing.purchase.LicenseManager;
import app.eula.EulaUtils;
import app.files.PermissionUtils;
import prefs.sync.PrefsUtil;

public class TrialScreenLauncher implements Popup, DialogInterface.OnDismissListener {

    public Callback listener;

    @Override
    public void show(Activity sourceActivity) {
        LicenseManager mgr = LicenseManager.getInstance();

        // don't show any popup if EULA hasn't been accepted
        if (!EulaUtils.isAccepted()) {
            onDismiss(null);
            return;
        }

        // Stays false unless a dialog is shown; a false value at the end closes the popup at once.
        boolean animWhileStartingAllowed = false;
        if (PrefsUtil.getPrefs("prefsTrialVersionFC")
                .getBoolean("trialShownOnFirstLaunch", false)) {
            onDismiss(null);
            return;
        }
        boolean showTrialScreen = TrialScreenHelper.shouldShowTrialScreen();
        if (mgr.isPremium() && !showTrialScreen) {
            onDismiss(null);
            return;
        }

        if (showTrialScreen) {
            // no window leak
            if (!sourceActivity.isFinishing()
                    && !(sourceActivity instanceof PermissionUtils.PermissionGate
                            && ((PermissionUtils.PermissionGate) sourceActivity).isAllowed())) {
                // The first-launch flag is known to be false here, so this is true when
                // shouldShowTrialScreen still holds on this second call, which picks
                // GoPremiumDialog2; otherwise RegistrationDialog is shown.
                boolean isTrialActivationPopUp =
                        !PrefsUtil.getPrefs("prefsTrialVersionFC")
                                        .getBoolean(
                                                "trialShownOnFirstLaunch",
                                                false)
                                && TrialScreenHelper.shouldShowTrialScreen();
                DialogUtils.showDialog(
                        isTrialActivationPopUp
                                ? new GoPremiumDialog2(sourceActivity, this)
                                : new RegistrationDialog(sourceActivity, this));
                animWhileStartingAllowed = true;
            }
            // The remaining days are checked and the trial timestamp is recorded whenever the
            // trial screen is due, even when no dialog could be shown.
            mgr.getRemainingDaysChecked();
            PrefsUtil.putLong2(
                    "prefsTrialVersionFC",
                    "trialScreenTimestamp",
                    System.currentTimeMillis());
        }

        if (!animWhileStartingAllowed) onDismiss(null);
    }

    @Override
    public void dismiss() {}

    @Override
    public void setCallback(Callback listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The callback always receives false, and it is cleared after use, so each setCallback
        // serves one onDismiss call.
        listener.onPopupClosed(this, false);
        listener = null;
    }
}
