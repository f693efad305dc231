/*
 * Browses one folder on an FTP server and builds its breadcrumb trail. onCreate looks up the
 * FtpServer for the fragment's uri, then strips the server query parameters from the uri field.
 * The loader gets that plain uri and the server, and onDestroy also reads the plain uri. Folder
 * creation is handed to FtpCreateFolderTask on a BgThread. When the fragment showing the server
 * root is destroyed, FtpImpl is asked to close the client for that uri.
 */
package com.fenlerel.libfilemng.fragment.ftp;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.FtpServer;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.networking.FtpImpl;
import com.fenlerel.provider.EntryUriProvider;

import app.main.filemng.fragment.ftp.FtpCreateFolderTask;
import app.main.filemng.fragment.ftp.FtpDirLoader;
import app.ribbon.viewoptions.DirLoader;
import app.files.misc.ServerDatabase;
import app.accounts.files.FileEntry;
import app.errors.ErrorUtils;
import app.tasks.BgThread;

import java.util.ArrayList;
import java.util.List;

public class FtpDirFragment extends DirFragment
{
    /**
     * Stays null when the lookup in onCreate throws or finds nothing; createFolder then does
     * nothing.
     */
    public FtpServer ftpServer;
    public ServerDatabase serverManager;
    /**
     * After onCreate this holds the fragment's uri, without server parameters when a server was
     * found.
     */
    public Uri uri;

    public FtpDirFragment()
    {
    }

    @Override
    public List<LocationInfo> getLocations()
    {
        return buildPathInfos(getUri2(), ftpServer);
    }

    public static List<LocationInfo> buildPathInfos(Uri uri, FtpServer initialFs)
    {
        ArrayList<LocationInfo> result = new ArrayList<>();

        new Uri.Builder().scheme(uri.getScheme());

        final String host = uri.getHost();
        String baseUri_String = uri.getScheme() + "://" + uri.getHost();
        Uri baseUri = Uri.parse(baseUri_String);

        // With a known server, its parameters are added through ServerDatabase; if that throws,
        // the trace is printed and the bare scheme and host are kept.
        if (initialFs != null) {
            try {
                baseUri = ServerDatabase.addServerParams(baseUri, initialFs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // copy the server key and hash parameters from the given uri
            Uri.Builder b = baseUri.buildUpon();
            // The key parameter is appended as read, while the hash is appended only when it is
            // non-empty.
            b.appendQueryParameter("msserverkey69", uri.getQueryParameter("msserverkey69"));
            String value = uri.getQueryParameter("msserverhash69");
            if (Debug.check( !TextUtils.isEmpty(value))) {
                b.appendQueryParameter("msserverhash69", value);
            }
            baseUri = b.build();
        }
        // Segment uris grow from baseUri, so they carry whatever query parameters baseUri already
        // has.
        Uri.Builder pathBuilder = baseUri.buildUpon();

        result.add(new LocationInfo(host, baseUri));

        String path = uri.getEncodedPath();
        if (path.length() > 0) {
            // A leading slash gives an empty first element, and doubled slashes give empty ones;
            // the check below skips them.
            String folders[] = path.split("/");
            for (String name : folders) {
                if ((name != null) &&
                    (name.length() > 0)) {
                    // The uri keeps the segment encoded and adds a trailing slash, while the label
                    // is decoded.
                    pathBuilder.appendEncodedPath(name + "/");
                    Uri path_uri = pathBuilder.build();
                    name = Uri.decode(name);

                    if (initialFs != null) {
                        try {
                            // If this call throws, the segment uri keeps only the parameters
                            // inherited from baseUri.
                            path_uri = ServerDatabase.addServerParams(path_uri, initialFs);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    result.add(new LocationInfo(name, path_uri));
                }
            }
        }
        return result;
    }

    @Override
    public String resolveName(String name, String ext)
    {
        // The name and extension are ignored.
        return "FTP";
    }

    @Override
    public boolean isNameAvailable(@Nullable Uri parentUri, String name, @Nullable boolean[] outDuplicate)
    {
        // A name counts as available when findUriByName finds no entry with it; parentUri is not
        // used and outDuplicate is left untouched.
        Uri fe = findUriByName(name, null);
        return fe == null;
    }

    @Override
    public void inflateMenu(Menu menu)
    {
        super.inflateMenu(menu);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_refresh, false);
        updateNewFileMenu(menu, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        serverManager = ServerDatabase.instance;
        // The lookup uses the uri as received, parameters included. They are stripped only after a
        // server is found; on failure an error message is shown and the uri keeps them.
        uri = getUri2();

        try {
            ftpServer = (FtpServer) serverManager.findServerByUri(uri);
        } catch (Exception e) {
            ErrorUtils.showMessage(getLifecycleActivity(), getString(R.string.box_net_err_invalid_path) + " : " + uri);
        }

        if (ftpServer != null) {
            String serverHost = ftpServer.host;
            uri = ServerDatabase.stripServerParams(uri);
        }
    }

    @Override
    public void onDestroy()
    {
        // Closes the client only at the server root. An empty path or a one-character path such as
        // "/" qualifies, while "/pub" (length 4) leaves the client open.
        String path = uri.getPath();
        if (TextUtils.isEmpty(path) || path.length() == 1)
            FtpImpl.INST.closeFtpClient(uri);
        super.onDestroy();
    }

    //region Implement contract with parent

    @Override
    public void openEntryDefault(FileEntry e)
    {
        // Root entries use the base behavior; other entries are opened through the uri
        // EntryUriProvider builds from the entry's own uri.
        if (e.isRoot())
            super.openEntryDefault(e);
        else {
            Uri uri1 = e.getUri();
            Uri fullUri = EntryUriProvider.buildEntryUri(uri1);
            openEntry(fullUri, e, null);
        }
    }

    //endregion


    // region Implement contract with derived
    @Override
    public DirLoader createLoader()
    {
        // Uses the uri and server set in onCreate.
        return new FtpDirLoader(uri, ftpServer);
    }

    @Override
    public void applySingleEntryMenu(FileEntry entry, Menu menu)
    {
        super.applySingleEntryMenu(entry, menu);
        // Rename is hidden for single FTP entries.
        BasicDirFragment.setMenuItemVisible(menu, R.id.rename, false);
    }

    @Override
    public void createFolder(final String name)
        throws Exception
    {
        // Without a resolved server, nothing is created and no error is raised.
        if (ftpServer == null)
            return;
        
        // The uri is re-read and stripped here instead of taken from the field. The task runs on
        // its own thread, so this returns before the folder exists.
        Uri ftpUri = ServerDatabase.stripServerParams(getUri2());
        FtpCreateFolderTask createFolderTask = 
            new FtpCreateFolderTask(this, ftpUri, name);
        BgThread thread = new BgThread(createFolderTask);
        thread.start();
    }

    @Override public int getEmptyStringRes()
    {
        return R.string.empty_folder;
    }
    //endregion
}
