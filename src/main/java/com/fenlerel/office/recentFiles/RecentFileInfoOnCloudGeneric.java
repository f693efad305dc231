/*
 * Describes a recent or bookmarked cloud file for JSON storage: its name, uri string, mime type,
 * timestamp, size, and shared, favourite and directory flags, plus a source component. Objects are
 * built from a RecentFileInfoOnCloud, which is never a favourite or a directory, or from a
 * BookmarkInfo, which is always a favourite. Both paths derive the mime type and component from
 * the file extension. Most getters are @JsonIgnore, so only the annotated fields are serialised.
 * The parsed Uri is cached on demand and cleared by setUri. Equality uses the uri and the
 * favourite flag, while hashing uses the uri only.
 */
package com.fenlerel.office.recentFiles;

import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenlerel.libfilemng.bookmarks.BookmarkInfo;
import com.fenlerel.office.Component;

import app.cloud.listing.CloudUris;
import app.files.FileUtils2;
import app.about.util.MimeUtils;

import java.io.Serializable;

public class RecentFileInfoOnCloudGeneric implements Serializable {
    @JsonProperty("name")
    private String name;
    @JsonProperty("uri")
    private String uri;
    /**
     * Cache of the parsed uri, kept out of JSON so it is rebuilt after deserialisation.
     */
    @JsonIgnore
    private Uri realUri;
    @JsonProperty("mimetype")
    private String mimetype;
    @JsonProperty("timestamp")
    private long timestamp;
    @JsonProperty("filesize")
    private long filesize;
    @JsonProperty("isShared")
    private boolean isShared;
    @JsonProperty("isFavourite")
    private boolean isFavourite;
    @JsonProperty("from")
    private String from;
    @JsonProperty("isDirectory")
    private boolean isDirectory;

    /**
     * No-argument constructor that Jackson uses to create instances before filling the annotated
     * fields.
     */
    public RecentFileInfoOnCloudGeneric() {
    }

    public RecentFileInfoOnCloudGeneric(String name, String uri, String mimetype, long timestamp, long filesize, boolean isShared, boolean isFavourite, String from, boolean isDirectory) {
        this.name = name;
        this.uri = uri;
        this.mimetype = mimetype;
        this.timestamp = timestamp;
        this.filesize = filesize;
        this.isShared = isShared;
        this.isFavourite = isFavourite;
        this.from = from;
        this.isDirectory = isDirectory;
    }

    public RecentFileInfoOnCloudGeneric(RecentFileInfoOnCloud rfic) {
        // Recent entries are always stored as non-favourite files, never as directories.
        this(rfic.getName(), rfic.getUri(), MimeUtils.getMimeTypeByExtension(rfic.getExt()), rfic.getTimestamp(), rfic.getFilesize(), rfic.isShared(), false, getFromComponentFromExt(rfic.getExt()), false);
    }

    public RecentFileInfoOnCloudGeneric(BookmarkInfo bookmarkInfo) {
        // Bookmarks are always stored as favourites and keep the bookmark's directory flag.
        this(bookmarkInfo.name, bookmarkInfo.getUri().toString(), MimeUtils.getMimeTypeByExtension(bookmarkInfo.extension), bookmarkInfo.timestamp, bookmarkInfo.size, bookmarkInfo.isShared, true, getFromComponentFromExt(bookmarkInfo.extension), bookmarkInfo.isDirectory);
    }

    public static String getFromComponentFromExt(String ext) {
        Component component = Component.byExtension(ext);
        // Unknown extensions give an empty component name instead of null.
        return (component != null) ? component.cloudComponent : "";
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RecentFileInfoOnCloudGeneric))
            return false;
        RecentFileInfoOnCloudGeneric generic = (RecentFileInfoOnCloudGeneric) obj;
        // Two entries with the same uri but different favourite flags are unequal, so a recent
        // entry and a bookmark for one file can coexist. They still share a hash code.
        return generic.uri.equals(uri) && generic.isFavourite == isFavourite;
    }

    @JsonIgnore
    public String getExt() {
        // With no name, the extension comes from the mime type alone.
        if (TextUtils.isEmpty(name)) {
            return MimeUtils.getExtensionByMimeType(mimetype);
        }
        String ext = FileUtils2.getFileExtension(name);

        // "report.docx" gives "docx" when docx is a known component extension. For "notes.xyz", or
        // a name without an extension, the mime type decides instead.
        return (TextUtils.isEmpty(ext) || !Component.isKnownExtension(ext)) ? MimeUtils.getExtensionByMimeType(mimetype) : ext;
    }

    @JsonIgnore
    public long getFilesize() {
        return filesize;
    }

    @JsonIgnore
    public String getFrom() {
        return from;
    }

    @JsonIgnore
    public String getMimetype() {
        return mimetype;
    }

    public String getName() {
        // Directory names are returned without their trailing slash; the stored name keeps it.
        return (isDirectory()) ? CloudUris.stripTrailingSlash(name) : name;
    }

    @JsonIgnore
    public Uri getRealUri() {
        // The uri is parsed on first call and cached. setUri clears this cache.
        return realUri != null ? realUri : (realUri = Uri.parse(uri));
    }

    @JsonIgnore
    public long getTimestamp() {
        return timestamp;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public int hashCode() {
        // Hashes the uri only, which matches equals because equal entries always share a uri.
        return getUri().hashCode();
    }

    @JsonIgnore
    public boolean isDirectory() {
        return isDirectory;
    }

    @JsonIgnore
    public boolean isFavourite() {
        return isFavourite;
    }

    @JsonIgnore
    public boolean isShared() {
        return isShared;
    }

    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShared(boolean isShared) {
        this.isShared = isShared;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUri(String uri) {
        this.uri = uri;
        // Clears the cached Uri so getRealUri parses the new string.
        this.realUri = null;
    }
}
