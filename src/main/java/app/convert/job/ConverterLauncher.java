/*
 * Installs itself as the FileOpener open handler and turns an open request into an auto-conversion
 * intent for the default viewer. register() must be called first: it sets both viewer classes and
 * the handler on FileOpener, and open() reads defaultViewerClass from there.
 */
package app.convert.job;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.backup.FileBrowserActivity;
import app.backup.FileOpener;
import app.accounts.files.FileEntry;
import app.core2.BaseApplication;

import com.fenlerel.fc_common.converter.ConverterPhase;
import com.fenlerel.fc_common.converter.ConverterService;
import com.fenlerel.filemano.R;

public class ConverterLauncher implements FileOpener.OpenHandler
{
    /**
     * Writes to three static fields, so a second call replaces the viewer classes and installs a
     * new launcher.
     */
    public static void register(@NonNull Class<? extends Activity> imageViewerClass,
                                @NonNull Class<? extends Activity> defaultViewerClass)
    {
        FileOpener.imageViewerClass = imageViewerClass;
        FileOpener.defaultViewerClass = defaultViewerClass;
        FileOpener.openHandler = new ConverterLauncher();
    }

    public void open(Activity a, FileEntry file, Uri sourceUri, String targetDir)
    {
        // Refuses to start a second conversion while the service is in any phase but IDLE. The
        // user sees a short toast and no activity starts.
        if (ConverterService.getState().phase != ConverterPhase.IDLE)
        {
            BaseApplication.showShortToast(R.string.fc_convert_files_error_in_progress);
            return;
        }

        Intent intent = new Intent(BaseApplication.get(), FileOpener.defaultViewerClass);
        intent.putExtra("for_auto_conversion", true);
        intent.putExtra("srcType", file.getTag2());
        intent.putExtra("converted_file_target", targetDir);
        // A null sourceUri falls back to the file's own URI, so both URI extras always get a
        // value.
        if (sourceUri == null)
        {
            sourceUri = file.getUri();
        }
        intent.putExtra("autoConvertFileUri", sourceUri);
        intent.putExtra(FileBrowserActivity.convertedFileUriKey, sourceUri.toString());
        a.startActivity(intent);
    }
}
