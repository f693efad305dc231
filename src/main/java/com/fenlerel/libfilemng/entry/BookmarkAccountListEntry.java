/*
 * Bookmark entry built from stored fields (URI, name, extension, flags, time, size) rather than a
 * live file, so most getters return the saved values. Its description is the first segment of the
 * location path, cached after first use. Write support depends on the URI scheme and the platform
 * version.
 */
package com.fenlerel.libfilemng.entry;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.backup.FileOps;
import app.favorites.BookmarkManager;
import app.accounts.files.FileEntry;
import app.drm.DrmUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class BookmarkAccountListEntry extends BaseLockableEntry
{
    private Uri _uri;
    private String _name;
    private boolean _isDir;
    private long _timestamp;
    private long _size;
    private String _ext;
    private FileEntry _entry;

    public BookmarkAccountListEntry(Uri uri, String name, String ext, int iconRes, boolean isDir, long timestamp, long size, boolean shared)
    {
        _uri = uri;
        _name = name;
        if (iconRes > 0)
            setIconResId(iconRes);
        _isDir = isDir;
        _timestamp = timestamp;
        _size = size;
        isShared = shared;
        // Lowercased with a fixed English locale, so the tag doesn't change under locale rules
        // such as the Turkish dotted I. An empty or null ext leaves _ext null.
        if (!TextUtils.isEmpty(ext))
            _ext = ext.toLowerCase(Locale.ENGLISH);
    }

    @Override
    public boolean isRoot()
    {
        return _isDir;
    }

    @Override
    public boolean isSelected()
    {
        return false;
    }

    /**
     * Account URIs ask accountBridge. Otherwise, only a content URI on Android 11 or later whose
     * authority DrmUtils.isAndroidPackage accepts is read-only.
     */
    @Override
    public boolean isWritable()
    {
        if ("account".equals(_uri.getScheme()))
        {
            return FileOps.accountBridge.writeSupported(_uri);
        }
        else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                || !"content".equals(_uri.getScheme())
                || !DrmUtils.isAndroidPackage(_uri.getAuthority()))
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPinned()
    {
        return false;
    }

    @Override
    public boolean isTrashed()
    {
        return true;
    }

    @Override
    public void loadEntry()
    {
        BookmarkManager.removeFavorite(_uri.toString(), true);
    }

    @Override
    public String getParentId()
    {
        return _name;
    }

    @Override
    public InputStream openContent() throws IOException
    {
        try
        {
            return FileOps.openInputStream3(_uri);
        } catch (IOException e)
        {
            // An IOException passes through unchanged and any other exception is wrapped, so
            // callers only handle IOException.
            throw e;
        } catch (Exception e)
        {
            throw new IOException(e);
        }
    }

    private String desc;

    @Override
    public CharSequence getDescription()
    {
        if (desc == null)
        {
            String locationString = getLocationString();
            int pos = locationString.indexOf('/');
            // pos > 0 keeps strings with no slash or a leading slash whole: "Internal/Docs" gives
            // "Internal", and "/x" stays "/x". The result is cached and never recomputed.
            if (pos > 0)
                desc = locationString.substring(0, pos);
            else
                desc = locationString;
        }
        return desc;
    }

    @Override
    public long getTimestamp()
    {
        return _timestamp;
    }

    @Override
    public Uri getUri()
    {
        return _uri;
    }

    @Override
    public String getTag2()
    {
        return (_ext != null) ? _ext : super.getTag2();
    }

    @Override
    public long getLastUsedTime()
    {
        return _size;
    }

}
