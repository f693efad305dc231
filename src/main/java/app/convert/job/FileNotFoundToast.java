package app.convert.job;

import android.text.TextUtils;
import android.widget.Toast;

import app.core2.BaseApplication;

import com.fenlerel.fc_common.converter.ConverterActivity.LoadEntryTask;
import com.fenlerel.filemano.R;

import java.util.Objects;

public final class FileNotFoundToast implements Runnable {
    public final LoadEntryTask owner;

    public final void run() {
        LoadEntryTask this_ = this.owner;
        Objects.requireNonNull(this_);
        // A blank file name becomes an empty string; short toast (duration 0), then the activity
        // closes.
        Toast.makeText(BaseApplication.get(), this_.activity.getString(R.string.file_not_found, new Object[]{TextUtils.isEmpty(this_.activity.fileName) ? "" : this_.activity.fileName}), 0).show();
        this_.activity.finish();
    }

    public FileNotFoundToast(LoadEntryTask owner) {
        this.owner = owner;
    }
}
