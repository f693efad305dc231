/*
 * Downloads a file to a destination taken from the request when one is given, and opens it when
 * done. Texts come from string resources formatted with the file name, and the progress
 * notification's tap opens DownloadFileActivity. getOpenIntent builds the view intent used both by
 * the finished notification and by onCompleted.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenlerel.filemano.R;
import com.fenlerel.files.FCApp;
import com.fenlerel.office.Component;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.about.DownloadFileActivity;
import app.about.IntentFactory;
import app.actions.NoOpTargetListener;
import app.backup.FileOps;
import app.core2.BaseApplication;
import app.core2.SharedServices;
import app.files.FileUtils2;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Objects;

public class FileDownloadTask extends FileDownloadService.DownloadTask {
    public FileDownloadTask(FileDownloadService fileDownloadService, Bundle bundle, int notificationId) {
        fileDownloadService.super(bundle, notificationId);
        // A null here leaves the choice to resolveFileName once the response arrives.
        this.destFile = (File) bundle.getSerializable(FileDownloadService.DESTFILE_KEY);
    }

    @Override
    public String getFileName() {
        // Prefers the explicit name from args, then the destination file's name; null until either
        // exists.
        String fileName = this.args.getString(FileDownloadService.FILENAME_KEY);
        if (fileName == null) {
            File file = this.destFile;
            if (file != null) {
                fileName = file.getName();
            }
        }
        return fileName;
    }

    @Override
    public void onCompleted(boolean success) {
        if (success) {
            Intent openIntent = getOpenIntent();
            if (openIntent != null) {
                CommonUtils.startActivity(openIntent);
            }
        }
    }

    /**
     * Formats the name into the first resource when a name is known, otherwise returns the
     * nameless second resource.
     */
    public final String formatMessage(int nameFormatRes, int noNameRes) {
        String fileName = getFileName();
        return fileName == null ? BaseApplication.get().getString(noNameRes) : String.format(BaseApplication.get().getString(nameFormatRes), new Object[]{fileName});
    }

    @Override
    public Intent getOpenIntent() {
        // destFile must be set by now; this runs after resolveFileName, from finishNotification
        // and onCompleted.
        File file = this.destFile;
        String fileExtension = FileUtils2.getFileExtension(file.getPath());
        Uri fromFile = Uri.fromFile(file);
        Objects.requireNonNull((NoOpTargetListener) SharedServices.settingsStore);
        fromFile = FileOps.getOpenableUri(fromFile, null);
        Bundle bundle = this.args;
        Intent intent = null;
        Component component = bundle != null ? (Component) bundle.getSerializable(FileDownloadService.FILECOMPONENT_KEY) : null;
        // Unless the request named OfficeFileBrowser, a view intent for Recognizer is tried first;
        // when that gives null, an intent chosen by file extension is used instead.
        if (component != Component.OfficeFileBrowser) {
            intent = IntentFactory.createViewIntent(fromFile, Component.Recognizer, null, true);
        }
        if (intent == null) {
            intent = IntentFactory.createViewIntentForType(fromFile, fileExtension, false);
        }
        if (intent != null) {
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
            // setFlags drops any flags the factory set.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("SKIP_MODULE_INITIAL_SCREEN", true);
            intent.putExtra("extra_downloading_file", true);
            // Keeps the data URI and sets the type to the MIME type from args, which may be null.
            intent.setDataAndType(intent.getData(), bundle != null ? bundle.getString(FileDownloadService.FD_FILEMIMETYPE_KEY) : null);
        }
        return intent;
    }

    @Override
    public Intent getNotificationIntent(Context context) {
        Intent intent = new Intent(context, DownloadFileActivity.class);
        intent.putExtra("title", getFileName());
        return intent;
    }

    @Override
    public String getProgressText(){
        return this.formatMessage(R.string.file_downloading2, R.string.file_downloading);
    }

    @Override
    public String getSuccessText() {
        return this.formatMessage(R.string.file_downloaded2, R.string.file_downloaded);
    }

    @Override
    public String getFailureText() {
        return this.formatMessage(R.string.file_downloading_failed2, R.string.file_downloading_failed);
    }

    @Override
    public String getTitleText() {
        return this.formatMessage(R.string.file_downloading_title2, R.string.file_downloading_title);
    }

    @Override
    public int getContentLength() {
        // -1 means unknown. HttpURLConnection also returns it when there is no length header, and
        // it is what this method gives once the connection is cleared.
        HttpURLConnection httpURLConnection = this.connection;
        return httpURLConnection != null ? httpURLConnection.getContentLength() : -1;
    }
}
