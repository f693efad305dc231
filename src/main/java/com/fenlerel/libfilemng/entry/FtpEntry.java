/*
 * Represents either a saved FTP server, shown as a root folder, or one remote file or folder,
 * wrapping an Apache Commons Net FTPFile plus the parent path in _path. There are three ways to
 * build one: from a server record, which makes a synthetic directory FTPFile named with the
 * server's ftp URI; from a listed FTPFile; or from a URI string. The URI path looks up the server
 * in ServerDatabase, obtains an FTPClient and file info from FtpImpl, and splits the URI into a
 * parent path and a name. getFullPath joins _path and the name, and loadEntry, loadThumbnail,
 * openContent and getFileKey all build their target from it. Recursive delete and rename send raw
 * FTP commands through _ftpClient, so that client must be set by the URI constructor or by
 * setFtpClient first.
 */
package com.fenlerel.libfilemng.entry;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.FtpServer;
import com.fenlerel.networking.FtpImpl;
import com.fenlerel.office.exceptions.AccessDeniedException;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.accounts.files.FileEntry;
import app.core2.BaseApplication;
import app.files.misc.ServerDatabase;
import app.helpers.AppHelpers;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FtpEntry extends BaseLockableEntry {
    private FtpServer _server;
    private Uri _uri;
    private String _path;
    private FTPFile _file;
    private boolean _isServer = false;
    private boolean _isDirectory = false;
    private boolean _canWrite;

    private long _size;
    private long _lastModified;

    private FTPClient _ftpClient;

    public FtpEntry(FtpServer server, int iconResId) {
        FTPFile file = new FTPFile();
        // The name is a full ftp URI with the server host as authority, so getFullPath later
        // returns it unchanged because it starts with FileEntry.ftpUri.
        file.setName(FileEntry.ftpUri.buildUpon().authority(server.host).build().toString());
        file.setTimestamp(Calendar.getInstance());
        file.setType(FTPFile.DIRECTORY_TYPE);
        setFile(file);
        _server = server;
        setIconResId(iconResId);
        _isServer = true;
        // setFile above already set _isDirectory from DIRECTORY_TYPE, so this check is true and a
        // generic unknown icon becomes a folder icon.
        if (_isDirectory && iconResId == R.drawable.ic_mime_unknown)
            setIconResId(R.drawable.ic_folder);
    }

    public FtpServer getServer() {
        return this._server;
    }

    public FtpEntry(FTPFile file) {
        setFile(file);
    }

    @Override
    public boolean isRoot() {
        // True for every directory, including server entries.
        return _isDirectory;
    }

    public void setServer(FtpServer server) {
        this._server = server;
    }

    /**
     * A null file is ignored and the earlier state is kept. Size is read only for files, so a
     * directory keeps its previous _size, which is 0 on a new entry. A missing timestamp falls
     * back to the current time.
     */
    public final void setFile(FTPFile file) {
        if (file == null)
            return;

        this._file = file;

        _isDirectory = file.isDirectory();

        if (!_isDirectory)
            _size = file.getSize();

        _lastModified = (file.getTimestamp() != null) ? file.getTimestamp().getTimeInMillis() : System.currentTimeMillis();
        _canWrite = true;
    }

    public void setFtpClient(FTPClient ftpClient) {
        _ftpClient = ftpClient;
    }

    public void setPath(String path) {
        _path = path;
    }

    /**
     * A failed server lookup is printed and leaves server null. Even then, file info is still
     * requested from FtpImpl with a null server.
     */
    public FtpEntry(String uri) {
        this._uri = Uri.parse(uri);
        FtpServer server = null;

        ServerDatabase savedServers = ServerDatabase.instance;
        try {
            server = (FtpServer) savedServers.findServerByUri(_uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (server != null) {
            _server = server;

            try {
                // uri is replaced with the form without server parameters, so the name and _path
                // below come from the plain URI. If stripping throws, the original string stays.
                uri = ServerDatabase.stripServerParams(_uri).toString();

                // The client is requested with the full _uri, still carrying the server
                // parameters.
                _ftpClient = FtpImpl.INST.getFtpClient(_uri, server);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Uri filteredUri = Uri.parse(uri);
        String fullName = filteredUri.getLastPathSegment();

        FTPFile fileInfo = FtpImpl.INST.getFtpFileInfo(server, filteredUri, null);

        // When no info comes back, a plain file with the URI's last segment as name and the
        // current time stands in.
        if (fileInfo == null) {
            fileInfo = new FTPFile();
            fileInfo.setName(fullName);
            fileInfo.setTimestamp(Calendar.getInstance());
            fileInfo.setType(FTPFile.FILE_TYPE);
        }

        String encodedPath = filteredUri.getEncodedPath();
        int nameEnd = encodedPath.endsWith("/") ? encodedPath.length() - 1 : encodedPath.length();
        int nameLength = fullName != null ? nameEnd - (encodedPath.lastIndexOf('/', nameEnd - 1) + 1) : 0;
        _path = uri.substring(0, uri.length() - (nameLength + 1));
        setFile(fileInfo);

        // An empty path means the URI names only a host, so the entry is treated as a server root.
        // If it is still unnamed, it is named with the ftp URI of the server host, or of the URI
        // host when no server was found.
        if (filteredUri.getPath().isEmpty()) {
            //it's a root server
            _isServer = true;
            _isDirectory = true;

            if (fileInfo.getName() == null)
                fileInfo.setName(FileEntry.ftpUri.buildUpon().authority(server != null ? server.host : filteredUri.getHost()).build().toString());
        }
    }

    @Override
    public boolean isWritable() {
        // Server entries always report writable, whatever _canWrite holds.
        return _isServer ? true: _canWrite;
    }

    @Override
    public boolean isTrashed() {
        return !_isServer;
    }

    @Override
    public void loadEntry() throws IOException {
        // For a server entry this removes the saved server record and persists the list. Otherwise
        // it deletes on the remote side: folders are walked through _ftpClient, and files go
        // through FtpImpl.
        if (_isServer) {
            ServerDatabase savedServers = ServerDatabase.instance;
            savedServers.deleteServer(_server);
            savedServers.persistServers();
        } else {
            try {
                boolean isDirectory = _file.isDirectory();
                if (isDirectory) {
                    Uri filteredUri = Uri.parse(getFullPath());
                    // The second argument is empty, so the starting folder is the URI path itself.
                    deleteRecursive(filteredUri.getPath(), "");
                } else
                    FtpImpl.INST.deleteFile(_server, Uri.parse(getFullPath()), isDirectory);
            } catch (Exception e) {
                // Runtime exceptions propagate as they are. Checked ones from the delete become an
                // IOException.
                if (e instanceof RuntimeException)
                    throw ((RuntimeException) e);
                throw new IOException(e);
            }
        }
    }

    /**
     * Recursively delete files and folders
     *
     * @param name path of folder
     * @param newPath name of current file or folder
     *
     * @throws Exception
     */

    public final void deleteRecursive(String name, String newPath) throws Exception {
        // The folder to list is name alone at the top level, or name/newPath below it. For
        // example, "/docs" and "img" give "/docs/img".
        String filteredPath;
        if (!newPath.equals(""))
            filteredPath = AppHelpers.concatThreeStrings(name, "/", newPath);
        else
            filteredPath = name;

        FTPFile[] filesList = _ftpClient.listFiles(filteredPath);
        if (filesList != null && filesList.length > 0) {
            for (FTPFile file : filesList) {
                String currentFileName = file.getName();
                // Skipping these entries keeps the walk from looping back into the same folder or
                // its parent.
                if (currentFileName.equals(".") || currentFileName.equals(".."))
                    continue;

                // This is the full path sent with DELE. For example, "/docs", "img" and "a.png"
                // give "/docs/img/a.png", and at the top level the result is "/docs/a.png".
                String entry =  name + "/" + newPath + "/" + currentFileName;
                if (newPath.equals(""))
                    entry = AppHelpers.concatThreeStrings(name, "/", currentFileName);

                // A subfolder recurses with the current folder path as the new base, so the path
                // grows one level per call.
                if (file.isDirectory())
                    deleteRecursive(filteredPath, currentFileName);
                else {
                    // The first failed DELE aborts the whole walk with AccessDeniedException.
                    // Files deleted before it stay deleted.
                    boolean success = CommonUtils.isPositiveCompletion(_ftpClient.sendCommand("DELE", entry));
                    if (!success)
                        throw new AccessDeniedException(entry);
                }
            }
        }

        // RMD runs only after the contents are gone, and it also runs when the listing was empty
        // or null.
        boolean removed = CommonUtils.isPositiveCompletion(_ftpClient.sendCommand("RMD", filteredPath));
        if (!removed)
            throw new AccessDeniedException(filteredPath);
    }

    @Override
    public Bitmap loadThumbnail(int width, int height) {
        // The image is decoded in two passes: the first reads only the bounds, then a fresh stream
        // is opened because the first one was consumed. Any error is printed and null is returned.
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        InputStream is;
        Bitmap bitmap = null;
        Uri filteredUri = Uri.parse(getFullPath());
        try {
            FtpImpl ftpImpl = FtpImpl.INST;
            is = ftpImpl.getFtpInputStream(_server, filteredUri);
            if (is != null) {
                BitmapFactory.decodeStream(is, null, bitmapOptions);
                is.close();

                // Nothing is decoded when the bounds could not be read, for example for a file
                // that is not an image.
                if (bitmapOptions.outWidth > 0 && bitmapOptions.outHeight > 0) {
                    bitmapOptions.inSampleSize = FileListEntry.calculateInSampleSize(width, height, bitmapOptions.outWidth, bitmapOptions.outHeight);
                    bitmapOptions.inJustDecodeBounds = false;

                    is = ftpImpl.getFtpInputStream(_server, filteredUri);
                    if (is != null) {
                        bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
                        is.close();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public String getParentId() {
        // A server entry with a non-empty display name shows that name. Every other entry shows
        // the FTPFile name.
        if (_isServer && _server != null && !TextUtils.isEmpty(_server.displayName)) {
            return _server.displayName;
        }
        return _file.getName();
    }

    @Override
    public boolean isOfflineAvailable() {
        return _isServer;
    }

    @Override
    public String getFileKey() {
        // A cached URI that has both scheme and authority is returned as is. Otherwise one is
        // rebuilt from the full path, with server parameters added, and kept in _uri.
        if (_uri != null && _uri.getScheme() != null && _uri.getAuthority() != null)
            return _uri.toString();

        String uri = null;
        _uri = Uri.parse(getFullPath());
        try {
            // Without a server the method returns null, although _uri still holds the bare parsed
            // path.
            if (_server != null) {
                _uri = ServerDatabase.addServerParams(_uri, _server);
                uri = _uri.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    @Override
    public InputStream openContent() throws FileNotFoundException {
        // Directories have no content and give null.
        return _isDirectory ? null : FtpImpl.INST.getFtpInputStream(_server, Uri.parse(getFullPath()));
    }

    /**
     * Names that are already full ftp URIs, as on server entries, are returned directly. Otherwise
     * the result is _path + "/" + name, or the bare name when _path is null.
     */
    public final String getFullPath() {
        if (_file.getName() != null && _file.getName().startsWith(FileEntry.ftpUri.toString()))
            return _file.getName();

        String fullName = _file.getName();
        if (_path != null)
            fullName = _path + "/" + _file.getName();
        return fullName;
    }

    @Override
    public CharSequence getDescription() {
        // A server entry is described by its user name, or by the anonymous label when none is
        // set. It gets an empty string when no server record is attached.
        if (_isServer) {
            if (_server != null) {
                if (!TextUtils.isEmpty(_server.user))
                    return _server.user;
                else
                    return BaseApplication.get().getString(R.string.ftp_server_anon);
            }
            return "";
        } else
            return super.getDescription();
    }

    @Override
    public long getTimestamp() {
        return _lastModified;
    }

    @Override
    public Uri getUri() {
        // The call is made for its side effect: getFileKey fills _uri when the cached value lacks
        // a scheme or authority.
        getFileKey();

        if (_uri == null)
            _uri = Uri.parse(getFileKey());

        return _uri;
    }

    @Override
    public boolean isFavorite() {
        return getIcon() == R.drawable.ic_mime_image;
    }

    @Override
    public int getPriority() {
        if (_isServer) {
            return R.drawable.ic_ftp;
        } else {
            return getIcon();
        }
    }

    @Override
    public boolean isSideBarHeader() {
        return _isServer;
    }

    @Override
    public void applyRename(String newName) throws Exception {
        // isSelected is false for server entries and for read-only entries.
        Debug.check(isSelected());

        // Files keep their extension. For example, renaming "report.pdf" to "notes" sends
        // "notes.pdf". Directories take the new name exactly as given.
        if (!_isDirectory) {
            final String zip = AppHelpers.newBuilder(".").append(getExtension()).toString();
            if (!newName.endsWith(zip)) {
                newName = AppHelpers.concatStrings(newName, zip);
            }
        }

        //check if not same name
        if (getParentId().equals(newName))
            return;

        try {
            // RNFR must get an intermediate (3xx) reply before RNTO is sent. Both commands use the
            // bare name from getParentId, not the full path.
            boolean renamed = CommonUtils.isPositiveIntermediate(_ftpClient.sendCommand("RNFR", getParentId()));
            if (renamed)
                renamed = CommonUtils.isPositiveCompletion(_ftpClient.sendCommand("RNTO", newName));

            if (renamed) {
                // The FTPFile is refreshed from an MLST reply. If that returns null, the old
                // FTPFile and its old name stay in place.
                FTPFile newFile = _ftpClient.mlistFile(newName);
                if (newFile != null)
                    this._file = newFile;

                // Clearing _uri makes the next getUri rebuild it from the new name.
                _uri = null;
                _lastModified = (_file.getTimestamp() != null) ? _file.getTimestamp().getTimeInMillis() : System.currentTimeMillis();
            } else
                throw new AccessDeniedException(getParentId());

        } catch (Exception e) {
            e.printStackTrace();
            // The error is printed and then rethrown, so callers still see the failure.
            throw e;
        }
    }

    @Override
    public boolean isSelected() {
        // True only for non-server entries whose _canWrite is set.
        return !_isServer && _canWrite;
    }

    @Override
    public boolean isSmbRoot() {
        return _isServer;
    }

    @Override
    public long getLastUsedTime() {
        // Returns the size recorded by setFile, which stays 0 for entries built from a directory
        // FTPFile.
        return _size;
    }
}
