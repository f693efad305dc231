/*
 * Background task that enables or disables the USB activity component through PackageManager,
 * according to the flag given at construction.
 */
package app.backup;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import app.core2.BaseApplication;
import app.tasks.VoidTask;

public final class UsbToggleTask extends VoidTask {
    public final boolean enabled;

    public UsbToggleTask(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void doInBackground() {
        PackageManager pm = BaseApplication.get().getPackageManager();
        // True gives ENABLED and false gives DISABLED. Neither returns the component to its
        // manifest default state.
        int state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        if (!this.enabled) {
            state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }
        // DONT_KILL_APP keeps the change from killing the running process.
        pm.setComponentEnabledSetting(new ComponentName(BaseApplication.get(), "com.fenlerel.fc.UsbActivity"), state, PackageManager.DONT_KILL_APP);
    }
}
