/*
 * Acts as the close callback for a descriptor that was written to a local file. A clean close
 * records the file's path as the offline copy of the URI and then uploads the file under the
 * entry's name. A close that reports an error deletes the file instead.
 */
package e.k.remotefiles;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.fenlerel.provider.EntryUriProvider;

import app.about.AccountFileService;
import app.accounts.files.FileEntry;
import app.backup.FileOps;

import java.io.File;
import java.io.IOException;

public final class OfflineAvailableListener implements ParcelFileDescriptor.OnCloseListener {
    public final Uri uri;
    public final File file;
    public final FileEntry entry;


    @Override
    public void onClose(IOException ex) {
        String TAG1 = EntryUriProvider.authority;
        // A null ex means the descriptor was closed without an error.
        if (ex == null) {
            AccountFileService bridge = FileOps.accountBridge;
            bridge.addFileAvailableOfflinePath(uri, file.getPath(), null);
            bridge.uploadFile(uri, null, file, entry.getName(), null, true);
        } else {
            file.delete();
        }
    }

    public OfflineAvailableListener(Uri uri, File file, FileEntry entry) {
        this.uri = uri;
        this.file = file;
        this.entry = entry;
    }
}
