/*
 * Full-screen dialog offering backup, with a close button, a backup button and a Wi-Fi-only
 * checkbox. While shown it listens to the login session. show registers the listener after the
 * dialog appears, and dismiss removes it before closing, so a session error during display closes
 * the dialog.
 */
package e.k.p0.p3.backuponboarding;

import android.app.Activity;
import android.widget.CheckBox;

import com.fenlerel.filemano.R;
import com.fenlerel.login.ILogin;

import app.core2.BaseApplication;
import app.share.FullscreenDialog;

import java.util.Set;

public class BackupOnboardingDialog extends FullscreenDialog {
    /**
     * Only session errors matter; every other session event is ignored.
     */
    public final ILogin.SessionListener loginListener = new ILogin.SessionListener() {
        @Override
        public void onSessionError(String str) {
            // The check keeps a late error from dismissing a dialog that is already closed.
            if (BackupOnboardingDialog.this.isShowing()) {
                BackupOnboardingDialog.this.dismiss();
            }
        }

        @Override
        public void onSyncChanged(boolean enabled) {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onLogin(String newEmail) {
        }

        @Override
        public void onLogout() {
        }

        @Override
        public void onPermissions(Set<String> supportedPlatforms) {
        }
    };

    public BackupOnboardingDialog(Activity activity) {
        super(activity, 0, R.layout.backup_onboarding_dialog, false);
        findViewById(R.id.close).setOnClickListener(new CloseClickListener(this));
        findViewById(R.id.backup_onboarding_btn).setOnClickListener(new BackupButtonClickListener(this, activity));
        ((CheckBox) findViewById(R.id.backup_on_wifi_only)).setOnCheckedChangeListener(WifiOnlyCheckListener.INSTANCE);
    }

    @Override
    public void dismiss() {
        // Removal comes first so no session callback reaches a closing dialog. The close and
        // backup buttons both close through this override.
        BaseApplication.getLoginService().removeSessionListener(this.loginListener);
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        BaseApplication.getLoginService().addSessionListener(this.loginListener);
    }
}
