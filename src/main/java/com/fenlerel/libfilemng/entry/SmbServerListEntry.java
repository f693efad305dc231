/*
 * Represents one SMB server as a root list entry. The constructor builds an smb file wrapper from
 * the server's IP, or from its host when no IP is set. Later calls derive the key, parent id,
 * description and URI from that wrapper and the server record. The description and URI are
 * computed on first use and cached in fields, and the URI gets the server's user and password
 * unless the server is a guest. Loading the entry removes the server from the server database and
 * persists the remaining list.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;
import android.text.TextUtils;

import com.fenlerel.filemano.R;
import com.fenlerel.jcifs.smb.SmbException;
import com.fenlerel.libfilemng.SmbServer;

import e.k.m0.smb.SmbFileWrapper;
import app.backup.FileManagerUtils;
import app.files.misc.ServerDatabase;
import app.accounts.files.FileEntry;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;

public class SmbServerListEntry extends BaseEntry {

    private SmbServer _server = null;
    private SmbFileWrapper _file;
    private String _entryName;
    private String _descr;
    private Uri _uri;
    private boolean _isAdded;

    public SmbServerListEntry(SmbServer server, boolean added) {
        _server = server;
        _entryName = server.displayName;
        // The added flag picks the icon: added servers get the network icon, others the
        // local-network icon.
        setIconResId(added ? R.drawable.ic_network : R.drawable.ic_local_network);
        _isAdded = added;
        // A null, empty or whitespace-only display name falls back to the host.
        if ( _entryName == null || _entryName.trim().equals("") )
            _entryName = _server.host;
        try {
            String serverPath = server.getIp();
            if (TextUtils.isEmpty(serverPath))
                serverPath = server.host;
            // The IP or host becomes the encoded authority of the shared smb base URI, e.g. a host
            // "nas" gives the smb base with authority "nas".
            Uri uri = FileEntry.smbUri.buildUpon().encodedAuthority(serverPath).build();
            _file = new SmbFileWrapper(uri);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SmbException e) {
            e.printStackTrace();
        }
    }

    public SmbServer getServer() {
        return _server;
    }

    public boolean isAdded() { return _isAdded; }
    @Override
    public boolean isTrashed() {
        // Reports the same flag as isAdded.
        return _isAdded;
    }

    public boolean isReadOnly() {
        return false;
    }
    public boolean shouldMakeIconWhite() {
        return true;
    }
    @Override
    public boolean isRoot() {
        return true;
    }
    @Override
    public InputStream openContent() throws FileNotFoundException {
        return null;
    }

    @Override
    public void loadEntry() {
        ServerDatabase.instance.deleteServer(_server);
        ServerDatabase.instance.persistServers();
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public String getParentId() {
        // The wrapper's name is used as-is, except that a directory name ending in "/" loses that
        // slash, e.g. "share/" becomes "share". If the directory check throws, the name is
        // returned unchanged.
        String parentId = _file.getName();
        try {
            if (_file.isDirectory() && parentId.endsWith("/"))
                parentId = parentId.substring(0, parentId.length() - 1);
        } catch (SmbException e) {
            e.printStackTrace();
        }
        return parentId;
    }

    @Override
    public String getDisplayName2() {
        return _entryName;
    }

    @Override
    public String getFileKey() {
        return (_file != null) ? _file.getPath() : Uri.EMPTY.toString();
    }

    @Override
    public CharSequence getDescription() {
        // The IP is preferred over the host. When there is no server the description is an empty
        // string.
        if (_descr == null) {
            if (_server != null) {
                if (!TextUtils.isEmpty(_server.getIp()))
                    _descr = _server.getIp();
                else
                    _descr = _server.host;
            } else
                _descr = "";
        }
        return _descr;
    }

    @Override
    public Uri getUri() {
        // Built once from the file key and reused on later calls.
        if (_uri == null) {
            _uri = Uri.parse(getFileKey());
            // Guest servers keep a URI without credentials.
            if (!_server.guest) {
                _uri = FileManagerUtils.withUserInfo(_server.user, _server.pass, _uri);
            }
        }
        return _uri;
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
