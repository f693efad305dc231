/*
 * Read-only root entry for a directory inside a zip archive, built from the archive's URI and the
 * directory node. Its name and timestamp come from the node, and the timestamp is read only after
 * the node is loaded. getUri builds a zip-scheme URI from the archive location, its password and
 * the directory path.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;

import app.zip.crypto.ZipEntryNode;
import app.uri.ZipUris;

import java.io.IOException;
import java.io.InputStream;

public class ZipDirEntry extends BaseEntry
{
    private ZipEntryNode _dir;
    /**
     * Archive URI, which also carries the archive password read back by ZipUris.
     */
    private Uri _zipFileUri;

    public ZipDirEntry(Uri zipFile, ZipEntryNode dir)
    {
        _zipFileUri = zipFile;
        _dir = dir;
    }

    @Override
    public boolean isRoot()
    {
        return true;
    }

    @Override
    public InputStream openContent() throws IOException
    {
        return null;
    }

    @Override
    public boolean isTrashed()
    {
        return false;
    }

    public boolean isReadOnly()
    {
        return true;
    }

    @Override
    public void loadEntry() {
    }

    @Override
    public String getParentId() {
        return _dir.name;
    }

    @Override
    public long getTimestamp() {
        // The node is loaded before its time is read, so the returned time reflects the loaded
        // node.
        _dir.load();
        return _dir.time;
    }

    @Override
    public Uri getUri() {
        // The archive location and password from the stored URI go into a new zip-scheme URI
        // together with the directory path, with no entry password.
        String zipUri = ZipUris.getArchiveUri(_zipFileUri);
        String pwd = ZipUris.getPassword(_zipFileUri);
        String dir = _dir.getPath();

        Uri.Builder uri = new Uri.Builder();
        uri.scheme("zip");
        ZipUris.appendEntry(uri, zipUri, pwd, dir, null);
        return uri.build();
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
