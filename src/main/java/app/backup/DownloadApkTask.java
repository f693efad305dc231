/*
 * Copies a content URI's data into a file in a given directory while a progress dialog shows the
 * file name and the bytes copied. The file is then opened with a view intent for the given MIME
 * type. doWork runs the copy and leaves its outcome in destFile, which is null on failure.
 * onPostExecute then closes the dialogs, marks the activity's download as finished and opens the
 * file if there is one. Cancelling the dialog or the task also reports the download as finished to
 * the activity.
 */
package app.backup;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.DownloadApkActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.core2.BaseApplication;
import app.share.picker.ProgressTask;
import app.about.IntentFactory;
import app.files.PermissionUtils;
import com.fenlerel.util.IoUtils;

public class DownloadApkTask extends ProgressTask implements DialogInterface.OnCancelListener {
    public Uri uri;
    public File destFile;
    public String mimeType;
    public String destDir;
    public DownloadApkActivity activity;

    public DownloadApkTask(DownloadApkActivity activity, int titleResId, int messageResId) {
        super(titleResId, messageResId);
        this.activity = activity;
    }

    /**
     * Expects exactly three strings, in order: the source URI, the MIME type to open with, and the
     * destination directory. It returns null; the file written is kept in destFile.
     */
    @Override
    public Object doWork(Object[] params) {
        String[] args = java.util.Arrays.copyOf(params, params.length, String[].class);
        this.uri = Uri.parse(args[0]);
        this.mimeType = args[1];
        this.destDir = args[2];
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Reads the size and display name from the provider. When the cursor has no row, size
            // stays -1 and the name "test.apk" is used.
            Cursor cursor = BaseApplication.get().getContentResolver().query(this.uri, new String[]{"_size", "_display_name"}, null, null, null);
            long size = -1;
            String displayName = "test.apk";
            if (cursor.moveToFirst()) {
                size = cursor.getLong(cursor.getColumnIndex("_size"));
                displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
            }
            cursor.close();
            // The message is set before the first publish so the dialog already shows the file
            // name while the input stream is being opened.
            this.message = BaseApplication.get().getString(R.string.downloading_online_document, displayName);
            this.lastProgress = 0;
            publishSpinnerProgress();
            inputStream = BaseApplication.get().getContentResolver().openInputStream(this.uri);
            // Only a positive known size gives a bar with a maximum. A size of 0 or -1 keeps the
            // spinner, and the loop then publishes no byte counts.
            if (size > 0) {
                publishRateProgress(size);
            } else {
                publishSpinnerProgress();
            }
            // Only the last part of the provider's name is used, so the file stays inside destDir
            this.destFile = new File(this.destDir, new File(displayName).getName());
            fileOutputStream = new FileOutputStream(this.destFile);
            byte[] buffer = new byte[4096];
            int total = 0;
            while (true) {
                int read = inputStream.read(buffer);
                // Cancellation is checked after each read, so the chunk just read is not written.
                // Example with size 10000: reads of 4096, 4096 and 1808 publish totals of 4096,
                // 8192 and 10000.
                if (read == -1 || isCancelled()) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
                total += read;
                if (size > 0) {
                    publishCurrentProgress(total);
                }
            }
        } catch (Exception e) {
            // a failed download ends the task without opening the partial file
            e.printStackTrace();
            this.destFile = null;
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(fileOutputStream);
            try {
                // Runs after both streams are closed. Only a cancelled task reports the end here,
                // and any error from that report is printed and dropped.
                if (isCancelled()) {
                    this.activity.markDownloadFinished();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // A user cancelling the progress dialog also tells the activity that the download is over,
        // after the base class has handled the cancel.
        super.onCancel(dialogInterface);
        this.activity.markDownloadFinished();
    }

    @Override
    public void onPostExecute(Object result) {
        // Both dialog kinds are dismissed because the task may be showing either one. The activity
        // flag is set even when destFile is null and nothing is opened.
        dismissPlainDialog();
        dismissProgressDialog();
        this.activity.downloadFinished = true;
        File file = this.destFile;
        if (file != null) {
            // From Android N, passing a file: URI to another app's intent raises
            // FileUriExposedException. On those versions the URI goes to
            // FileOps.resolveDownloadUriAsync instead, with openDownloadedFile as the callback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                openDownloadedFile(Uri.fromFile(file));
            } else {
                FileOps.resolveDownloadUriAsync(Uri.fromFile(file), null, this::openDownloadedFile, null);
            }
        }
    }

    public final void openDownloadedFile(@NonNull Uri fileUri) {
        // Uses request code 0. If no activity matches the view intent, the same intent is offered
        // through a system chooser with the safe start helper.
        Intent createViewIntentForType = IntentFactory.createViewIntentForType(fileUri, this.mimeType, false);
        try {
            this.activity.startActivityForResult(createViewIntentForType, 0);
        } catch (ActivityNotFoundException e) {
            PermissionUtils.startActivityForResultSafe(this.activity, Intent.createChooser(createViewIntentForType, null), 0, null);
        }
    }
}
