/*
 * Fetches fresh details for a file off the main thread and applies them to the properties dialog.
 * compute resolves a content URI to its target when it can and looks up the entry for it.
 * onPostExecute either updates the dialog's location and dates or shows an error line in it.
 */
package app.chat;

import android.net.Uri;

import com.fenlerel.filemano.R;

import app.accounts.files.FileEntry;
import app.backup.UriOps;
import app.share.picker.ViewUtils;
import app.tasks.ResultTask;
import app.about.utils.ActivityUtils;
import net.ixrino.NetworkUtils;

import java.util.concurrent.Executor;

public class FilePreviewTask extends ResultTask
{
    public final FilePropertiesDialog fragment;
    public final FileEntry file;

    public FilePreviewTask(FilePropertiesDialog fragment, FileEntry file)
    {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public Object compute()
    {
        Uri uri = file.getUri();
        // If resolution yields null, the original URI is used for the lookup.
        Uri resolvedUri = UriOps.resolveContentUriOrSelf(uri, true);
        FileEntry entry = UriOps.getEntry(resolvedUri == null ? uri : resolvedUri, file.getTag2());

        return entry;
    }

    @Override
    public void onPostExecute(Object result)
    {
        FileEntry entry = (FileEntry) result;
        // Both a found entry and a dialog that still holds its own file entry are required;
        // otherwise the error path runs.
        if (entry != null && fragment.fileEntry != null)
            FilePropertiesDialog.updateLocationAndDates(fragment, file, entry);
        else {
            // An error that is already visible is left as it is, so the message is written only
            // once.
            if (!ViewUtils.isVisibleInHierarchy(fragment.errorText)) {
                ViewUtils.show(fragment.errorText);
                Executor executor = ActivityUtils.executor;
                String message;
                // With no network, the text asks the user to check connectivity and keeps its
                // colour. Otherwise the file is reported as not found, in the error colour.
                if (!NetworkUtils.isStrictNetworkAvailable())
                    message = fragment.getContext().getString(R.string.check_internet_connectivity);
                else {
                    message = fragment.getContext().getString(R.string.file_not_found, file.getName());
                    fragment.errorText.setTextColor(fragment.getContext().getResources().getColor(R.color.ms_errorColor));
                }
                fragment.errorText.setText(message);
            }
        }
    }
}
