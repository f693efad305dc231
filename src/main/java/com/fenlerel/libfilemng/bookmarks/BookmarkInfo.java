/*
 * Serializable bookmark record holding a name, type, size, time and offline value, with the
 * location kept as a URI string and equality based on that string alone. Jackson reads and writes
 * the fields directly and ignores getters, so getUri never appears in the JSON.
 */
package com.fenlerel.libfilemng.bookmarks;

import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class BookmarkInfo implements Serializable
{
    /**
     * Parsed form of uri; both Java serialization and Jackson skip it, and getUri rebuilds it
     * lazily.
     */
    @JsonIgnore
    private transient Uri realUri;
    public final String name;
    public final String extension;
    public final boolean isShared;
    public final boolean isDirectory;
    public final long timestamp;
    public final long size;
    public final int isAvailableOffline;
    private String uri;

    /**
     * Leaves every final field at its default and uri null. A deserializer must fill uri before
     * getUri, equals or hashCode is used.
     */
    @Deprecated
    public BookmarkInfo()
    {
        name = null;
        extension = null;
        isDirectory = false;
        timestamp = 0;
        size = 0;
        isShared = false;
        isAvailableOffline = 0;
    }

    public BookmarkInfo(String name, String uri, String extension,
                        boolean isDirectory, long timestamp, long size, boolean isShared, int isAvailableOffline, int size_good)
    {
        this.name = name;
        this.uri = uri;
        this.extension = extension;
        this.isDirectory = isDirectory;
        this.timestamp = timestamp;
        this.size = size;
        this.isShared = isShared;
        this.isAvailableOffline = isAvailableOffline;
    }

    /**
     * Parses on the first call and caches the result, so later calls return the same Uri object.
     */
    public Uri getUri()
    {
        if(realUri == null)
            realUri = Uri.parse(uri);
        return realUri;
    }

    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof BookmarkInfo))
            return false;
        BookmarkInfo bi = (BookmarkInfo) o;
        return bi.uri.equals(uri);
    }

    @Override
    public int hashCode()
    {
        return uri.hashCode();
    }
}
