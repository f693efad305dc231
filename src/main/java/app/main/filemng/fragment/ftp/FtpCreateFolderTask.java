/*
 * Creates a folder on an FTP server through FtpImpl.INST, using the fragment's server. It then
 * posts the fragment's reload runnable to the UI thread so the listing is rebuilt.
 */
package app.main.filemng.fragment.ftp;

import android.net.Uri;

import net.ixrino.NetworkUtils;

import com.fenlerel.libfilemng.fragment.ftp.FtpDirFragment;
import com.fenlerel.networking.FtpImpl;

public final class FtpCreateFolderTask implements Runnable {
    public final FtpDirFragment fragment;
    public final Uri uri;
    public final String folderName;

    public FtpCreateFolderTask(FtpDirFragment ftpDirFragment, Uri uri, String folderName) {
        this.fragment = ftpDirFragment;
        this.uri = uri;
        this.folderName = folderName;
    }

    @Override
    public final void run() {
        FtpImpl.INST.createFolder(fragment.ftpServer, uri, folderName);
        NetworkUtils.runOnUiThread(fragment.reloadRunnable);
    }
}
