/*
 * Loads one directory listing from an FTP server for the directory view. loadData2 obtains a
 * client from FtpImpl.INST and changes into the URI's path with CWD, retrying after dropped
 * connections. It then lists the working directory and passes the files to listEntries. That
 * method turns the readable files into FtpEntry objects bound to this loader's client, URI and
 * server.
 */
package app.main.filemng.fragment.ftp;

import android.net.Uri;
import android.text.TextUtils;

import app.accounts.files.FileEntry;
import app.files.misc.FileFilters;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;

import com.fenlerel.libfilemng.FtpServer;
import com.fenlerel.libfilemng.entry.FtpEntry;
import com.fenlerel.networking.FtpImpl;
import com.fenlerel.office.exceptions.RemoteFileNotFoundException;
import com.fenlerel.office.exceptions.ServerErrorException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpDirLoader extends DirLoader {
    public Uri uri;
    public FtpServer server;

    public FtpDirLoader(Uri uri, FtpServer ftpServer) {
        this.uri = uri;
        this.server = ftpServer;
    }

    /**
     * Returns an empty list for a null array. Otherwise it keeps only non-null files the user may
     * read (USER_ACCESS and READ_PERMISSION are both 0 in Commons Net) that also pass the basic
     * filter checks.
     */
    public final List<FileEntry> listEntries(FTPFile[] files, FTPClient ftpClientWrapper) {
        ArrayList arrayList = new ArrayList();
        if (files == null) {
            return arrayList;
        }
        for (FTPFile file : files) {
            if (file != null && file.hasPermission(0, 0)) {
                FtpEntry entry = new FtpEntry(file);
                if (FileFilters.passesBasicChecks(entry, false)) {
                    entry.setFtpClient(ftpClientWrapper);
                    entry.setPath(this.uri.toString());
                    entry.setServer(this.server);
                    arrayList.add(entry);
                }
            }
        }
        return arrayList;
    }

    @Override
    public LoadResult loadData2(DirState dirState) throws Throwable {
        String uriString = this.uri.toString();
        String path = this.uri.getPath();
        // An empty or missing URI path means the server root, so CWD is sent "/".
        if (TextUtils.isEmpty(path)) {
            path = "/";
        }
        FTPClient ftpClientWrapper = null;
        boolean success = false;
        int i = 1;
        // Up to three attempts, reconnecting after the connection was dropped
        do {
            // The client is requested again on each pass, after a dropped connection has been
            // disconnected below.
            ftpClientWrapper = FtpImpl.INST.getFtpClient(this.uri, this.server);
            try {
                // A non-positive reply, for example 550 for a missing directory, also counts as a
                // failed attempt and is retried.
                success = FTPReply.isPositiveCompletion(ftpClientWrapper.sendCommand("CWD", path));
                if (!success) {
                    i++;
                }
            } catch (FTPConnectionClosedException e) {
                // The client is disconnected before the next pass; any error while disconnecting
                // is swallowed.
                if (ftpClientWrapper.isConnected()) {
                    try {
                        ftpClientWrapper.disconnect();
                    } catch (Exception e2) {
                        String message = "While disconnecting: " + e2;
                    }
                }
                i++;
                String message = "Retry: " + i + " - " + e;
            } catch (SocketException e) {
                if (ftpClientWrapper.isConnected()) {
                    try {
                        ftpClientWrapper.disconnect();
                    } catch (Exception e2) {
                        String message = "While disconnecting: " + e2;
                    }
                }
                i++;
                String message = "Retry: " + i + " - " + e;
            }
        } while (!success && i <= 3);
        if (!success) {
            throw new RemoteFileNotFoundException("Directory not found.");
        }

        List<FileEntry> listEntries;
        try {
            // listFiles lists the current working directory, which the successful CWD above set to
            // the requested path. Any failure here is rethrown as ServerErrorException.
            FTPFile[] files = ftpClientWrapper.listFiles();
            listEntries = listEntries(files, ftpClientWrapper);

        } catch (Exception e) {
            e.printStackTrace();
            throw new ServerErrorException(e.getMessage(), (Throwable) e);
        }
        return new LoadResult(listEntries);
    }
}
