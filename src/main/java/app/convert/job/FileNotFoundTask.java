package app.convert.job;

import android.text.TextUtils;

import app.core2.BaseApplication;

import com.fenlerel.filemano.R;

public final class FileNotFoundTask implements Runnable {
    public final ConvertNameTask owner;

    public final void run() {
        ConvertNameTask this_ = this.owner;
        // Same message as FileNotFoundToast, logged instead of toasted; a blank name becomes
        // empty.
        BaseApplication.showShortToast(this_.activity.getString(R.string.file_not_found, new Object[]{TextUtils.isEmpty(this_.activity.fileName) ? "" : this_.activity.fileName}));
        this_.activity.finish();
    }

    public FileNotFoundTask(ConvertNameTask owner) {
        this.owner = owner;
    }
}
