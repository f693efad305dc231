/*
 * When run, shows the Dropbox error string as a long toast; the loader passed to the constructor
 * is not kept.
 */
package cloud.zalneren.tasks;

import android.widget.Toast;

import com.fenlerel.filemano.R;

import app.helpers.AppHelpers;

public class DropboxErrorToast implements Runnable {

    public DropboxErrorToast(DropboxAccountLoader loader) {
    }

    @Override
    public void run() {
        AppHelpers.showToast(R.string.dropbox_stderr, Toast.LENGTH_LONG);
    }
}
