/*
 * Stateless shared checkbox listener that stores the inverse of its state: checked forbids backup
 * over mobile data, unchecked allows it.
 */
package e.k.p0.p3.backuponboarding;

import android.widget.CompoundButton;

import app.backup.BackupManager;

public final class WifiOnlyCheckListener implements CompoundButton.OnCheckedChangeListener {
    public static final WifiOnlyCheckListener INSTANCE = new WifiOnlyCheckListener();

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        BackupManager.INSTANCE.setBackUpInMobileData(!z);
    }
}
