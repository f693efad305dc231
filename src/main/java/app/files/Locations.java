/*
 * Turns Android Uris into display names and labels for storage locations, and supplies Uri helpers
 * for comparison, normalization and trimming. getLocationName picks a name mostly from the scheme
 * alone, using vault and removable-volume checks for file and zip Uris and falling back to the
 * swappable defaultFilter for schemes it doesn't know; getLocationLabel builds on it. areUrisEqual
 * and isSameUri pass both Uris through normalizeUri and compare decoded strings, while
 * isSameOrChildOf first maps storage-scheme Uris to file Uris.
 */
package app.files;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.office.onlineDocs.AccountType;

import app.ribbon.viewoptions.ListingState;
import app.ribbon.viewoptions.WtfDefaultsKt;
import app.backup.FileManagerUtils;
import app.helpers.AppHelpers;
import app.storage.volumes.StorageVolumeManager;
import app.vault.crypto.VaultState;

import java.io.File;
import java.util.List;

public final class Locations {
    /**
     * Public and reassignable; getLocationName consults it only for schemes that none of its
     * branches match, so replacing it changes the names of those Uris alone.
     */
    @NonNull
    public static LocationFilter defaultFilter = LocationFilter.DEFAULT;

    /**
     * Prefers Pictures/Screenshots when that folder exists; otherwise returns the DCIM/Screenshots
     * Uri without checking that it exists.
     */
    public static Uri getScreenshotsUri() {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        if (f.exists())
            return Uri.fromFile(f);
        return Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots"));
    }

    public static Uri getDownloadsUri() {
        return Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
    }

    // -------------------------------------------------
    //  Location names
    // -------------------------------------------------
    public interface LocationFilter extends ListingState {
        /**
         * accept delegates to LocationFilters.accepts, which returns false for every Uri, so
         * getLocationName never reaches this object's getTitle while it is the defaultFilter.
         */
        LocationFilter DEFAULT = new LocationFilter() {
            @Override
            public boolean accept(Uri uri) {
                return LocationFilters.accepts(this, uri);
            }

            @Override
            public String getTitle() {
                return WtfDefaultsKt.wtfString(this);
            }

            @Override
            public int getSpanCount2() {
                return WtfDefaultsKt.wtfInt(this);
            }

            @Override
            public boolean isLoading() {
                return WtfDefaultsKt.wtfBoolean(this);
            }
        };

        /**
         * Whether this filter should be applied to `uri`
         *
         * @param uri The uri for which location name should be returned
         */
        boolean accept(Uri uri);
    }

    public static String getLocationName(@NonNull Uri uri, boolean showWifiLabel) {
        if (Debug.checkSilently(uri == null))
            return "null-uri";
        String scheme = uri.getScheme();
        if (Debug.checkSilently(scheme == null)) {
            // add default scheme so we pass through the following steps
            scheme = "file";
        }
        // Only this comparison ignores case; the later ones use equals, so a scheme such as "FTP"
        // or "File" skips its branch and ends in the fallback.
        if (showWifiLabel || "HTTP".equalsIgnoreCase(scheme)) {
            return "HTTP";
        }
        if ("file".equals(scheme)) {
            if (VaultState.isVaultUri(uri))
                return "Vault";
            if (Debug.check(uri.getPath() != null) && StorageVolumeManager.isPathRemovableStrict(uri.getPath()))
                return "SD Card";
            return "Internal storage";
        } else if ("ftp".equals(scheme)) {
            return "FTP";
        } else if ("smb".equals(scheme)) {
            return "Local network";
        } else if ("account".equals(scheme)) {
            // Labels follow AccountType's declaration order by ordinal, so reordering that enum
            // changes these names; any ordinal past 5 leaves the switch and yields "Other
            // Account".
            switch (AccountType.fromUri(uri).ordinal()) {
                case 0:
                    return "Boxnet";
                case 1:
                    return "Dropbox";
                case 2:
                    return "One drive";
                case 3:
                    return "Google drive";
                case 4:
                    return "Amazon cloud";
                case 5:
                    return "OfficeSuite Drive";
            }
            return "Other Account";
        } else if ("content".equals(scheme)) {
            return "Content";
        } else if ("assets".equals(scheme)) {
            return "Assets";
        } else if ("zip".equals(scheme)) {
            if (uri.toString().startsWith("zip:/content"))
                return "Remote storage";
            // The first path segment is itself parsed as a Uri, and its path is what the
            // removable-volume test sees.
            if (Debug.check(true) && Debug.check(uri.getPath() != null)
                    && StorageVolumeManager.isPathRemovableStrict(Uri.parse(getPathSegment(uri, 0)).getPath()))
                return "SD Card";
            return "Internal storage";
        } else if ("bookmarks".equals(scheme)) {
            return "Favorites";
        } else if ("srf".equals(scheme)) {
            return "FC Recent Files";
        } else if ("root".equals(scheme)) {
            return "Picker Root";
        } else if ("trash".equals(scheme)) {
            return "Recycle Bin";
        } else if ("remotefiles".equals(scheme)) {
            return "Add Cloud Account";
        } else if ("storage".equals(scheme)) {
            return "SAF";
        }
        // Reached only for unknown schemes; with DEFAULT this always yields Other storage.
        // accept leaves the name as the filter's one-shot string result.
        if (defaultFilter.accept(uri))
            return defaultFilter.getTitle();
        return "Other storage";
    }

