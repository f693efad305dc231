/*
 * Builds and takes apart "zip" URIs whose path segments are: the wrapped data URI, a second
 * segment, and an optional third and fourth. Cache keys are built from the data URI and its
 * last-modified time, and parent navigation strips the last component from the third segment.
 */
package com.fenlerel.archive.zip;

import android.net.Uri;
import android.text.TextUtils;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.util.UriUtils;

import java.io.IOException;

public final class ZipUtils
{
    public static Uri parseZipUri(Uri zipUri)
    {
        // Segment 0 holds the archive's own URI as text, which is parsed back here.
        return Uri.parse(UriUtils.getPathSegment(zipUri, 0));
    }

    public static Uri buildEntryUri(Uri zipUri, String entryName)
    {
        String scheme = zipUri.getScheme();
        // A zip URI keeps its data URI and segments 2 and 3 and gets entryName as segment 1. Any
        // other URI is wrapped whole as the data URI, with no further segments.
        if (scheme.equals("zip"))
            return buildZipUri(UriUtils.getPathSegment(zipUri, 0), entryName,
                    UriUtils.getPathSegment(zipUri, 2),
                    UriUtils.getPathSegment(zipUri, 3));
        return buildZipUri(zipUri.toString(), entryName, null, null);
    }

    public static Uri buildZipUri(String dataUri, String entryName,
            String encoding, String aesPassword)
    {
        Uri.Builder zipUriB = new Uri.Builder();
        zipUriB.scheme("zip");
        appendZipParts(zipUriB, dataUri, entryName, encoding, aesPassword);
        return zipUriB.build();
    }

    public static void appendZipParts(Uri.Builder b, String dataUri, String entryName, String encoding, String aesPassword)
    {
        UriUtils.appendPathSegment(b, dataUri);
        UriUtils.appendPathSegment(b, entryName);
        // The fourth segment is written only after a non-empty third, so segment positions stay
        // fixed. An aesPassword given without an encoding is dropped.
        if (!TextUtils.isEmpty(encoding)) {
            UriUtils.appendPathSegment(b, encoding);
            if (!TextUtils.isEmpty(aesPassword))
                UriUtils.appendPathSegment(b, aesPassword);
        }
    }

    public static CacheKey createCacheKey(Uri zipUri)
    {
        try {
            Uri uno = parseZipUri(zipUri);
            long lastModified = DateModifiedCache.getInstance()
                    .getLastModified(uno);
            return new CacheKey(uno, lastModified,
                    UriUtils.getPathSegment(zipUri, 1));
        } catch (IOException e) {
            // The IOException is rethrown unchecked so that toKey callers need no checked
            // handling.
            throw new RuntimeException(e);
        }
    }

    public static Uri getParentUri(Uri uri)
    {
        Uri dataUri = ZipUtils.parseZipUri(uri);
        String encodedEntryPath = UriUtils.getPathSegment(uri, 2);

        Uri parent;
        // An empty third segment means the archive root, whose parent is the navigation parent of
        // the data URI.
        if (TextUtils.isEmpty(encodedEntryPath)) {
            // we're the root
            parent = UriOps.getNavParent(dataUri);
        } else {
            int slashIndex = encodedEntryPath.lastIndexOf('/');
            // Examples: "a/b/c.txt" cuts at index 3, giving "a/b". For "a/b/" the trailing slash
            // is skipped and the cut is at 1, giving "a".
            if (slashIndex == encodedEntryPath.length() - 1) {
                // trailing slash; points to the folder
                slashIndex = encodedEntryPath.lastIndexOf('/', slashIndex - 1);
            }
            // "c.txt" has no slash, so the parent path is "". appendZipParts then drops segments 3
            // and 4, which yields the archive's root URI.
            if (slashIndex < 0)
                slashIndex = 0;
            Uri.Builder parentB = new Uri.Builder();
            parentB.scheme("zip");
            appendZipParts(parentB, dataUri.toString(),
                    UriUtils.getPathSegment(uri, 1),
                    encodedEntryPath.substring(0, slashIndex), // the parent
                    UriUtils.getPathSegment(uri, 3));
            parent = parentB.build();
        }
        return parent;
    }

}
