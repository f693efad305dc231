/*
 * Agitation-bar item that draws no bar content; when shown, it opens a full-screen
 * BackupOnboardingDialog over the controller's activity and dismisses the bar. Its conditions are
 * always ready, so init and setOnConditionsReadyListener both notify the listener at once. init
 * marks it running until onShow clears that. Whether it may show depends on the activity type,
 * permission state, backup settings and a remote wear-out timer. That timer is compared with a
 * timestamp that onShow rewrites, so each showing restarts the wait.
 */
package e.k.p0.p3.backuponboarding;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.core2.BaseApplication;
import app.tags.TagManager;
import app.backup.BackupManager;
import app.backup.FileBrowserActivity;
import app.files.PermissionUtils.PermissionGate;
import prefs.sync.PrefsUtil;
import e.k.x0.notification.ConditionsProvider;
import agitation.AgitationBar;
import agitation.AgitationBarController;
import agitation.AgitationBarView;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;

public class BackupAgitationItem implements AgitationBarView {
    /**
     * An absent initialBackupTimestamp reads as 0, so the first check measures from the epoch and
     * any positive timer has already elapsed.
     */
    public static final SharedPreferences PREFS = PrefsUtil.getPrefs("prefsBackup");
    public ConditionsProvider.ConditionsReadyListener onReadyListener = null;
    public AgitationBar.Controller controller = null;
    public boolean running = false;

    @Override
    public void init() {
        this.running = true;
        ConditionsProvider.ConditionsReadyListener conditionsReadyListener = this.onReadyListener;
        if (conditionsReadyListener != null) {
            conditionsReadyListener.onConditionsReady(this);
        }
    }

    @Override
    public boolean isRunningNow() {
        return this.running;
    }

    @Override
    public boolean isValidForAgitationBar() {
        Activity activity;
        AgitationBar.Controller controller = this.controller;
        if (controller == null) {
            activity = null;
        } else {
            // The controller is expected to be an AgitationBarController; only its activity field
            // is read.
            activity = ((AgitationBarController) controller).activity;
        }
        boolean shouldShow = false;
        if (!(activity instanceof FileBrowserActivity)) {
            return false;
        }
        // Activities that implement PermissionGate and report isAllowed are excluded.
        if ((activity instanceof PermissionGate) && ((PermissionGate) activity).isAllowed()) {
            return false;
        }
        // The timer is consulted only when backup is off and the login service allows it;
        // otherwise shouldShow stays false.
        if (!BackupManager.INSTANCE.isBackUpOn() && BaseApplication.getLoginService().isBackupAllowed()) {
            // A value of -1 when missing. Negative means never show, 0 means show at once, and
            // positive is a wait in days.
            float wearOutDays = TagManager.getFloat("keepYourMemoriesWearOutTimer", -1.0f);
            if (wearOutDays < 0.0f) {
                return false;
            }
            if (wearOutDays == 0.0f) {
                return true;
            }
            long initialTimestamp = PREFS.getLong("initialBackupTimestamp", 0L);
            // The timer is given in days
            if (System.currentTimeMillis() - initialTimestamp > wearOutDays * 8.64E07F) {
                shouldShow = true;
            }
        }
        return shouldShow;
    }

    @Override
    public void onShow() {
        AgitationBar.Controller controller = this.controller;
        if (controller != null) {
            Activity activity = ((AgitationBarController) controller).activity;
            if (activity != null) {
                Dialog backupOnboardingDialog = new BackupOnboardingDialog(activity);
                // The activity is locked to its current orientation while the dialog is up, and
                // OrientationResetListener releases it on dismiss. Failures to lock are ignored.
                int orientation = ActivityUtils.getCurrentOrientation();
                try {
                    activity.setRequestedOrientation(orientation);
                } catch (Throwable ignored) {
                }
                backupOnboardingDialog.setOnDismissListener(new OrientationResetListener(this));
                DialogUtils.show(backupOnboardingDialog);
            }
            ((AgitationBarController) this.controller).dismiss();
        }
        this.running = false;
        // Runs even without a controller, so the next showing always waits another full timer
        // period.
        PrefsUtil.putLong(PREFS, "initialBackupTimestamp", System.currentTimeMillis());
    }

    @Override
    public void setAgitationBarController(AgitationBar.Controller controller) {
        this.controller = controller;
    }

    @Override
    public void setOnConditionsReadyListener(ConditionsProvider.ConditionsReadyListener conditionsReadyListener) {
        this.onReadyListener = conditionsReadyListener;
        if (conditionsReadyListener != null) {
            conditionsReadyListener.onConditionsReady(this);
        }
    }

    @Override
    public boolean areConditionsReady() {
        // Always true, which lets init and setOnConditionsReadyListener report readiness
        // immediately.
        return true;
    }

    @Override
    public String getActionButtonText() {
        // No bar text or button; the dialog replaces the bar, and the remaining callbacks do
        // nothing.
        return null;
    }

    @Override
    public CharSequence getMessage() {
        return null;
    }

    @Override
    public void onBindView(@NonNull ViewGroup viewGroup) {
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void refresh() {
    }
}
