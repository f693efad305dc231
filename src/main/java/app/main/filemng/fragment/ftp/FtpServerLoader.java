/*
 * Lists the saved FTP and FTPS servers as the top level of the FTP view. loadData2 delegates to
 * listServers, which reads both server types from ServerDatabase and wraps each one in an FtpEntry
 * with the FTP icon.
 */
package app.main.filemng.fragment.ftp;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.FtpServer;
import com.fenlerel.libfilemng.NetworkServer;
import com.fenlerel.libfilemng.entry.FtpEntry;

import app.accounts.files.FileEntry;
import app.files.misc.ServerDatabase;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FtpServerLoader extends DirLoader {
    public static List<FileEntry> listServers() {
        ArrayList arrayList = new ArrayList();
        Iterator it = ServerDatabase.instance.getServersByType(NetworkServer.Type.FTP, NetworkServer.Type.FTPS).iterator();
        while (it.hasNext()) {
            // The cast requires getServersByType to return only FtpServer objects for these two
            // types.
            arrayList.add(new FtpEntry((FtpServer) it.next(), R.drawable.ic_ftp));
        }
        return arrayList;
    }

    @Override
    public LoadResult loadData2(DirState dirState) {
        return new LoadResult(listServers());
    }
}
