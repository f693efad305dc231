/*
 * Ends the converter activity after a conversion, given a state snapshot. When the snapshot holds
 * a file, it either hands the file back as the activity result or opens the file browser. In every
 * case it then finishes the activity and removes its task.
 */
package app.convert.job;

import android.app.Activity;
import android.content.Intent;

import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.office.FileSaver;

import app.backup.FileBrowserActivity;

import java.util.Objects;

public final class FinishWithResultTask implements Runnable {
    public final /* synthetic */ ConverterActivity activity;
    public final /* synthetic */ ConverterSnapshot snapshot;

    public FinishWithResultTask(ConverterActivity converterActivity, ConverterSnapshot converterSnapshot) {
        this.activity = converterActivity;
        this.snapshot = converterSnapshot;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ConverterActivity activity = this.activity;
        ConverterSnapshot snapshot = this.snapshot;
        Objects.requireNonNull(activity);
        // With no file in the snapshot, no result is set and no browser opens; the activity just
        // finishes.
        if (snapshot.file != null) {
            // A stopped activity returns the file and parent URIs through setResult with
            // RESULT_OK. A visible one opens the file browser at parentDir instead.
            if (activity.isStopped()) {
                Intent intent = new Intent();
                intent.putExtra(FileBrowserActivity.convertedFileUriKey, snapshot.file.getUri());
                intent.putExtra("parent_uri", snapshot.file.getParentUri());
                activity.setResult(Activity.RESULT_OK, intent);
            } else {
                // FLAG_ACTIVITY_NO_ANIMATION opens the browser without a transition, and the file
                // URI is passed along with parentDir.
                FileSaver.launchFileBrowser(activity.parentDir, snapshot.file.getUri(), activity, Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
        }
        // This runs after either branch, and setResult must come before finishing for the result
        // to reach the caller.
        activity.finishAndRemoveTask();
    }
}
