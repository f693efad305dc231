/*
 * Wraps one file entry of an opened zip archive together with the archive's URI. The constructor
 * rejects names that need a different encoding. buildEntryUri and getUri turn the archive URI, its
 * password and the entry name into a provider URI or an entry URI. Encrypted entries can be read
 * only through openStream with a password, because openContent refuses them.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;

import com.fenlerel.archive.zip.ZipProvider;
import com.fenlerel.office.exceptions.PasswordInvalidException;
import com.fenlerel.office.filesList.NeedZipEncodingException;

import app.files.Locations;
import app.uri.ZipUris;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

import app.archive.zip.ZipFile;

import org.apache.commons.compress.archivers.zip.UnicodePathExtraField;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

/**
 * Read-only file inside a zip archive that cannot be removed. Content is opened through the
 * archive object ZipFile.
 */
public class ZipFileEntry extends BaseEntry
{
    /**
     * Archive URI, also holding the archive password that ZipUris reads back.
     */
    private Uri _zipUri;
    private ZipFile _zip;
    private ZipArchiveEntry _entry;

    public ZipFileEntry(ZipFile zip, ZipArchiveEntry entry, Uri zipUri) throws NeedZipEncodingException {
        _zip = zip;
        _entry = entry;
        _zipUri = zipUri;

        // A second path segment in zipUri counts as one of these three conditions. When none holds
        // and ZipFile.needsEncoding returns true for the raw name, construction throws NeedZipEncodingException.
        boolean needChangeEncoding = entry.getGeneralPurposeBit().usesUTF8ForNames()
                || entry.getExtraField(UnicodePathExtraField.UPATH_ID) != null
                || Locations.getPathSegment(zipUri, 1) != null;

        if (!needChangeEncoding && ZipFile.needsEncoding(_entry.getRawName())) {
            throw new NeedZipEncodingException();
        }
    }

    public ZipArchiveEntry getEntry()
    {
        return _entry;
    }

    public InputStream openStream(String password) throws ZipException, IOException
    {
        // The password is passed straight to the archive. openContent uses this same call with a
        // null password.
        return _zip.getInputStream(_entry, password);
    }
    
    public Uri buildEntryUri(String password) throws Exception
    {
        // A non-null password is checked by opening and closing the entry stream, so a wrong
        // password throws before any URI is built.
        if (password != null)
            _zip.getInputStream(_entry, password).close();

        String uri = ZipUris.getArchiveUri(_zipUri);
        String passwd = ZipUris.getPassword(_zipUri);
        String name = _entry.getName();
        
        // The URI is built on the zip content provider's base URI and carries both the archive
        // password and the entry password.
        Uri.Builder b = ZipProvider.CONTENT_URI.buildUpon();
        ZipUris.appendEntry(b, uri, passwd, name, password);
        
        return b.build();
    }
    
    public String getZipName()
    {
        return _zip.archiveName;
    }

    @Override
    public boolean isRoot()
    {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    public boolean isReadOnly()
    {
        return true;
    }

    @Override
    public boolean isTrashed()
    {
        return false;
    }

    @Override
    public void loadEntry() {
    }

    public boolean isEncrypted() {
        return _entry.getGeneralPurposeBit().usesEncryption();
    }

    @Override
    public String getParentId() {
        String name = _entry.getName();
        // Keeps only the part after the last "/", e.g. "docs/a/readme.txt" gives "readme.txt".
        // Names without "/" are returned unchanged.
        int idx = name.lastIndexOf('/'); // strip path
        if (idx != -1)
            name = name.substring(idx + 1);
        return name;
    }

    @Override
    public InputStream openContent() throws IOException {
        // If the entry is encrypted, opening without a password throws
        // PasswordInvalidException instead of being attempted.
        if (_entry.getGeneralPurposeBit().usesEncryption())
            throw new PasswordInvalidException();
        return _zip.getInputStream(_entry, null);
    }

    @Override
    public long getTimestamp() {
        // ZipArchiveEntry reports the modification time in milliseconds since the epoch.
        return _entry.getTime();
    }

    @Override
    public Uri getUri() {
        // Unlike buildEntryUri, no entry password is included and the stream is never opened.
        return ZipUris.makeEntryUri(ZipUris.getArchiveUri(_zipUri),ZipUris.getPassword(_zipUri),_entry.getName(), null);
    }

    @Override
    public long getLastUsedTime()
    {
        // Returns the entry's size as reported by ZipArchiveEntry, which is -1 when the size is
        // unknown.
        return _entry.getSize();
    }
}
