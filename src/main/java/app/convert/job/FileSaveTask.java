/*
 * Saves the source URI to the destination through FileSaver with the no-animation intent flag,
 * then closes the converter activity.
 */
package app.convert.job;

import android.content.Intent;
import android.net.Uri;

import app.login.LoginDialogsActivity;

import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.office.FileSaver;

import java.util.Objects;

public final class FileSaveTask implements Runnable {
    public final Uri destUri;
    public final ConverterActivity activity;
    public final Uri sourceUri;

    public final void run() {
        LoginDialogsActivity activity = this.activity;
        Uri sourceUri = this.sourceUri;
        Uri dest = this.destUri;
        Objects.requireNonNull(activity);
        // The call takes the destination first and the source second, the reverse of the
        // constructor's order; swapping them here would swap the two files.
        FileSaver.save(dest, sourceUri, activity, Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.finish();
    }

    public FileSaveTask(ConverterActivity activity, Uri sourceUri, Uri destUri) {
        this.activity = activity;
        this.sourceUri = sourceUri;
        this.destUri = destUri;
    }
}
