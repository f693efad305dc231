/*
 * Runnable that, each time it runs, shows the file-not-found message as a long toast on the held
 * OfficeFilesActivity.
 */
package app.backup;

import android.app.Activity;
import android.widget.Toast;

import com.fenlerel.filemano.R;

/**
 * Show FILE NOT FOUND Message to the user
 */
public final class FileNotFoundToast implements Runnable {
    public final OfficeFilesActivity target;

    public FileNotFoundToast(OfficeFilesActivity target) {
        this.target = target;
    }

    @Override
    public final void run() {
        Activity activity = target;
        // The resource string is formatted with an empty argument, so any placeholder in it comes
        // out blank.
        Toast.makeText(
                activity,
                String.format(activity.getString(R.string.file_not_found), ""),
                Toast.LENGTH_LONG).show();
    }
}
