/*
 * When run on Lollipop or later, sets the activity window's status bar to the translucent status
 * bar colour. On older versions it does nothing, because setStatusBarColor needs API 21.
 */
package app.backup;

import android.os.Build;

import com.fenlerel.filemano.R;

public final class StatusBarColorRunnable implements Runnable {
    public final DirActionModeController controller;

    @Override
    public final void run() {
        DirActionModeController controller = this.controller;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            controller.activity.getWindow().setStatusBarColor(controller.activity.getResources().getColor(R.color.fc_status_bar_translucent));
        }
    }

    public StatusBarColorRunnable(DirActionModeController directoryFragment) {
        this.controller = directoryFragment;
    }
}
