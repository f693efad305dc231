/*
 * Last, main-thread step of a version restore. It builds an open request for the restored file,
 * points it at the revision-pinned uri, opens the file and hides the progress layout shown when
 * the restore began. RestoreRevisionRunnable posts it, and the bundle it forwards carries the
 * restored-revision flag.
 */
package app.vault.versions;

import android.net.Uri;
import android.os.Bundle;

import app.share.picker.ViewUtils;
import app.accounts.files.FileEntry;
import app.backup.FileOpener;
import app.backup.OpenRequest;

public final class RestoreCompleteRunnable implements Runnable
{
    public final RestoreVersionClick.RestoreCallback callback;
    public final Uri uri;
    public final FileEntry entry;
    public final Bundle bundle;

    public RestoreCompleteRunnable(RestoreVersionClick.RestoreCallback callback, Uri uri, FileEntry entry, Bundle bundle)
    {
        this.callback = callback;
        this.uri = uri;
        this.entry = entry;
        this.bundle = bundle;
    }

    @Override
    public final void run()
    {
        RestoreVersionClick.RestoreCallback callback = this.callback;
        Uri uri = this.uri;
        FileEntry entry = this.entry;
        Bundle bundle = this.bundle;
        // The entry's uri is the file uri; the opened uri is the head revision.
        OpenRequest request = new OpenRequest(entry.getUri(), entry, entry.getMimeType(), bundle,
                callback.owner.fragment.getActivity(), callback.owner.fragment);
        // setUri replaces the uri given to the constructor; mime type and extension are then set
        // explicitly from the entry.
        request.setUri(uri);
        request.mimeType = entry.getMimeType();
        request.extension = entry.getExtension();
        FileOpener.openFile(request);
        // The progress layout is hidden only after openFile returns, so the spinner stays up until
        // the open request has been issued.
        ViewUtils.hideGone(callback.owner.fragment.progressLayout);
    }
}
