/*
 * Shows a short toast saying the activity's file was not found, then closes that activity. The
 * toast is queued before finish() is called.
 */
package app.convert.job;

import android.text.TextUtils;

import app.core2.BaseApplication;

import com.fenlerel.filemano.R;

public final class FileNotFoundTask implements Runnable {
    public final ConvertNameTask owner;

    public final void run() {
        ConvertNameTask owner = this.owner;
        // Same message and short toast as FileNotFoundToast; a blank name becomes empty.
        BaseApplication.showShortToast(owner.activity.getString(R.string.file_not_found, new Object[]{TextUtils.isEmpty(owner.activity.fileName) ? "" : owner.activity.fileName}));
        owner.activity.finish();
    }

    public FileNotFoundTask(ConvertNameTask owner) {
        this.owner = owner;
    }
}
