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
        int state = 1;
        if (!this.enabled) {
            state = 2;
        }
        // 1 and 2 are COMPONENT_ENABLED_STATE_ENABLED and COMPONENT_ENABLED_STATE_DISABLED. Flag 1
        // is DONT_KILL_APP, so the change doesn't kill the running process.
        pm.setComponentEnabledSetting(new ComponentName(BaseApplication.get(), "com.fenlerel.fc.UsbActivity"), state, 1);
    }
}
