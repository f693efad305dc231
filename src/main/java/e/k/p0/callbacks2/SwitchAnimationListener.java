/*
 * Acts on a switch once its animation ends. Turning it on while logged out opens the login dialog
 * instead, with a callback that unchecks the switch. Otherwise the backup setting follows the
 * switch and the row is refreshed.
 */
package e.k.p0.callbacks2;

import android.view.View;

import androidx.appcompat.widget.SwitchCompatOS;

import app.core2.BaseApplication;
import app.login.PrefUtils;
import app.backup.BackupManager;
import app.ribbon.viewoptions.EntryViewHolder;

public final class SwitchAnimationListener implements SwitchCompatOS.AnimationEndListener {
    public final EntryViewHolder host;

    public SwitchAnimationListener(EntryViewHolder vh) {
        host = vh;
    }

    @Override
    public final void onSwitchCompatAnimationFinished(View view) {
        boolean checked = ((SwitchCompatOS) view).isChecked();
        if (checked && !BaseApplication.getLoginService().isLoggedIn()) {
            BaseApplication.getLoginService().createDialog(true, PrefUtils.isLoginMandatory(), "open_ms_cloud_on_login_key_backup", 11, new CloudLoginCallback((SwitchCompatOS) view), false);
            return;
        }
        BackupManager.INSTANCE.setBackUpOn(checked);

        EntryViewHolder holder = host;
        // notifyItemChanged rebinds this holder's row so it shows the new backup state.
        holder.owner.notifyItemChanged(holder.position);
    }
}
