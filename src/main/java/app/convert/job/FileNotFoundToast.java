/*
 * Tells the user that the file of the LoadEntryTask's activity cannot be found, then closes that
 * activity. The toast uses the application context from BaseApplication.get() rather than the
 * activity being finished.
 */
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
        LoadEntryTask owner = this.owner;
        Objects.requireNonNull(owner);
        // A null or empty fileName is passed as "", so the format argument is never null.
        Toast.makeText(BaseApplication.get(), owner.activity.getString(R.string.file_not_found, new Object[]{TextUtils.isEmpty(owner.activity.fileName) ? "" : owner.activity.fileName}), Toast.LENGTH_SHORT).show();
        owner.activity.finish();
    }

    public FileNotFoundToast(LoadEntryTask owner) {
        this.owner = owner;
    }
}
