/*
 * Holds one recent item for Jackson and Java serialization. Jackson reads and writes the fields
 * directly and skips getters, so extension and name are stored raw, and isShared appears as
 * "shared". Two instances are equal when their uri strings are equal, and hashCode follows the
 * uri, so sets and maps keep one item per uri.
 */
package com.fenlerel.libfilemng.fragment.recent;

import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.backup.FileOps;
import app.cloud.listing.CloudUris;
import app.about.util.MimeUtils;

import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class SimpleRecentInfo implements Serializable
{
    /**
     * Lets Jackson create an instance before filling its fields.
     */
    @SuppressWarnings("unused")
    public SimpleRecentInfo()
    {

    }

    private String name;
    private String extension;
    private String uri;
    private String mimeType;
    private long time;
    /**
     * -1 stays when a deserialized item carries no size.
     */
    private long size = -1;

    @JsonProperty("shared")
    private boolean isShared;

    private boolean isFolder;

    public SimpleRecentInfo(String name, String extension, String uri, long time, long size, boolean isShared, boolean isFolder, String mimeType)
    {
        this.name = name;
        this.extension = extension;
        this.uri = uri;
        this.time = time;
        this.size = size;
        this.isShared = isShared;
        this.isFolder = isFolder;
        this.mimeType = mimeType;
    }

    public void setIsFolder(boolean folder) {
        this.isFolder = folder;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public String getExtension()
    {
        // A missing extension is derived from a non-empty mimeType and cached in the field, so
        // later calls skip MimeUtils. If both are empty, the stored value is returned as it is.
        if(TextUtils.isEmpty(extension) && !TextUtils.isEmpty(mimeType))
            extension = MimeUtils.extensionFromMimeType(mimeType);
        return extension;
    }

    public void setExtension(String extension)
    {
        this.extension = extension;
    }

    public String getUri()
    {
        return uri;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public String getName()
    {
        // Only for cloud uris, a non-empty name ending in "/" goes through
        // CloudUris.stripTrailingSlash; the field keeps the slash. uri must be non-null for
        // Uri.parse.
        if(FileOps.isCloudUri(Uri.parse(uri))) {
            Uri rootUri = CloudUris.ROOT_URI;
            if (!TextUtils.isEmpty(name) && name.endsWith("/"))
                return CloudUris.stripTrailingSlash(name);
        }

        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public boolean isShared()
    {
        return isShared;
    }

    public void setShared(boolean shared)
    {
        isShared = shared;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof SimpleRecentInfo))
            return false;
        if (obj == this)
            return true;
        SimpleRecentInfo simpleRecentInfo = (SimpleRecentInfo) obj;
        // Only the uri is compared, and it must be non-null on this instance.
        return this.uri.equals(simpleRecentInfo.uri);
    }

    @Override
    public int hashCode()
    {
        return getUri().hashCode();
    }
}
