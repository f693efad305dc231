/*
 * When login completes, unchecks the held switch; SwitchAnimationListener supplies one when backup
 * is switched on while logged out.
 */
package e.k.p0.callbacks2;

import androidx.appcompat.widget.SwitchCompatOS;

import app.login.VoidCallback;

public final class CloudLoginCallback implements VoidCallback {
    public final SwitchCompatOS switchView;

    public CloudLoginCallback(SwitchCompatOS view) {
        switchView = view;
    }

    @Override
    public final void onComplete() {
        switchView.setChecked(false);
    }
}
