/*
 * Sets the device wallpaper from a file entry's stream in compute(). onPostExecute() then shows a
 * toast on failure and reports the outcome to an optional callback.
 */
package e.k.navigation.open;

import android.app.WallpaperManager;
import android.widget.Toast;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;

import com.fenlerel.util.IoUtils;
import app.core2.BaseApplication;
import app.accounts.files.FileEntry;
import app.tasks.ResultTask;
import app.helpers.AppHelpers;

import java.io.IOException;
import java.io.InputStream;

public final class WallpaperTask extends ResultTask {
    public final FileEntry source;
    public final BooleanCallback callback;

    public WallpaperTask(FileEntry fileEntry, BooleanCallback bc) {
        super();
        this.source = fileEntry;
        this.callback = bc;
    }

    @Override
    public Object compute() {
        // Stays false unless setStream returns normally; an IOException from opening or setting
        // the stream also gives false.
        boolean success = false;
        InputStream stream = null;
        try {
            stream = source.openStreamFor(null);
            if (!Debug.check(stream != null)) {
                success = false;
            } else {
                WallpaperManager.getInstance(BaseApplication.get()).setStream(stream);
                success = true;
            }
        } catch (IOException e) {
            success = false;
        } finally {
            // Runs on every path, so the stream is closed whether setStream succeeded or threw.
            IoUtils.closeQuietly(stream);
        }
        return success;
    }

    @Override
    public void onPostExecute(Object obj) {
        // A compute() that threw gives null (ResultTask), which counts as failure.
        boolean success = Boolean.TRUE.equals(obj);
        if (!success) {
            AppHelpers.showToast(R.string.dropbox_stderr, Toast.LENGTH_SHORT);
        }
        // The callback may be null; when present it receives the same success value, on failure
        // after the toast.
        BooleanCallback bc = callback;
        if (bc != null) {
            bc.onValueChanged(success);
        }
    }
}