    // returns the last segment of the trimmed location
    public static String getFileName(String url) {
        // Takes the text after the last '/'; with no '/' lastIndexOf gives -1 and the whole
        // trimmed string comes back, so a trimmed "docs/a.txt" gives "a.txt".
        String location = FileUtils2.trimSlashes(url);
        return TextUtils.isEmpty(location) ? "" : location.substring(location.lastIndexOf('/') + 1);
    }

    public static String getLocationLabel(@NonNull Uri uri, boolean showWifiLabel) {
        String locName = getLocationName(uri, showWifiLabel);
        // Only the fallback name gets the scheme appended, e.g. an unmatched scheme xyz yields
        // "Other storage: xyz"; a title returned by defaultFilter is left unchanged.
        if ("Other storage".equals(locName)) {
            String scheme = uri.getScheme();
            locName += ": " + scheme;
        }
        return locName;
    }

    // -------------------------------------------------
    //  Helpers
    // -------------------------------------------------
    // the root marker segment yields null
    public static String getPathSegment(Uri uri, int index) {
        List<String> pathSegments = uri.getPathSegments();
        if (index >= pathSegments.size())
            return null;
        String segment = pathSegments.get(index);
        return "\ue000".equals(segment) ? null : segment;
    }

    @NonNull
    public static String joinLocationNames(@Nullable final List<LocationInfo> locationInfos) {
        String names = "";
        if (locationInfos == null)
            return names;
        // join in order
        for (LocationInfo locationInfo : locationInfos) {
            // The separator goes only between names: ["Internal storage", "Docs"] gives "Internal
            // storage > Docs", and an empty list gives "".
            if (names.length() > 0)
                names += " > ";
            names += locationInfo.name;
        }
        return names;
    }

    // -------------------------------------------------
    //  Screenshots
    // -------------------------------------------------
    public static boolean isScreenshotsUri(Uri uri) {
        // Exact Uri equality against both candidate folders, whichever exists; a file inside
        // Screenshots or a differently encoded or slash-terminated form does not match.
        return uri.equals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots"))) ||
               uri.equals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots")));
    }

