package app.main.filemng.fragment.ftp;

import android.net.Uri;

import net.ixrino.NetworkUtils;

import com.fenlerel.libfilemng.FtpServer;
import com.fenlerel.libfilemng.fragment.ftp.FtpDirFragment;
import com.fenlerel.networking.FtpImpl;

/**
 * Creates a folder on the fragment's FTP server, then reloads the fragment's listing.
 */
public final class FtpCreateFolderTask implements Runnable {
    public final FtpDirFragment fragment;
    public final Uri uri;
    public final String folderName;

    public FtpCreateFolderTask(FtpDirFragment ftpDirFragment, Uri uri, String str) {
        this.fragment = ftpDirFragment;
        this.uri = uri;
        this.folderName = str;
    }

    @Override
    public final void run() {
        FtpDirFragment ftpDirFragment = this.fragment;
        Uri uri = this.uri;
        String str = this.folderName;
        FtpServer ftpServer = ftpDirFragment.ftpServer;
        FtpImpl.INST.createFolder(ftpServer, uri, str);
        // The reload is posted through runOnUiThread and happens whatever createFolder returned.
        NetworkUtils.runOnUiThread(ftpDirFragment.reloadRunnable);
    }
}
