/*
 * Implements WebDAV operations for the file manager through one shared instance, using the Sardine
 * client. When no WebDavServer is passed, each call finds one for the URI in ServerStore. It then
 * starts a Sardine session with that server's user and password, or with none for guest servers.
 * getExtUri turns the app URI into an http or https URL before each request. The private getEntry
 * turns listed resources into WebDavEntry objects and drops those that EntryFilter rejects.
 */
package com.fenlerel.networking;

import android.net.Uri;
import androidx.fragment.app.Fragment;

import com.github.sardine.DavResource;
import com.github.sardine.Sardine;
import com.github.sardine.SardineFactory;
import com.fenlerel.libfilemng.NetworkServer;
import com.fenlerel.libfilemng.WebDavServer;
import com.fenlerel.libfilemng.entry.WebDavEntry;
import com.fenlerel.libfilemng.fragment.DirFragment;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.WebDavBridge;
import com.fenlerel.libfilemng.fragment.dialog.WebDavServerDialog;
import com.fenlerel.libfilemng.fragment.webdav.WebDavDirFragment;
import com.fenlerel.libfilemng.fragment.webdav.WebDavServerFragment;
import com.fenlerel.libfilemng.servers.EntryFilter;
import com.fenlerel.libfilemng.servers.ServerStore;
import com.fenlerel.office.filesList.IListEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WebDavImpl extends WebDavBridge {
    public static final WebDavImpl INST = new WebDavImpl();

    private WebDavImpl() {
    }

    /**
     * Returns null when EntryFilter rejects the resource. When jailedUri is null, the entry URI
     * keeps uri's scheme, authority and query but takes its path from the resource's href, so it
     * stays in app form rather than the http form sent to the server. The content type
     * "httpd/unix-directory" marks a folder, and the filter is told which kind it checks.
     */
    private static WebDavEntry getEntry(Uri uri, Uri jailedUri, DavResource res) {
        if (jailedUri == null)
            jailedUri = uri.buildUpon().path(res.href.getPath()).build();
        final boolean dir = res.contentType.equals("httpd/unix-directory");
        if ((dir) ? !EntryFilter.accept(res.a(), true)
                : !EntryFilter.accept(res.a(), false))
            return null;

        return new WebDavEntry(jailedUri, dir, res.d, res.b);
    }

    @Override
    public void addServer(Fragment fragment) {
        WebDavServerDialog.newInstance((Serializable) null).showOn(fragment);
    }

    @Override
    public IListEntry createFolder(Uri parentDir, String folderName, WebDavServer server) {
        WebDavEntry entry = null;
        try {
            if (server == null)
                server = (WebDavServer) ServerStore.getInstance().findServer(parentDir);
            Uri base = getExtUri(parentDir, server);
            base = base.buildUpon().appendPath(folderName).build();
            Sardine sardine;
            if(!server.guest) {
                sardine = SardineFactory.begin(server.user, server.pass);
            }
            else {
                sardine = SardineFactory.begin(null, null);
            }
            sardine.createDirectory(base.toString());
            List<DavResource> res = sardine.list(base.toString());
            // As in enumFolder, the first resource of a listing is the listed folder itself, here
            // the one just created.
            entry = getEntry(parentDir, null, res.get(0));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return entry;
    }

    @Override
    public void delete(Uri path, WebDavServer server) {
        if (server == null)
            server = (WebDavServer) ServerStore.getInstance().findServer(path);
        Sardine sardine;
        if(!server.guest) {
            sardine = SardineFactory.begin(server.user, server.pass);
        }
        else {
            sardine = SardineFactory.begin(null, null);
        }
        path = getExtUri(path, server);
        sardine.delete(path.toString());
    }

    @Override
    public List<IListEntry> enumFolder(Uri uri, WebDavServer server) throws IOException {
        if (server == null)
            server = (WebDavServer) ServerStore.getInstance().findServer(uri);

        Uri base = getExtUri(uri, server);
        Sardine sardine;
        if(!server.guest) {
            sardine = SardineFactory.begin(server.user, server.pass);
        }
        else {
            sardine = SardineFactory.begin(null, null);
        }
        List<DavResource> resources = sardine.list(base.toString());

        ArrayList<IListEntry> list = new ArrayList<IListEntry>(resources.size());
        Iterator<DavResource> iter = resources.iterator();
        if (iter.hasNext())
            iter.next(); // ignore current directory (first entry).
        for (; iter.hasNext(); ) {
            DavResource res = iter.next();
            WebDavEntry dirEntry = getEntry(uri, null, res);
            if (dirEntry != null) {
                list.add(dirEntry);
            }
        }

        return list;
    }

    @Override
    public IListEntry getEntry(Uri uri) {
        WebDavEntry entry = null;
        try {
            WebDavServer server = (WebDavServer) ServerStore.getInstance().findServer(uri);

            Uri base = getExtUri(uri, server);
            Sardine sardine;
            if(!server.guest) {
                sardine = SardineFactory.begin(server.user, server.pass);
            }
            else {
                sardine = SardineFactory.begin(null, null);
            }
            List<DavResource> resources = sardine.list(base.toString(), 0);

            if (resources.size() == 0) {
                return null;
            } else if (resources.size() > 1) {
                throw new RuntimeException();
            }

            DavResource res = resources.get(0);

            entry = getEntry(null, uri, res);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return entry;
    }

    @Override
    public Uri getExtUri(Uri uri, WebDavServer server) {
        if (server == null)
            server = (WebDavServer) ServerStore.getInstance().findServer(uri);
        return ServerStore.stripServerParams(uri)
                .buildUpon().scheme(server.getType() == NetworkServer.Type.WEBDAV_PLAIN ? "http" : "https")
                .build();
    }

    @Override
    public DirFragment getFragment() {
        return new WebDavDirFragment();
    }

    @Override
    public List<LocationInfo> getLocationInfo(Uri uri) {
        List<LocationInfo> ret = new ArrayList<LocationInfo>();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme());
        builder.query(uri.getQuery());
        builder.authority(uri.getAuthority());
        ret.add(new LocationInfo(uri.getAuthority(), builder.build()));

        for (String s : uri.getPathSegments()) {
            builder = builder.appendPath(s);
            ret.add(new LocationInfo(s, builder.build()));
        }

        return ret;
    }

    @Override
    public DirFragment getServerFragment() {
        return new WebDavServerFragment();
    }

    @Override
    public InputStream openFile(Uri path) {
        WebDavServer server = (WebDavServer) ServerStore.getInstance().findServer(path);
        Sardine sardine;
        if(!server.guest) {
            sardine = SardineFactory.begin(server.user, server.pass);
        }
        else {
            sardine = SardineFactory.begin(null, null);
        }
        path = getExtUri(path, server);
        return sardine.get(path.toString());
    }
}
