/*
 * Entry point for FTP operations. The methods here return null or do nothing, and INST holds
 * whichever object loadImpl obtains when the class is initialised. Callers go through INST, so
 * when the reflective lookup succeeds their calls reach the loaded object.
 */
package app.main.filemng.fragment.ftp;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import app.accounts.files.FileEntry;

import com.fenlerel.libfilemng.FtpServer;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirFragment;

import java.io.InputStream;
import java.util.List;

public class FtpApi {
    /**
     * Set once during class initialisation. If loading fails it holds a plain FtpApi, so it is
     * null only if the reflected field itself holds null.
     */
    public static final FtpApi INST = loadImpl();

    public FileEntry createFolder(FtpServer ftpServer, Uri uri, String str) {
        return null;
    }

    public FileEntry getFtpEntryByUri(Uri uri) {
        return null;
    }

    public DirFragment getFtpServerFragment() {
        return null;
    }

    public InputStream getFtpInputStream(FtpServer ftpServer, Uri uri) {
        return null;
    }

    public void addServer(Fragment fragment) {
    }

    public FileEntry[] enumFolder(Uri uri) {
        return null;
    }

    public List<LocationInfo> getLocationInfo(Uri uri) {
        return null;
    }

    public FileEntry uploadFile(Uri uri, String str, InputStream inputStream) throws Exception {
        return null;
    }

    public DirFragment getFtpDirFragment() {
        return null;
    }

    // Uses the networking module's implementation when it is present, otherwise this no-op one
    private static FtpApi loadImpl() {
        try {
            // Reads the public static INST field reflectively. A missing class, a missing field or
            // a failed cast all fall into the catch below.
            return (FtpApi) Class.forName("com.fenlerel.networking.FtpImpl").getField("INST").get(null);
        } catch (Exception e) {
            e.printStackTrace();
            return new FtpApi();
        }
    }
}