    // -------------------------------------------------
    //  Comparison helpers
    // -------------------------------------------------
    public static boolean isSameOrChildOf(@NonNull Uri childUri, @NonNull Uri parentUri) {
        if (Debug.checkSilently(childUri == null || parentUri == null))
            return false;
        // Storage-scheme Uris are mapped to file Uris via their display path so they can be
        // compared with plain file Uris.
        if ("storage".equals(childUri.getScheme()))
            childUri = AppHelpers.fileUri(FileManagerUtils.getDisplayPath(childUri));
        if ("storage".equals(parentUri.getScheme()))
            parentUri = AppHelpers.fileUri(FileManagerUtils.getDisplayPath(parentUri));
        // decode and parse
        childUri = Uri.parse(Uri.decode(childUri.toString()));
        // Decoding both sides first lets percent-encoded and plain forms of a path compare alike;
        // the check below resets path and query on both, so scheme, authority and fragment must
        // match exactly.
        parentUri = Uri.parse(Uri.decode(parentUri.toString()));
        // everything but path and query must be the same
        if (!childUri.buildUpon().path("/").query("").build()
                .equals(parentUri.buildUpon().path("/").query("").build()))
            return false;
        // parent path is same or starts with child path
        String childPath = new File(childUri.getPath()).toString();
        String parentPath = new File(parentUri.getPath()).toString();
        // File.toString drops a trailing slash and repeated slashes, and the appended '/' keeps a
        // sibling sharing a prefix, like "/a/bc" against "/a/b", from counting.
        return childPath.equals(parentPath) || parentPath.startsWith(childPath + '/');
    }

    // -------------------------------------------------
    //  Utils
    // -------------------------------------------------
    // removes a single trailing slash
    public static String trimTrailingSlash(Uri uri) {
        if (uri == null)
            return null;
        String fullUri = uri.toString();
        if (fullUri.endsWith("/")) {
            fullUri = fullUri.substring(0, fullUri.lastIndexOf("/"));
        }
        return fullUri;
    }

    public static Uri removeQueryParams(Uri uri, String... params) {
        // The query is cleared and rebuilt from the original Uri, keeping each parameter not named
        // in params; the rest of the Uri stays as is.
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.clearQuery();

        // Names come once each, in order of first appearance, and getQueryParameter returns the
        // first value, so a kept repeated parameter such as a=1&a=2 ends up as a=1 alone.
        for (String paramName : uri.getQueryParameterNames()) {
            boolean shouldInclude = true;
            for (String ignoredParam : params) {
                if (ignoredParam.equals(paramName)) {
                    shouldInclude = false;
                    break;
                }
            }
            if (shouldInclude) {
                uriBuilder.appendQueryParameter(paramName, uri.getQueryParameter(paramName));
            }
        }

        uri = uriBuilder.build();
        return uri;
    }

    public static boolean isSameUri(@Nullable Uri uri1, @Nullable Uri uri2) {
        return areUrisEqual(uri1, uri2);
    }

    public static boolean areUrisEqual(@Nullable Uri uri1, @Nullable Uri uri2) {
        if (uri1 == null && uri2 == null)
            //two nulls are equal
            return true;
        if (uri1 == null && uri2 != null || uri1 != null && uri2 == null)
            return false;

        // normalize, decode and compare them
        uri1 = normalizeUri(uri1);
        uri2 = normalizeUri(uri2);

        return Uri.decode(uri1.toString()).equals(Uri.decode(uri2.toString()));
    }

    /**
     * Normalize a uri, that is:
     * - drop a trailing root marker and a trailing slash
     * - collapse duplicated slashes
     */
    public static Uri normalizeUri(@NonNull Uri uri) {
        String path = uri.getPath();
        if (path == null)
            return uri;
        final String originalPath = path;
        if (path.endsWith("\ue000"))
            path = AppHelpers.substringFrom(path, -1, 0);
        if (path.endsWith("/"))
            path = AppHelpers.substringFrom(path, -1, 0);
        if (path.contains("//")) {
            // Repeated because a single pass is not enough: "///" becomes "//" after one replace
            // and "/" only after a second.
            while (true) {
                String replaced = path.replace("//", "/");
                if (replaced == path)
                    break;
                path = replaced;
            }
        }
        // An identity check: the Uri is rebuilt only when a step above produced a new path string;
        // otherwise the same Uri instance is returned.
        if (path != originalPath) {
            uri = uri.buildUpon().path(path).build();
        }
        return uri;
    }
}
