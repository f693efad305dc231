package app.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.libfilemng.ListItemInfo;
import com.fenlerel.libfilemng.entry.ContentEntry;
import com.fenlerel.libfilemng.entry.DataEntry;
import app.vault.crypto.VaultState;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.fragment.local.LocalDirFragment;
import com.fenlerel.libfilemng.entry.DocumentFileEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.office.onlineDocs.AccountType;

import app.about.BackupOps;
import app.cloud.listing.CloudUris;
import app.accounts.files.FileEntry;
import app.archive.rar.RarArchive;
import app.archive.zip.ZipLoader;
import app.core2.BaseApplication;
import app.files.FileUtils2;
import app.files.Locations;
import app.main.filemng.fragment.ftp.FtpApi;
import app.storage.volumes.SpaceInfo;
import app.storage.volumes.StorageVolumeManager;
import app.uri.ZipUris;
import e.k.p0.p3.smb.SmbFacade;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The URI facade: what a location is (its scheme, account, archive or document tree), its name,
 * parent, path and breadcrumbs, its entry and children, and the media scanner. Local files,
 * content uris, SAF trees and archives are handled here; library, recents, favorites and trash
 * uris go to the installed {@link #resolver}; account uris go to {@link #accountBridge}; FTP and SMB
 * uris to FtpApi and SmbFacade.
 * FileOps and com.fenlerel.libfilemng.UriOps are other names of this class.
 */
public class UriOps {

    /**
     * Resolves one location to a uri; called on the main thread.
     */
    public interface UriCallback {
        /**
         * Receives the resolved uri, or null. resolveAsync and resolveDownloadUriAsync call it
         * through mainHandler; resolveSearchUri calls it directly, on the caller's thread, when
         * given a null uri.
         */
        void onUriResolved(@Nullable Uri uri);
    }

    /**
     * The same callback under its other name.
     */
    public interface UriHandler extends UriCallback {
    }

    /**
     * The app's handler of the uris that belong to screens (library, recents, favorites, trash).
     */
    public interface Resolver {
        @Nullable
        List<LocationInfo> getRootLocations();

        boolean resolveIcon(@NonNull Uri uri);

        /**
         * getLocationInfo2 asks this first; a null answer lets the built-in breadcrumb logic run.
         */
        @Nullable
        List<LocationInfo> getLocationInfo(@NonNull Uri uri);

        /**
         * buildLocationInfo and getIconResId ask this first; null means the label and the MIME
         * icon are worked out in this class.
         */
        @Nullable
        MimeTypeInfo getLocationInfoFor(@NonNull Uri uri);

        /**
         * enumFolder asks this for every uri that is not a local folder, a document tree or a
         * storage uri, before the account, FTP, SMB and rar branches; null passes the uri on to
         * them. enumFolder passes runInUi as false.
         */
        @Nullable
        FileEntry[] enumChildren(@NonNull Uri uri, boolean runInUi, @Nullable String childType) throws Throwable;

        /**
         * deleteEntry calls this after the entry is already gone, so the resolver can drop its own
         * records of it.
         */
        void onEntryDeleted(@NonNull FileEntry removedEntry);

        /**
         * notifyFileMoved calls this first, before the account bridge and the media scanner learn
         * of the move.
         */
        void onEntryMoved(@NonNull Uri entryUri, @NonNull Uri newUri, @Nullable String newTitle);

        void rescanUri(@NonNull Uri entryUri);
    }

    public interface UriResolver extends Resolver {
    }

    /**
     * Receives the entry an upload pipe produced; the writing side waits in {@link #getResultEntry}.
     */
    public static class PipeStream {
        /**
         * Both fields are written only under the pipe's monitor, in setResult.
         */
        private FileEntry result;
        /**
         * done tells a null result apart from a result that has not arrived yet.
         */
        private boolean done;

        /**
         * A null pipe is ignored. result and done are set together under the lock and notifyAll
         * wakes every thread waiting in getResultEntry; a second call replaces the first result.
         */
        public static void setResult(PipeStream pipe, @Nullable FileEntry entry) {
            if (pipe == null) {
                return;
            }
            synchronized (pipe) {
                pipe.result = entry;
                pipe.done = true;
                pipe.notifyAll();
            }
        }

        @Nullable
        public synchronized FileEntry getResultEntry() throws InterruptedException {
            // The loop re-checks done after each wakeup, so a spurious wakeup does not return
            // early; the method returns only after setResult has run for this pipe.
            while (!done) {
                wait();
            }
            return result;
        }
    }

    /**
     * An output stream whose bytes go into a pipe; the entry written on the other end is available
     * once the stream is closed.
     */
    public static class EntryPipeStream extends ParcelFileDescriptor.AutoCloseOutputStream {
        public final PipeStream pipe;

        public EntryPipeStream(ParcelFileDescriptor fd, PipeStream pipe) {
            super(fd);
            this.pipe = pipe;
        }

        @Nullable
        public FileEntry getResultEntry() throws IOException {
            // Closing the write end first lets the reading side reach end of stream and finish the
            // upload. Waiting before closing would leave the reader waiting for more bytes while
            // this thread waits for its result.
            close();
            try {
                return pipe.getResultEntry();
            } catch (InterruptedException e) {
                // An interrupt while waiting is turned into an IOException, the only checked
                // exception this method declares.
                throw new IOException(e);
            }
        }
    }

    /**
     * Kotlin-style holder; the static members of this class are its members.
     */
    public static final class Companion {
        Companion() {
        }
    }

    /**
     * The holder through which companion-style callers reach the static members.
     */
    public static final Companion Companion = new Companion();

    /**
     * The installed account service (set by the app at start); null means the CloudFileOps forms.
     */
    @Nullable
    public static volatile app.about.AccountFileService accountService;

    /**
     * A single bridge instance. Every alias below and AccountUtils.instance refer to this same
     * object, so state held in the bridge is shared by all of them.
     */
    public static final AccountBridge accountBridge = new AccountBridge();
    public static final AccountBridge accountMethods = accountBridge;
    public static final AccountBridge accounts = accountBridge;
    public static final AccountBridge offlineFiles = accountBridge;
    public static final AccountBridge AccountUtils = accountBridge;

    /**
     * Set from outside this class. Each reader copies it into a local variable first, so a change
     * between the null check and the call cannot turn into a null call.
     */
    @Nullable
    public static volatile UriResolver resolver;

    /**
     * MediaStore's file table of the external volume, used by queries that name no collection.
     */
    public static final Uri filesUri = MediaStore.Files.getContentUri("external");
    public static final Uri filesContentUri = filesUri;

    /**
     * An unbounded pool for resolveAsync and for the pipe uploads, so a long upload does not hold
     * up other background work.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool();
    /** Resolves the uris of opens one at a time, so they reach FileOpener in the order they were tapped. */
    private static final ExecutorService openResolver = Executors.newSingleThreadExecutor();
    /**
     * Posts background results back to the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected UriOps() {
    }

    // ---------------------------------------------------------------- schemes

    @Nullable
    public static String getScheme(@Nullable Uri uri) {
        return uri == null ? null : uri.getScheme();
    }

    /**
     * The scheme of the uri after deep-search and content wrapping is removed.
     */
    @Nullable
    public static String getSchemeOf(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        return unwrapDeepSearchUri(uri).getScheme();
    }

    @Nullable
    public static String getSchemeOf(@Nullable String uri) {
        return uri == null ? null : getSchemeOf(Uri.parse(uri));
    }

    public static boolean isFileUri(@Nullable Uri uri) {
        return uri != null && "file".equals(uri.getScheme());
    }

    public static boolean isContentUri(@Nullable Uri uri) {
        return uri != null && "content".equals(uri.getScheme());
    }

    public static boolean isAccountUri(@Nullable Uri uri) {
        return uri != null && "account".equals(uri.getScheme());
    }

    /**
     * account://&lt;type&gt;/&lt;name&gt;/... for a known cloud type.
     */
    public static boolean isCloudAccountUri(@Nullable Uri uri) {
        // AccountType.fromUri must know the type, so an account uri of an unknown type counts as
        // an account uri but not as a cloud one.
        return isAccountUri(uri) && AccountType.fromUri(uri) != null;
    }

    /**
     * A uri of the vendor's own drive (account://dorleria/...).
     */
    public static boolean isCloudUri(@Nullable Uri uri) {
        return CloudUris.isCloudUri(uri);
    }

    public static boolean isRemoteAccountUri(@Nullable Uri uri) {
        return isCloudAccountUri(uri);
    }

    public static boolean isDorleRiaUri(@Nullable Uri uri) {
        // Only account uris reach fromUri, and only the vendor drive's type matches.
        return isAccountUri(uri) && AccountType.fromUri(uri) == AccountType.DorleRia;
    }

    public static boolean isDorleRia(@Nullable Uri uri) {
        return isDorleRiaUri(uri);
    }

    public static boolean isMobiDriveUri(@Nullable Uri uri) {
        return isDorleRiaUri(uri);
    }

    public static boolean isOfficeSuiteUri(@Nullable Uri uri) {
        return isDorleRiaUri(uri);
    }

    public static boolean isDriveUri(@Nullable Uri uri) {
        return isDorleRiaUri(uri);
    }

    /**
     * account://dorleria/&lt;name&gt; with no path below the account.
     */
    public static boolean isDorleRiaAccountRoot(@Nullable Uri uri) {
        return uri != null && CloudUris.isRootUri(uri);
    }

    public static boolean isDorleRiaRoot(@Nullable Uri uri) {
        return isDorleRiaAccountRoot(uri);
    }

    public static boolean isDorleRiaHome(@Nullable Uri uri) {
        return isDorleRiaAccountRoot(uri);
    }

    /**
     * A vendor-drive uri of another account than the signed-in one.
     */
    public static boolean isOtherDorleRiaAccount(@Nullable Uri uri) {
        if (!isDorleRiaUri(uri)) {
            return false;
        }
        // The first path segment is the account name; it is compared with the signed-in user id.
        String account = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        String current = BaseApplication.getLoginService().getUserId();
        // A vendor-drive uri with no account segment never counts as another account; when the
        // user id is null, any named account does.
        return account != null && !account.equals(current);
    }

    public static boolean isOtherCloudAccount(@Nullable Uri uri) {
        // Any cloud account of another type counts; a vendor-drive uri counts only when its
        // account differs from the signed-in one.
        return isCloudAccountUri(uri) && (!isDorleRiaUri(uri) || isOtherDorleRiaAccount(uri));
    }

    /**
     * The shared-with-me / shared-by-me roots of the vendor drive.
     */
    public static boolean isSharedUri(@Nullable Uri uri) {
        return uri != null && CloudUris.isSharedUri(uri);
    }

    public static boolean isTeamUri(@Nullable Uri uri) {
        // Only the shared-with-me side counts as a team location; shared-by-me does not.
        return uri != null && CloudUris.getSharedType(uri) == com.fenlerel.libfilemng.SharedType.WithMe;
    }

    public static boolean isBackupsFolder(@Nullable Uri uri) {
        if (uri == null) {
            return false;
        }
        // The two backup screen schemes are recognised before CloudUris is asked about the drive's
        // own backup folders.
        if ("backup".equals(uri.getScheme()) || "backup_folders".equals(uri.getScheme())) {
            return true;
        }
        return CloudUris.isBackupFolder(uri);
    }

    public static boolean isRootUri(@Nullable Uri uri) {
        return uri != null && "root".equals(uri.getScheme());
    }

    /**
     * account://&lt;type&gt;/&lt;name&gt;/...: a location in an account. The offline copies are
     * keyed by such file uris; the library roots meet only account tops here.
     */
    public static boolean isAccountRoot(@Nullable Uri uri) {
        return isAccountUri(uri);
    }

    public static boolean isArchiveUri(@Nullable Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return "zip".equals(scheme) || "rar".equals(scheme) || "7z".equals(scheme);
    }

    /**
     * An archive whose file is inside a cloud account.
     */
    public static boolean isArchiveWithAccount(@Nullable Uri uri) {
        if (!isArchiveUri(uri)) {
            return false;
        }
        // Only zip uris yield a base uri here, so rar and 7z archives never count as inside an
        // account.
        Uri base = "zip".equals(uri.getScheme()) ? ZipUris.getBaseUri(uri) : null;
        return base != null && isAccountUri(base);
    }

    public static boolean isSearchUriAny(@Nullable Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        // Besides the two search schemes, any uri that carries a search query parameter counts,
        // whatever its scheme.
        return "deepsearch".equals(scheme) || "search".equals(scheme)
                || uri.getQueryParameter("search") != null;
    }

    public static boolean isEntryUri(@Nullable Uri uri) {
        // These uris belong to a provider whose authority ends in .RemoteFiles;
        // resolveEntryProviderUri asks that provider for the location behind them.
        return isContentUri(uri) && uri.getAuthority() != null
                && uri.getAuthority().endsWith(".RemoteFiles");
    }

    public static boolean isCachedUri(@Nullable Uri uri) {
        if (!isFileUri(uri) || uri.getPath() == null) {
            return false;
        }
        File cache = BaseApplication.get().getCacheDir();
        // isPathPrefix matches whole segments, so the cache directory itself counts as cached,
        // while a sibling whose name merely starts the same does not.
        return isPathPrefix(cache.getPath(), uri.getPath());
    }

    public static boolean isCafUri(@Nullable Uri uri) {
        // The authority is built from the package name at call time, so it follows the package the
        // app is installed under.
        return isContentUri(uri) && uri.getAuthority() != null
                && uri.getAuthority().equals(BaseApplication.get().getPackageName() + ".cacheddownloadprovider");
    }

    public static boolean isRemoteUri(@Nullable Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return isAccountUri(uri) || "ftp".equals(scheme) || "smb".equals(scheme)
                || "webdav".equals(scheme) || "webdavs".equals(scheme)
                || "http".equals(scheme) || "https".equals(scheme);
    }

    /**
     * Uris named after a fixed screen (root, recents, favorites, trash, ...), not a folder.
     */
    public static boolean isSpecialUri(@Nullable Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        // A list of folder schemes to exclude: any scheme not named here, for example lib, trash,
        // deepsearch or data, counts as special.
        switch (scheme) {
            case "file":
            case "content":
            case "account":
            case "zip":
            case "rar":
            case "ftp":
            case "smb":
            case "webdav":
            case "webdavs":
            case "storage":
                return false;
            default:
                return true;
        }
    }

    public static boolean isSupported(@Nullable Uri uri) {
        return uri != null && !isUnsupportedUri(uri);
    }

    /**
     * Uris whose location no longer exists: a local path that is gone, or a cloud account that is
     * not added.
     */
    public static boolean isUnsupportedUri(@Nullable Uri uri) {
        // A null uri, or one with no scheme, is unsupported.
        if (uri == null || uri.getScheme() == null) {
            return true;
        }
        if (isFileUri(uri)) {
            // A local uri is unsupported when its path is null or nothing exists at that path.
            return uri.getPath() == null || !new File(uri.getPath()).exists();
        }
        if (isCloudAccountUri(uri)) {
            // The account is checked by its root (type and name), so a missing file inside an
            // added account still counts as supported.
            return !accountBridge.accountExist(getAccountRootUri(uri));
        }
        // Every other scheme, content uris included, is never unsupported here.
        return false;
    }

    /**
     * Items of a listing may be selected everywhere but in the special screens.
     */
    public static boolean isSelectionSupported(@Nullable Uri uri) {
        // The wrapped folder decides, so a search inside a folder allows selection exactly as the
        // folder itself does.
        Uri u = uri == null ? null : unwrapDeepSearchUri(uri);
        // Among the special screens, only lib, srf, bookmarks and trash allow selection.
        return u != null && (!isSpecialUri(u) || "lib".equals(u.getScheme())
                || "srf".equals(u.getScheme()) || "bookmarks".equals(u.getScheme())
                || "trash".equals(u.getScheme()));
    }

    public static boolean isSaveableUri(@Nullable Uri uri) {
        // Content uris, archives and special screens are never save targets here.
        return uri != null && (isFileUri(uri) || isAccountUri(uri) || "storage".equals(uri.getScheme())
                || "ftp".equals(uri.getScheme()) || "smb".equals(uri.getScheme()));
    }

    public static boolean supportsOffline(@Nullable Uri uri) {
        return isCloudAccountUri(uri);
    }

    public static boolean supportsStorageAnalysis(@Nullable Uri uri) {
        return isFileUri(uri) || (uri != null && "storage".equals(uri.getScheme()));
    }

    /**
     * Files below the app's own data folder do not need the EULA prompt; everything else from
     * another app does.
     */
    public static boolean needsEulaCheck(@Nullable Uri uri) {
        // Uris that are neither local files nor content uris need no check.
        if (uri == null) {
            return false;
        }
        if (isFileUri(uri) && uri.getPath() != null) {
            return !isPathPrefix(BaseApplication.get().getApplicationInfo().dataDir, uri.getPath());
        }
        return isContentUri(uri);
    }

    public static boolean canShowPropertiesDirectly(@Nullable Uri uri) {
        return isFileUri(uri) || isArchiveUri(uri);
    }

    public static boolean deletesByEntries(@Nullable Uri folder) {
        return folder != null && !isFileUri(folder);
    }

    public static boolean isExcludedUri(@Nullable Uri uri) {
        // A null uri counts as excluded, as do local files under the cache directory.
        return uri == null || isCachedUri(uri);
    }

    public static boolean canReadFile(@Nullable Uri uri) {
        // Only local files are really checked for read access; any other non-null uri is reported
        // readable.
        if (isFileUri(uri)) {
            File f = new File(uri.getPath());
            return f.canRead();
        }
        return uri != null;
    }

    // ---------------------------------------------------------------- uri shapes

    /**
     * deepsearch://&lt;encoded folder uri&gt; gives the folder uri; any other uri is returned as is.
     */
    @NonNull
    public static Uri unwrapDeepSearchUri(@NonNull Uri uri) {
        // The wrapped uri is taken from the first path segment when there is one, otherwise from
        // the decoded authority; a deepsearch uri with neither is returned unchanged.
        if ("deepsearch".equals(uri.getScheme())) {
            List<String> segs = uri.getPathSegments();
            if (!segs.isEmpty()) {
                return Uri.parse(segs.get(0));
            }
            String auth = uri.getAuthority();
            if (auth != null) {
                return Uri.parse(Uri.decode(auth));
            }
        }
        return uri;
    }

    @NonNull
    public static Uri getRealUri(@NonNull Uri uri) {
        Uri u = unwrapDeepSearchUri(uri);
        // Content uris are resolved with the file lookup allowed; when nothing stands behind one,
        // the unwrapped uri itself is returned, so the result is never null.
        Uri resolved = resolveContentUriOrSelf(u, true);
        return resolved != null ? resolved : u;
    }

    @NonNull
    public static Uri buildFileUri(@NonNull String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * account://&lt;type&gt;/&lt;name&gt; of any uri inside that account.
     */
    @Nullable
    public static Uri getAccountRootUri(@Nullable Uri uri) {
        if (!isAccountUri(uri)) {
            return null;
        }
        List<String> segs = uri.getPathSegments();
        Uri.Builder b = new Uri.Builder().scheme("account").authority(uri.getAuthority());
        if (!segs.isEmpty()) {
            b.appendPath(segs.get(0));
        }
        return b.build();
    }

    @Nullable
    public static Uri getRemoteFilesAccountUri(@Nullable Uri uri, boolean resolveContent) {
        if (uri == null) {
            return null;
        }
        // Gives the account uri itself, or the account uri behind a content uri; anything else
        // gives null.
        Uri u = resolveContent ? resolveContentUriOrSelf(uri, true) : uri;
        return isAccountUri(u) ? u : null;
    }

    /**
     * The account key: type and account name ("dorleria/name"); null for uris of no account.
     */
    @Nullable
    public static String getAccountKey(@Nullable Uri uri) {
        Uri root = getAccountRootUri(uri);
        if (root == null) {
            return null;
        }
        List<String> segs = root.getPathSegments();
        return segs.isEmpty() ? root.getAuthority() : root.getAuthority() + "/" + segs.get(0);
    }

    /**
     * A stable text key for a uri: its string with no trailing slash and no query.
     */
    @NonNull
    public static String getUriKey(@NonNull Uri uri) {
        // Clearing the query first makes a uri with and without a search parameter map to the same
        // key.
        return Locations.trimTrailingSlash(uri.buildUpon().clearQuery().build());
    }

    @Nullable
    public static Uri normalizeUri(@Nullable Uri uri, @Nullable FileEntry entry) {
        if (uri == null) {
            // With no uri, the entry's own uri is returned without being normalised.
            return entry == null ? null : entry.getUri();
        }
        // A content uri is first resolved to the location behind it, so a file behind a provider
        // gets the file's key.
        Uri resolved = resolveContentUriOrSelf(uri, true);
        return Locations.normalizeUri(resolved != null ? resolved : uri);
    }

    @Nullable
    public static Uri getEntryUri(@Nullable Uri uri, @Nullable FileEntry entry) {
        // The entry's uri takes precedence over the given uri.
        if (entry != null) {
            return entry.getUri();
        }
        return uri;
    }

    /**
     * The parent folder of a location; null at the top of a tree.
     */
    @Nullable
    public static Uri getParentUri(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        // The search wrapper is removed, so the result is the parent of the wrapped folder, not of
        // the wrapper.
        uri = unwrapDeepSearchUri(uri);
        String scheme = uri.getScheme();
        if ("zip".equals(scheme)) {
            return ZipUris.getParentZipUri(uri);
        }
        if (isFileUri(uri)) {
            String path = uri.getPath();
            if (path == null) {
                return null;
            }
            // File.getParentFile gives null at /, so the file system root has no parent.
            File parent = new File(path).getParentFile();
            return parent == null ? null : Uri.fromFile(parent);
        }
        if (isContentUri(uri) && isTreeDocumentUri(uri)) {
            try {
                // Parents of tree documents come from the document id, e.g. primary:Music/a.mp3
                // has its last slash after the colon, so its parent id is primary:Music.
                String docId = DocumentsContract.getDocumentId(uri);
                int slash = docId.lastIndexOf('/');
                int colon = docId.indexOf(':');
                // primary:Music has no slash after its colon, so its parent is the volume root
                // primary:. A root id such as primary: (colon last) and an id with neither colon
                // nor slash have no parent.
                if (slash <= colon) {
                    if (colon < 0 || colon == docId.length() - 1) {
                        return null;
                    }
                    String rootId = docId.substring(0, colon + 1);
                    return DocumentsContract.buildDocumentUriUsingTree(uri, rootId);
                }
                return DocumentsContract.buildDocumentUriUsingTree(uri, docId.substring(0, slash));
            } catch (IllegalArgumentException e) {
                // A malformed document uri gives null instead of an exception.
                return null;
            }
        }
        List<String> segs = uri.getPathSegments();
        if (segs.isEmpty()) {
            return null;
        }
        Uri.Builder b = uri.buildUpon().path(null).clearQuery().fragment(null);
        for (int i = 0; i < segs.size() - 1; i++) {
            b.appendPath(segs.get(i));
        }
        return b.build();
    }

    @Nullable
    public static Uri getParentDirUri(@Nullable Uri uri) {
        return getParentUri(uri);
    }

    /**
     * The folder one level up in navigation: an archive's file goes to the folder that holds the
     * archive, a content uri to the folder of its local file.
     */
    @Nullable
    public static Uri getNavParent(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        uri = unwrapDeepSearchUri(uri);
        if ("zip".equals(uri.getScheme())) {
            String entry = ZipUris.getEntryPath(uri);
            // At the archive's top, with no entry path or just /, going up leaves the archive and
            // opens the folder that holds its file.
            if (TextUtils.isEmpty(entry) || "/".equals(entry)) {
                return getParentUri(ZipUris.getBaseUri(uri));
            }
            return ZipUris.getParentZipUri(uri);
        }
        if (isContentUri(uri)) {
            // A content uri backed by a local file goes up in that file's folder; other content
            // uris fall through to plain segment stripping.
            Uri file = getFileUriForContent(uri);
            if (file != null) {
                return getParentUri(file);
            }
        }
        return getParentUri(uri);
    }

    public static boolean isTreeDocumentUri(@Nullable Uri uri) {
        List<String> segs = uri == null ? null : uri.getPathSegments();
        return segs != null && segs.size() >= 2 && "tree".equals(segs.get(0));
    }

    public static boolean isExternalStorageDocument(@Nullable Uri uri, boolean treeOnly) {
        if (uri == null || !"com.android.externalstorage.documents".equals(uri.getAuthority())) {
            return false;
        }
        // Only the external-storage provider matches; with treeOnly set, a plain document uri is
        // refused.
        return !treeOnly || isTreeDocumentUri(uri);
    }

    // ---------------------------------------------------------------- names and paths

    /**
     * The last name of the location: a file name, an archive entry name, a document's display
     * name, or the last path segment.
     */
    @Nullable
    public static String getFileName(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        uri = unwrapDeepSearchUri(uri);
        // The order of the checks matters: local name, archive entry, the provider's display name,
        // the drive's title, and finally the last path segment for anything the others do not
        // answer.
        if (isFileUri(uri)) {
            String path = uri.getPath();
            return path == null ? null : new File(path).getName();
        }
        if ("zip".equals(uri.getScheme())) {
            String entry = ZipUris.getEntryPath(uri);
            if (!TextUtils.isEmpty(entry)) {
                // The entry path is trimmed of slashes before its last name is taken; an empty
                // entry path names the archive file itself.
                return FileUtils2.getFileName(FileUtils2.trimSlashes(entry));
            }
            return getFileName(ZipUris.getBaseUri(uri));
        }
        if (isContentUri(uri)) {
            // This asks the provider and so can cost a query; a null display name falls through to
            // the later checks.
            String name = getDisplayName(uri);
            if (name != null) {
                return name;
            }
        }
        // Only below the account, i.e. with more than one segment; an account root keeps its last
        // segment as its name.
        if (CloudUris.isCloudUri(uri) && uri.getPathSegments().size() > 1) {
            return CloudUris.getDisplayTitle(uri);
        }
        return uri.getLastPathSegment();
    }

    /**
     * OpenableColumns.DISPLAY_NAME of a content uri; null when the provider has none.
     */
    @Nullable
    public static String getDisplayName(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        // Non-content uris go back to getFileName, which calls this method only for content uris,
        // so the two never loop into each other.
        if (!isContentUri(uri)) {
            return getFileName(uri);
        }
        ContentInfo info = getContentInfo(uri);
        return info.name;
    }

    @Nullable
    public static String getDocumentName(@Nullable Uri uri) {
        return getDisplayName(uri);
    }

    @Nullable
    public static String getDocumentFileName(@Nullable DocumentFile file) {
        return file == null ? null : file.getName();
    }

    @Nullable
    public static String getNavigationTitle(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        // The last crumb is the location itself, so the title matches what the breadcrumbs show;
        // with no crumbs, the file name is used.
        List<LocationInfo> infos = getLocationInfo2(uri);
        if (infos != null && !infos.isEmpty()) {
            return infos.get(infos.size() - 1).name;
        }
        return getFileName(uri);
    }

    /**
     * The extension for the uri's type: from its name, or from the content type.
     */
    @Nullable
    public static String getMimeExtension(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        // The extension of the name wins, e.g. a.pdf gives pdf.
        String name = getFileName(uri);
        if (name != null) {
            String ext = FileUtils2.getFileExtension(name);
            if (!TextUtils.isEmpty(ext)) {
                return ext;
            }
        }
        // A content uri whose name has no extension falls back to the type its provider reports,
        // mapped back to an extension through MimeTypeMap.
        if (isContentUri(uri)) {
            String type = BaseApplication.get().getContentResolver().getType(uri);
            if (type != null) {
                return MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            }
        }
        return null;
    }

    @Nullable
    public static String getFilePath(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        // Only a local path counts: a content uri is resolved to its file first, and any uri with
        // no local file behind it gives null.
        Uri u = resolveContentUriOrSelf(unwrapDeepSearchUri(uri), true);
        if (u != null && isFileUri(u)) {
            return u.getPath();
        }
        return null;
    }

    @Nullable
    public static String getFilePath(@Nullable FileEntry entry) {
        return entry == null ? null : getFilePath(entry.getUri());
    }

    @Nullable
    public static String getPathFromUri(@Nullable Uri uri) {
        return getFilePath(uri);
    }

    /**
     * The local path of an entry, or its uri as text when it has none.
     */
    @Nullable
    public static String getEntryPath(@Nullable FileEntry entry) {
        if (entry == null) {
            return null;
        }
        String path = getFilePath(entry.getUri());
        // Falls back to the uri's text, so a non-null entry always yields some string.
        return path != null ? path : entry.getUri().toString();
    }

    public static boolean isPathPrefix(@Nullable String parent, @Nullable String child) {
        if (parent == null || child == null) {
            return false;
        }
        // Both sides lose a trailing slash before comparison.
        String p = StorageVolumeManager.trimTrailingSlash(parent);
        String c = StorageVolumeManager.trimTrailingSlash(child);
        // The check works on whole segments, so /sdcard/Down is not a prefix of /sdcard/Download,
        // while a path is a prefix of itself.
        return c.equals(p) || c.startsWith(p + "/");
    }

    public static boolean isSamePath(@Nullable String a, @Nullable String b) {
        if (a == null || b == null) {
            // Two nulls are the same path; a single null never matches.
            return a == b;
        }
        return StorageVolumeManager.trimTrailingSlash(a).equals(StorageVolumeManager.trimTrailingSlash(b));
    }

    /**
     * The part of path below prefix, without a leading slash; null when path is not below it.
     */
    @Nullable
    public static String getRelativePath(@Nullable String prefix, @Nullable String path) {
        if (!isPathPrefix(prefix, path)) {
            return null;
        }
        String p = StorageVolumeManager.trimTrailingSlash(prefix);
        // E.g. prefix /sdcard/ and path /sdcard/a/b/ give a/b; equal paths give the empty string.
        String rest = StorageVolumeManager.trimTrailingSlash(path).substring(p.length());
        return rest.startsWith("/") ? rest.substring(1) : rest;
    }

    /**
     * How many levels path is below dir; -1 when it is not below it.
     */
    public static int getPathDepth(@Nullable String dir, @Nullable String path) {
        String rel = getRelativePath(dir, path);
        if (rel == null) {
            return -1;
        }
        if (rel.isEmpty()) {
            return 0;
        }
        // The depth is one more than the number of slashes in the relative part: /sdcard and
        // /sdcard/a/b give a/b, one slash, so 2; the folder itself is 0.
        int depth = 1;
        for (int i = 0; i < rel.length(); i++) {
            if (rel.charAt(i) == '/') {
                depth++;
            }
        }
        return depth;
    }

    public static boolean isFileUnder(@Nullable File dir, @Nullable Uri uri) {
        if (dir == null || uri == null) {
            return false;
        }
        String path = getFilePath(uri);
        // Only uris with a local path (after content resolution) can lie under a directory.
        return path != null && isPathPrefix(dir.getPath(), path);
    }

    public static boolean isInternalStoragePath(@Nullable String path) {
        return path != null && StorageVolumeManager.isInternalStorage(path);
    }

    @NonNull
    public static String getPublicDirPath(@NonNull String type) {
        return Environment.getExternalStoragePublicDirectory(type).getPath();
    }

    // ---------------------------------------------------------------- content uris

    /**
     * What a content provider says about a uri.
     */
    public static class ContentInfo {
        @Nullable
        public String name;
        /**
         * -1 means the size is unknown; a lastModified of 0 likewise means unknown. Sizes are in
         * bytes, times in milliseconds.
         */
        public long size = -1;
        public long lastModified;
        @Nullable
        public String mimeType;
    }

    @NonNull
    public static ContentInfo getContentInfo(@NonNull Uri uri) {
        ContentInfo info = new ContentInfo();
        // Local files are read from the file system with no provider query; a missing file reports
        // size 0 and time 0, as File does.
        if (isFileUri(uri)) {
            File f = new File(uri.getPath());
            info.name = f.getName();
            info.size = f.length();
            info.lastModified = f.lastModified();
            info.mimeType = getMimeType(f.getName());
            return info;
        }
        ContentResolver cr = BaseApplication.get().getContentResolver();
        // Every column is requested because providers differ in what they offer; only the first
        // row is read.
        try (Cursor c = cr.query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                // Each column is optional: a missing column (index -1) or a null value leaves the
                // default.
                int i = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (i >= 0) {
                    info.name = c.getString(i);
                }
                i = c.getColumnIndex(OpenableColumns.SIZE);
                if (i >= 0 && !c.isNull(i)) {
                    info.size = c.getLong(i);
                }
                i = c.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
                // Document providers report milliseconds, while MediaStore's DATE_MODIFIED is in
                // seconds, so the fallback column is scaled by 1000: a value of 5 becomes 5000.
                long unit = 1;
                if (i < 0) {
                    i = c.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
                    unit = 1000;
                }
                if (i >= 0 && !c.isNull(i)) {
                    info.lastModified = c.getLong(i) * unit;
                }
            }
        } catch (RuntimeException ignored) {
            // A provider that refuses the query leaves the fields unknown.
        }
        // The type is asked for separately, so a refused query can still yield a MIME type.
        try {
            info.mimeType = cr.getType(uri);
        } catch (RuntimeException ignored) {
        }
        return info;
    }

    public static long getContentSize(@NonNull Uri uri) {
        // Each call runs a full provider query just for this one field.
        return getContentInfo(uri).size;
    }

    public static long getDateModified(@NonNull Uri uri) {
        return getContentInfo(uri).lastModified;
    }

    @NonNull
    public static com.fenlerel.libfilemng.entry.ContentEntry.FileProperties queryFileProperties(@NonNull Uri uri) {
        ContentInfo info = getContentInfo(uri);
        // The four fields are copied unchanged, so -1 still means an unknown size.
        com.fenlerel.libfilemng.entry.ContentEntry.FileProperties props = new com.fenlerel.libfilemng.entry.ContentEntry.FileProperties();
        props.name = info.name;
        props.size = info.size;
        props.lastModified = info.lastModified;
        props.mimeType = info.mimeType;
        return props;
    }

    @Nullable
    public static String getMimeType(@Nullable String fileName) {
        if (fileName == null) {
            return null;
        }
        String ext = FileUtils2.getFileExtension(fileName);
        // The extension is lowercased with a fixed locale, so a.PDF maps like a.pdf whatever the
        // device language; a name with no extension gives null.
        return ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
    }

    /**
     * A file:// uri for a content uri whose provider exposes a readable local path (MediaStore's
     * _data, an external-storage document, this app's entry provider); null when there is none.
     */
    @Nullable
    public static Uri getFileUriForContent(@Nullable Uri uri) {
        if (!isContentUri(uri)) {
            return null;
        }
        // The entry provider may serve an account location; only a local file counts here.
        if (isEntryUri(uri)) {
            Uri inner = resolveEntryProviderUri(uri);
            return isFileUri(inner) ? inner : null;
        }
        if (isExternalStorageDocument(uri, false)) {
            String docId;
            try {
                docId = isTreeDocumentUri(uri) && uri.getPathSegments().size() < 4
                        ? DocumentsContract.getTreeDocumentId(uri) : DocumentsContract.getDocumentId(uri);
            } catch (IllegalArgumentException e) {
                return null;
            }
            String path = documentIdToPath(docId);
            return path == null ? null : Uri.fromFile(new File(path));
        }
        // A MediaStore row may carry a _data path; it is used only if this process can read that
        // file.
        if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            try (Cursor c = BaseApplication.get().getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (c != null && c.moveToFirst() && !c.isNull(0)) {
                    File f = new File(c.getString(0));
                    if (f.canRead()) {
                        return Uri.fromFile(f);
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
        return null;
    }

    /**
     * "primary:Download/a.txt" → /storage/emulated/0/Download/a.txt; "1234-ABCD:x" →
     * /storage/1234-ABCD/x.
     */
    @Nullable
    static String documentIdToPath(@NonNull String docId) {
        int colon = docId.indexOf(':');
        // An id with no colon names no volume, so there is no path.
        if (colon < 0) {
            return null;
        }
        String volume = docId.substring(0, colon);
        String rel = docId.substring(colon + 1);
        // Only primary is compared ignoring case; any other volume id becomes the folder name
        // under /storage.
        String root = "primary".equalsIgnoreCase(volume)
                ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + volume;
        // An empty part after the colon gives the volume root: primary: gives the external storage
        // directory itself.
        return rel.isEmpty() ? root : root + "/" + rel;
    }

    /**
     * The location a content uri stands for: a local file, or the entry uri that this app's entry
     * provider serves. Null when it stands for nothing else.
     */
    @Nullable
    public static Uri resolveContentUri(@Nullable Uri uri, boolean allowFile) {
        // By default, account locations behind the entry provider are allowed.
        return resolveContentUri(uri, allowFile, true);
    }

    @Nullable
    public static Uri resolveContentUri(@Nullable Uri uri, boolean allowFile, boolean allowAccount) {
        if (!isContentUri(uri)) {
            return null;
        }
        if (isEntryUri(uri)) {
            // The entry provider is asked first. With allowAccount false, an account uri behind it
            // gives null at once, and the file lookup below is skipped even when allowFile is
            // true.
            Uri inner = resolveEntryProviderUri(uri);
            if (inner != null) {
                if (!allowAccount && isAccountUri(inner)) {
                    return null;
                }
                return inner;
            }
        }
        // Reached only when the entry provider gave nothing.
        if (allowFile) {
            return getFileUriForContent(uri);
        }
        return null;
    }

    /**
     * The location that this app's entry provider serves under uri, asked from the provider itself.
     */
    @Nullable
    static Uri resolveEntryProviderUri(@NonNull Uri uri) {
        android.content.ContentProviderClient client =
                BaseApplication.get().getContentResolver().acquireContentProviderClient(uri);
        if (client == null) {
            return null;
        }
        try {
            // Only a provider running in this process is returned here; for a provider in another
            // process this is null and so is the result.
            android.content.ContentProvider p = client.getLocalContentProvider();
            return p instanceof com.fenlerel.provider.EntryUriProvider
                    ? ((com.fenlerel.provider.EntryUriProvider) p).resolveUri(uri) : null;
        } finally {
            // The client is released in finally whether or not resolveUri throws.
            client.close();
        }
    }

    @Nullable
    public static Uri resolveContentUriFull(@Nullable Uri uri, boolean allowFile, boolean allowAccount) {
        Uri u = resolveContentUri(uri, allowFile, allowAccount);
        // Allows one extra step: when resolving gave a different content uri, it is resolved once
        // more and kept if that second step gives nothing; longer chains are not followed.
        if (u != null && isContentUri(u) && !u.equals(uri)) {
            Uri again = resolveContentUri(u, allowFile, allowAccount);
            if (again != null) {
                return again;
            }
        }
        return u;
    }

    @Nullable
    public static Uri resolveContentUriOrSelf(@Nullable Uri uri, boolean allowFile) {
        if (uri == null) {
            return null;
        }
        // Never null for a non-null uri: when nothing stands behind it, the input comes back
        // unchanged.
        Uri u = resolveContentUri(uri, allowFile);
        return u != null ? u : uri;
    }

    @Nullable
    public static Uri resolveContentUriOrSelf(@Nullable Uri uri, boolean allowFile, boolean allowAccount) {
        if (uri == null) {
            return null;
        }
        Uri u = resolveContentUri(uri, allowFile, allowAccount);
        return u != null ? u : uri;
    }

    @Nullable
    public static Uri resolveUri(@Nullable Uri uri) {
        return resolveUri(uri, true, true);
    }

    @Nullable
    public static Uri resolveUri(@Nullable Uri uri, boolean allowFile) {
        return resolveUri(uri, allowFile, true);
    }

    @Nullable
    public static Uri resolveUri(@Nullable Uri uri, boolean allowFile, boolean allowAccount) {
        if (uri == null) {
            return null;
        }
        // The search wrapper comes off first, then a content uri is resolved; any other uri passes
        // through unchanged.
        Uri u = unwrapDeepSearchUri(uri);
        return resolveContentUriOrSelf(u, allowFile, allowAccount);
    }

    /**
     * The uri that another app can open: a file through this app's entry provider, a content uri as
     * is.
     */
    @Nullable
    public static Uri getOpenableUri(@Nullable Uri uri, @Nullable FileEntry entry) {
        if (uri == null && entry != null) {
            uri = entry.getUri();
        }
        if (uri == null) {
            return null;
        }
        // Content uris are returned unchanged; any other uri, a file or an account location, is
        // wrapped by the entry provider so another app can reach it through this app.
        if (isContentUri(uri)) {
            return uri;
        }
        return com.fenlerel.provider.EntryUriProvider.buildEntryUri(uri);
    }

    // ---------------------------------------------------------------- intents

    @Nullable
    public static String getIntentMimeType(@Nullable Intent intent) {
        if (intent == null) {
            return null;
        }
        // The intent's own type wins; after it comes the provider's type for content data, then
        // the type derived from the data's file name.
        String type = intent.getType();
        if (type == null && intent.getData() != null) {
            Uri data = intent.getData();
            if (isContentUri(data)) {
                type = BaseApplication.get().getContentResolver().getType(data);
            }
            if (type == null) {
                type = getMimeType(getFileName(data));
            }
        }
        return type;
    }

    @Nullable
    public static String getIntentFileName(@Nullable Intent intent) {
        if (intent == null) {
            return null;
        }
        String name = intent.getStringExtra(Intent.EXTRA_TITLE);
        // EXTRA_TITLE wins, but an empty title counts as missing.
        if (TextUtils.isEmpty(name) && intent.getData() != null) {
            name = getFileName(intent.getData());
        }
        return name;
    }

    // ---------------------------------------------------------------- entries

    /**
     * The entry for a location, or null when there is none. name, when given, is the entry's
     * display name (used for content uris).
     */
    @Nullable
    public static FileEntry getEntry(@Nullable Uri uri, @Nullable String name) {
        if (uri == null) {
            return null;
        }
        try {
            // Any failure, including a provider or network error, gives null here; createEntry
            // throws instead.
            return createEntry(uri, name);
        } catch (Throwable e) {
            return null;
        }
    }

    @Nullable
    public static FileEntry createEntry(@NonNull Uri uri, @Nullable String name) throws Throwable {
        uri = unwrapDeepSearchUri(uri);
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            File f = new File(uri.getPath());
            // A missing local file has no entry.
            if (!f.exists()) {
                return null;
            }
            return new FileListEntry(f);
        }
        if ("zip".equals(scheme)) {
            return ZipLoader.getEntry(uri);
        }
        if ("data".equals(scheme)) {
            return new DataEntry(uri);
        }
        if ("content".equals(scheme)) {
            // With allowFile false only the entry provider is asked, so MediaStore and
            // external-storage uris stay content entries; a content uri standing for an account or
            // other non-content location becomes that location's entry.
            Uri inner = resolveContentUri(uri, false, true);
            if (inner != null && !isContentUri(inner)) {
                return createEntry(inner, name);
            }
            // Tree uris become document entries; other content uris become plain content entries,
            // named by name when one is given.
            if (isTreeDocumentUri(uri)) {
                return new DocumentFileEntry(uri);
            }
            ContentEntry e = new ContentEntry(uri);
            if (name != null) {
                e.setDisplayName(name);
            }
            return e;
        }
        if (isAccountUri(uri)) {
            Object e = accountBridge.createEntryForUriImpl(uri);
            // The bridge returns an Object; anything that is not a FileEntry gives null.
            return e instanceof FileEntry ? (FileEntry) e : null;
        }
        if ("ftp".equals(scheme)) {
            return FtpApi.INST.getFtpEntryByUri(uri);
        }
        if ("smb".equals(scheme)) {
            return SmbFacade.INST.getEntryByUri(uri, 0);
        }
        // Any other scheme is found by listing its parent (cached listing allowed) and matching
        // uris with Locations.areUrisEqual. That costs a whole folder listing, and a listing
        // failure is thrown from here.
        Uri parent = getParentUri(uri);
        if (parent != null) {
            FileEntry[] siblings = enumFolder(parent, true, null);
            if (siblings != null) {
                for (FileEntry e : siblings) {
                    if (Locations.areUrisEqual(e.getUri(), uri)) {
                        return e;
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    public static FileEntry getEntryForPath(@Nullable String path) {
        return path == null ? null : getEntry(Uri.fromFile(new File(path)), null);
    }

    @Nullable
    public static FileEntry resolveEntry(@Nullable Uri uri, @Nullable String name, @Nullable Object callback) {
        // The uri is resolved first (search unwrapped, content resolved), so the entry is made for
        // the location behind it.
        return getEntry(uri == null ? null : resolveUri(uri), name);
    }

    /**
     * The vendor drive's entry for a file id (FileInfo, FileResult and Details are file ids too).
     */
    @Nullable
    public static FileEntry getDorleRiaEntry(@Nullable FileId fileId) {
        if (fileId == null) {
            return null;
        }
        Object e = accountBridge.createDorleRiaEntry(fileId);
        return e instanceof FileEntry ? (FileEntry) e : null;
    }

    @Nullable
    public static FileEntry entryFromResult(@Nullable FileId result) {
        return getDorleRiaEntry(result);
    }

    /**
     * Moves a file or folder of the vendor drive into the folder targetUri on the server (the same
     * call path as the server copy in PasteTask); returns the entry it became. isDir tells a folder
     * from a file; the server moves either whole.
     */
    @Nullable
    public static FileEntry moveDorleRiaFile(@NonNull Uri srcUri, @NonNull Uri targetUri,
                                             com.fenlerel.connect.common.api.Files.DeduplicateStrategy strategy,
                                             boolean isDir) throws Throwable {
        com.fenlerel.login.ILogin logins = BaseApplication.getLoginService();
        // Both ids carry the signed-in user's name as backend id, whatever account the uris name.
        String backendId = logins.getUserName();
        files.FileService fs = logins.getLocalStore();
        FileId fileId = CloudUris.toFileId(CloudUris.getEncodedKey(srcUri), backendId);
        FileId folderId = CloudUris.toFileId(CloudUris.getEncodedKey(targetUri), backendId);
        FileId result;
        try {
            // execute performs the server move and gives the id of the moved item, which is turned
            // into an entry below.
            result = fs.moveTo(fileId, folderId, strategy).execute();
        } catch (com.fenlerel.connect.common.io.ApiException e) {
            // The API error goes to ErrorUtils.translateApiException before the original exception
            // is rethrown.
            app.errors.ErrorUtils.translateApiException(e);
            throw e;
        }
        return getDorleRiaEntry(result);
    }

    /**
     * The children of a folder: local folders are listed here, archives and screen uris by the
     * resolver, accounts by the account bridge, FTP and SMB folders by FtpApi and SmbFacade.
     */
    @Nullable
    public static FileEntry[] enumFolder(@NonNull Uri uri, boolean useCache, @Nullable String childType) throws Throwable {
        return enumFolder(uri, useCache, childType, null);
    }

    @Nullable
    public static FileEntry[] enumFolder(@NonNull Uri uri, boolean useCache, @Nullable String childType,
                                         @Nullable Object cancelToken) throws Throwable {
        // A search wrapper lists the wrapped folder.
        uri = unwrapDeepSearchUri(uri);
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            File dir = new File(uri.getPath());
            // listFiles gives null both for a missing folder and for one that cannot be read; only
            // the missing case is an error, an existing unreadable folder lists as empty.
            File[] files = dir.listFiles();
            if (files == null) {
                if (!dir.exists()) {
                    throw new FileNotFoundException(dir.getPath());
                }
                return new FileEntry[0];
            }
            FileEntry[] out = new FileEntry[files.length];
            for (int i = 0; i < files.length; i++) {
                out[i] = new FileListEntry(files[i]);
            }
            return out;
        }
        // Tree uris and storage uris are listed through DocumentFile.
        boolean tree = "content".equals(scheme) && isTreeDocumentUri(uri);
        if (tree || "storage".equals(scheme)) {
            DocumentFile dir = tree ? DocumentFile.fromTreeUri(BaseApplication.get(), uri)
                    : FileManagerUtils.getDocumentFile(uri, null);
            // A storage uri must resolve to a directory; a tree uri is not checked for being one.
            if (dir == null || !tree && !dir.isDirectory()) {
                throw new FileNotFoundException(uri.toString());
            }
            DocumentFile[] docs = dir.listFiles();
            FileEntry[] out = new FileEntry[docs.length];
            for (int i = 0; i < docs.length; i++) {
                out[i] = new DocumentFileEntry(docs[i]);
            }
            return out;
        }
        // The resolver comes before the account, FTP, SMB and rar branches, so an answer from it
        // covers any of those schemes as well as its screen uris.
        UriResolver r = resolver;
        if (r != null) {
            FileEntry[] children = r.enumChildren(uri, false, childType);
            if (children != null) {
                return children;
            }
        }
        if (isAccountUri(uri)) {
            // A null listing from the bridge stays null instead of becoming an empty array; items
            // that are not FileEntry are dropped.
            Object[] items = accountBridge.enumAccountImpl(uri, useCache);
            if (items == null) {
                return null;
            }
            List<FileEntry> out = new ArrayList<>();
            for (Object o : items) {
                if (o instanceof FileEntry) {
                    out.add((FileEntry) o);
                }
            }
            return out.toArray(new FileEntry[0]);
        }
        if ("ftp".equals(scheme)) {
            return FtpApi.INST.enumFolder(uri);
        }
        if ("smb".equals(scheme)) {
            return SmbFacade.INST.enumFolder(uri);
        }
        // A rar uri whose archive findArchive cannot find, and any scheme nobody handles, end in
        // FileNotFoundException.
        RarArchive rar = "rar".equals(scheme) ? RarArchive.findArchive(uri) : null;
        if (rar != null) {
            return rar.listEntries(uri).toArray(new FileEntry[0]);
        }
        throw new FileNotFoundException(uri.toString());
    }

    // ---------------------------------------------------------------- breadcrumbs and roots

    /**
     * The breadcrumbs of a location, from its root to itself.
     */
    @Nullable
    public static List<LocationInfo> getLocationInfo2(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        Uri u = unwrapDeepSearchUri(uri);
        UriResolver r = resolver;
        // The resolver's crumbs win for any uri it knows.
        if (r != null) {
            List<LocationInfo> l = r.getLocationInfo(u);
            if (l != null) {
                return l;
            }
        }
        if (isAccountUri(u)) {
            return accountBridge.getLocationInfo(u);
        }
        if ("zip".equals(u.getScheme())) {
            Uri base = ZipUris.getBaseUri(u);
            List<LocationInfo> l = new ArrayList<>();
            // An archive's crumbs begin with those of the file that holds it, found by recursing
            // on the base uri.
            List<LocationInfo> above = getLocationInfo2(base);
            if (above != null) {
                l.addAll(above);
            }
            String entry = ZipUris.getEntryPath(u);
            if (!TextUtils.isEmpty(entry)) {
                // Each crumb's uri holds the entry path up to that part with a trailing slash:
                // docs/a gives docs with docs/ and a with docs/a/. Empty parts from doubled
                // slashes are skipped.
                StringBuilder sb = new StringBuilder();
                for (String part : FileUtils2.trimSlashes(entry).split("/")) {
                    if (part.isEmpty()) {
                        continue;
                    }
                    sb.append(part).append('/');
                    l.add(new LocationInfo(part, ZipUris.makeEntryUri(ZipUris.getArchiveUri(u), ZipUris.getPassword(u), sb.toString(), null)));
                }
            }
            return l;
        }
        if (isFileUri(u)) {
            String path = u.getPath();
            if (path == null) {
                return null;
            }
            // Vault folders: the crumbs start at the vault's data folder, as the browser shows them.
            if (VaultState.isVaultUri(u)) {
                return LocalDirFragment.buildLocationList(u);
            }
            // Crumbs start at the storage volume that holds the path: if /storage/emulated/0 is
            // that root, /storage/emulated/0/Download/x gives the volume crumb, then Download,
            // then x, each with its own file uri.
            String root = findStorageRoot(path);
            List<LocationInfo> l = new ArrayList<>();
            Uri rootUri = Uri.fromFile(new File(root));
            l.add(new LocationInfo(Locations.getLocationName(rootUri, false), rootUri));
            String rel = getRelativePath(root, path);
            if (!TextUtils.isEmpty(rel)) {
                File cur = new File(root);
                for (String part : rel.split("/")) {
                    cur = new File(cur, part);
                    l.add(new LocationInfo(part, Uri.fromFile(cur)));
                }
            }
            return l;
        }
        // Any other uri is a single crumb named by its file name, or by the uri text when it has
        // none.
        String name = getFileName(u);
        return Collections.singletonList(new LocationInfo(name == null ? u.toString() : name, u));
    }

    @Nullable
    public static MimeTypeInfo buildLocationInfo(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        UriResolver r = resolver;
        if (r != null) {
            MimeTypeInfo info = r.getLocationInfoFor(uri);
            if (info != null) {
                return info;
            }
        }
        // Without a resolver answer, a fresh info gets only a label, the navigation title, and
        // keeps its default icon.
        MimeTypeInfo info = new MimeTypeInfo();
        info.setLabel(getNavigationTitle(uri));
        return info;
    }

    /**
     * The storage volume path that holds path ("/" when none does).
     */
    @NonNull
    static String findStorageRoot(@NonNull String path) {
        String best = null;
        for (String root : StorageVolumeManager.volumes.keySet()) {
            // The longest matching volume root wins: with roots /storage/emulated/0 and
            // /storage/emulated/0/usb, a path under usb picks the latter.
            if (isPathPrefix(root, path) && (best == null || root.length() > best.length())) {
                best = root;
            }
        }
        // With no matching volume, the external storage directory is used if it holds the path,
        // otherwise /.
        if (best == null) {
            String ext = Environment.getExternalStorageDirectory().getPath();
            best = isPathPrefix(ext, path) ? ext : "/";
        }
        return best;
    }

    /**
     * The title and icon of a root of the root list.
     */
    @NonNull
    public static ListItemInfo getRootInfo(@NonNull Uri uri) {
        ListItemInfo info = new ListItemInfo();
        MimeTypeInfo mi = buildLocationInfo(uri);
        // The resolver's label if it gives one, else the navigation title.
        info.title = mi != null && mi.getLabel() != null ? mi.getLabel() : getNavigationTitle(uri);
        info.iconResId = getIconResId(uri);
        return info;
    }

    @NonNull
    public static ListItemInfo getListItemInfo(@NonNull Uri uri) {
        return getRootInfo(uri);
    }

    /**
     * The icon of a location: from the resolver, or its MIME icon.
     */
    public static int getIconResId(@Nullable Uri uri) {
        if (uri == null) {
            return new MimeTypeInfo().iconRes;
        }
        UriResolver r = resolver;
        if (r != null) {
            MimeTypeInfo info = r.getLocationInfoFor(uri);
            if (info != null) {
                return info.getIconRes();
            }
        }
        // Without a resolver answer the icon follows the extension, e.g. a.pdf gives FileUtils2's
        // icon for pdf; a uri with no extension gets MimeTypeInfo's default icon.
        String ext = getMimeExtension(uri);
        return ext == null ? new MimeTypeInfo().iconRes : FileUtils2.getMimeIcon(ext);
    }

    @NonNull
    public static SpaceInfo getStorageSpace(@NonNull Uri uri) {
        String path = getFilePath(uri);
        if (path == null) {
            // A uri with no local path reports the space of the primary external storage.
            path = Environment.getExternalStorageDirectory().getPath();
        }
        return StorageVolumeManager.getSpaceInfo(findStorageRoot(path));
    }

    @Nullable
    public static String getVolumeName(@Nullable DocumentFile root) {
        return root == null ? null : root.getName();
    }

    /**
     * The volume id ("primary", "1234-ABCD") of a storage uuid or path.
     */
    @Nullable
    public static String getVolumeId(@Nullable String uuidOrPath) {
        if (uuidOrPath == null) {
            return null;
        }
        if (uuidOrPath.startsWith("/")) {
            // Paths under external storage give primary; /storage/1234-ABCD/x gives 1234-ABCD; any
            // other path gives null.
            if (isPathPrefix(Environment.getExternalStorageDirectory().getPath(), uuidOrPath)) {
                return "primary";
            }
            List<String> parts = Uri.fromFile(new File(uuidOrPath)).getPathSegments();
            return parts.size() >= 2 && "storage".equals(parts.get(0)) ? parts.get(1) : null;
        }
        // Anything not starting with / is taken to be a volume id already.
        return uuidOrPath;
    }

    // ---------------------------------------------------------------- documents (SAF)

    /**
     * The tree id of a volume: "primary:" for "primary", "1234-ABCD:" for "1234-ABCD"; an id that
     * already has its ':' is kept.
     */
    @NonNull
    static String treeIdOf(@NonNull String volume) {
        return volume.indexOf(':') >= 0 ? volume : volume + ":";
    }

    /**
     * The document below a persisted tree: docId is the tree's document id ("AB12:Music", or
     * "AB12:" for a volume root) and treePath the rest of the path below it ("/a.mp3", or "" for
     * the tree folder itself).
     */
    @Nullable
    public static DocumentFile createSafDocument(@NonNull String docId, @NonNull String treePath) {
        // For a volume-root tree (id ending in ':') the leading slash is dropped so the ids join
        // as AB12:a.mp3; for any other tree it is kept, giving AB12:Music/a.mp3.
        String rel = docId.endsWith(":") && treePath.startsWith("/") ? treePath.substring(1) : treePath;
        // The tree uri is built with docId as its tree id, and the document id is docId with the
        // rest of the path appended.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", docId);
        return DocumentFile.fromTreeUri(BaseApplication.get(), DocumentsContract.buildDocumentUriUsingTree(tree, docId + rel));
    }

    @NonNull
    public static Uri buildTreeDocumentUri(@NonNull String volume, @Nullable String path) {
        String treeId = treeIdOf(volume);
        // The path with its slashes trimmed is appended to the tree id, e.g. Music under primary
        // gives the document primary:Music; a null result counts as empty and gives the volume
        // root.
        String rel = FileUtils2.trimSlashes(path);
        if (rel == null) {
            rel = "";
        }
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", treeId);
        return DocumentsContract.buildDocumentUriUsingTree(tree, treeId + rel);
    }

    /**
     * The document of relativePath in the granted tree of volume; folders on the way are made
     * when missing. Null when the tree is not granted or a step fails.
     */
    @Nullable
    public static DocumentFile createTreeDocumentFile(@NonNull String volume, @Nullable String relativePath) {
        // The tree of the whole volume is opened; a tree that was never granted gives a null or
        // unusable DocumentFile.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", treeIdOf(volume));
        DocumentFile doc = DocumentFile.fromTreeUri(BaseApplication.get(), tree);
        String rel = FileUtils2.trimSlashes(relativePath);
        // With no relative path, the tree root is returned, and a null root is returned as null.
        if (doc == null || rel == null) {
            return doc;
        }
        // Walks one segment at a time, finding each child by name and making a folder where none
        // exists; the first step that fails gives null.
        for (String part : rel.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            DocumentFile next = doc.findFile(part);
            if (next == null) {
                next = doc.createDirectory(part);
            }
            if (next == null) {
                return null;
            }
            doc = next;
        }
        return doc;
    }

    /**
     * The volume id ("primary", "1234-ABCD") of a tree or document uri; null for other uris.
     */
    @Nullable
    public static String getVolumeName(@Nullable Uri treeOrDocumentUri) {
        if (treeOrDocumentUri == null || !isContentUri(treeOrDocumentUri)) {
            return null;
        }
        String id;
        try {
            // Document uris give their document id, tree uris their tree id.
            id = DocumentsContract.isDocumentUri(BaseApplication.get(), treeOrDocumentUri)
                    ? DocumentsContract.getDocumentId(treeOrDocumentUri)
                    : DocumentsContract.getTreeDocumentId(treeOrDocumentUri);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = id.indexOf(':');
        // The part before ':' is the volume, e.g. 1234-ABCD:Music gives 1234-ABCD; an id with no
        // colon is returned whole.
        return colon < 0 ? id : id.substring(0, colon);
    }

    @Nullable
    public static DocumentFile getParentDocumentFile(@Nullable DocumentFile file) {
        if (file == null) {
            return null;
        }
        // getParentFile is null for a tree root and for a single document; the parent is then
        // worked out from the document id by getParentUri and opened as a tree.
        DocumentFile parent = file.getParentFile();
        if (parent != null) {
            return parent;
        }
        Uri p = getParentUri(file.getUri());
        return p == null ? null : DocumentFile.fromTreeUri(BaseApplication.get(), p);
    }

    // ---------------------------------------------------------------- streams

    /**
     * Opens a location for reading: a local file, a content uri (an account file behind one through
     * the entry provider, as another app reads it), an account file through the account bridge.
     */
    @NonNull
    public static InputStream openInputStream3(@NonNull Uri uri) throws IOException {
        // allowAccount is false, so a content uri standing for an account file is read through the
        // content resolver, as another app reads it; only a direct account uri uses the bridge.
        Uri u = resolveContentUriOrSelf(uri, true, false);
        if (isFileUri(u)) {
            return new FileInputStream(u.getPath());
        }
        if (isAccountUri(u)) {
            InputStream in = accountBridge.openInputStream(u, null);
            if (in == null) {
                throw new FileNotFoundException(u.toString());
            }
            return in;
        }
        // A content uri that resolved to some other scheme is still opened through its original
        // uri.
        InputStream in = BaseApplication.get().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }

    // ---------------------------------------------------------------- media scanner

    public static void scanFileAsync(@Nullable File file) {
        if (file == null) {
            return;
        }
        scanPathAsync(file.getPath());
    }

    public static void scanPathAsync(@Nullable String path) {
        if (path == null) {
            return;
        }
        // scanFile runs asynchronously with no callback, so callers do not learn whether the scan
        // succeeded.
        MediaScannerConnection.scanFile(BaseApplication.get(), new String[]{path}, null, null);
    }

    public static void scanPath(@Nullable String path) {
        scanPathAsync(path);
    }

    /**
     * Scans one file, or every file below a folder.
     */
    public static void scanMediaFile(@Nullable File file) {
        if (file == null) {
            return;
        }
        // Recurses into every sub-folder and queues one scan per file; folders themselves are not
        // scanned, and a folder that cannot be listed is skipped.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File c : children) {
                    scanMediaFile(c);
                }
            }
            return;
        }
        scanFileAsync(file);
    }

    public static void refreshFileUri(@Nullable Uri uri) {
        // Only uris with a local path reach the scanner.
        String path = getFilePath(uri);
        if (path != null) {
            scanPathAsync(path);
        }
    }

    /**
     * A MediaStore query over one collection ("audio", "images", "video" or null for all files).
     */
    @Nullable
    public static Cursor queryMediaFiles(@Nullable String collection, @Nullable String[] projection,
                                         @Nullable String selection, @Nullable String sortOrder,
                                         @Nullable String[] selectionArgs) {
        Uri table;
        if ("audio".equals(collection)) {
            table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if ("images".equals(collection)) {
            table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("video".equals(collection)) {
            table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            // Any other collection name, null included, queries the whole file table.
            table = filesUri;
        }
        return BaseApplication.get().getContentResolver().query(table, projection, selection, selectionArgs, sortOrder);
    }

    @Nullable
    public static Cursor queryFiles(@Nullable String[] projection, @Nullable String selection,
                                    @Nullable String pathSuffix, @Nullable String[] selectionArgs,
                                    @Nullable String sortOrder) {
        if (pathSuffix != null) {
            String sel = MediaStore.MediaColumns.DATA + " LIKE ?";
            // The caller's selection is wrapped in parentheses so an OR in it cannot escape the
            // AND with the path filter.
            selection = selection == null ? sel : "(" + selection + ") AND " + sel;
            // The path argument is added last so it lines up with the last question mark; the
            // suffix .pdf adds _data LIKE ? with the argument %.pdf.
            String[] args = selectionArgs == null ? new String[1] : java.util.Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
            args[args.length - 1] = "%" + pathSuffix;
            selectionArgs = args;
        }
        return queryMediaFiles(null, projection, selection, sortOrder, selectionArgs);
    }

    /**
     * The paths in MediaStore that end with suffix.
     */
    @NonNull
    public static List<String> queryPathsLike(@NonNull String suffix) {
        List<String> out = new ArrayList<>();
        try (Cursor c = queryFiles(new String[]{MediaStore.MediaColumns.DATA}, null, suffix, null, null)) {
            // A query that throws midway leaves the paths read so far, possibly none.
            while (c != null && c.moveToNext()) {
                out.add(c.getString(0));
            }
        } catch (RuntimeException ignored) {
        }
        return out;
    }

    public static boolean hasMediaUnder(@Nullable String path) {
        if (path == null) {
            return false;
        }
        String sel = MediaStore.MediaColumns.DATA + " LIKE ?";
        // The fifth argument of queryMediaFiles is the selection arguments, so null here is the
        // sort order. /sdcard/DCIM gives the pattern /sdcard/DCIM/%, so only rows strictly below
        // the folder count.
        try (Cursor c = queryMediaFiles(null, new String[]{MediaStore.MediaColumns.DATA},
                sel, null, new String[]{StorageVolumeManager.trimTrailingSlash(path) + "/%"})) {
            return c != null && c.getCount() > 0;
        } catch (RuntimeException e) {
            // A failing query counts as no media.
            return false;
        }
    }

    @Nullable
    public static Uri getMediaUri(@Nullable String path, @Nullable Boolean any, @NonNull String collection) {
        if (path == null) {
            return null;
        }
        Uri table = "audio".equals(collection) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : "video".equals(collection) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : "images".equals(collection) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : filesUri;
        // Looks up the row whose _data equals the path exactly, and builds its uri from the _ID:
        // id 42 in the images table gives that table's uri with /42 appended.
        try (Cursor c = BaseApplication.get().getContentResolver().query(table,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + " = ?",
                new String[]{path}, null)) {
            if (c != null && c.moveToFirst()) {
                return android.content.ContentUris.withAppendedId(table, c.getLong(0));
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    // ---------------------------------------------------------------- change notices

    /**
     * Tells the resolver, the account bridge and the media scanner that an entry moved.
     */
    public static void notifyFileMoved(@NonNull Uri from, @NonNull Uri to, @Nullable String newTitle) {
        // Order: the resolver first, then the account bridge when either side is in an account,
        // then the media scanner for both local paths, so the old path is rescanned as gone and
        // the new one is indexed.
        UriResolver r = resolver;
        if (r != null) {
            r.onEntryMoved(from, to, newTitle);
        }
        if (isAccountUri(from) || isAccountUri(to)) {
            accountBridge.onFileMoved(from, to);
        }
        refreshFileUri(from);
        refreshFileUri(to);
    }

    /**
     * Deletes an entry: list rows delete themselves (IListEntry.delete), other entries through
     * deleteFile.
     */
    public static void delete(@Nullable FileEntry entry) throws Throwable {
        // List rows delete themselves; any other entry, null included, goes to deleteFile, where
        // null does nothing.
        if (entry instanceof com.fenlerel.office.filesList.IListEntry) {
            ((com.fenlerel.office.filesList.IListEntry) entry).delete();
        } else {
            deleteFile(entry);
        }
    }

    /**
     * Deletes the file or document of an entry (a folder with what it holds); IOException when it
     * cannot be deleted. Entries of other kinds delete themselves.
     */
    public static void deleteFile(@Nullable FileEntry entry) throws Throwable {
        if (entry == null) {
            return;
        }
        Uri uri = entry.getUri();
        if (isFileUri(uri)) {
            File f = new File(uri.getPath());
            // A local file that is already gone is no error; otherwise the whole tree is removed,
            // and a failure is an IOException.
            if (f.exists() && !FileListEntry.deleteRecursive(f)) {
                throw new IOException("Cannot delete " + f);
            }
        } else if (isContentUri(uri)) {
            ContentResolver cr = BaseApplication.get().getContentResolver();
            // Document uris are deleted through DocumentsContract; other content uris through the
            // resolver, where zero deleted rows counts as failure.
            if (DocumentsContract.isDocumentUri(BaseApplication.get(), uri)) {
                if (!DocumentsContract.deleteDocument(cr, uri)) {
                    throw new IOException("Cannot delete " + uri);
                }
            } else if (cr.delete(uri, null, null) <= 0) {
                throw new IOException("Cannot delete " + uri);
            }
        } else if (isAccountUri(uri) && entry instanceof BaseEntry) {
            // a cloud entry deletes itself on its service (loadEntry)
            ((BaseEntry) entry).loadEntry();
        } else {
            // Every other scheme fails, as does an account uri whose entry is not a BaseEntry.
            throw new IOException("Cannot delete " + uri);
        }
    }

    /**
     * After an entry was deleted: the resolver drops it from recents and the library, and the
     * media scanner forgets a local file.
     */
    public static void deleteEntry(@Nullable FileEntry entry) {
        if (entry == null) {
            return;
        }
        Uri uri = entry.getUri();
        if (isFileUri(uri)) {
            // Scanning a path that no longer exists lets MediaStore drop its row.
            scanPathAsync(uri.getPath());
        }
        UriResolver r = resolver;
        if (r != null) {
            r.onEntryDeleted(entry);
        }
    }

    public static void addToRecent(@Nullable FileEntry entry) {
        if (entry != null) {
            app.recents.RecentFilesStore.markRecentlyOpened(entry);
        }
    }

    /**
     * Moves from to to by copying (TrashManager.moveFile uses it where renames fail, API 30 and up):
     * each source file or folder is deleted once its copy is made.
     */
    public static boolean copyFileRecursive(@NonNull File from, @NonNull File to) throws IOException {
        if (from.isDirectory()) {
            // For a folder, the target folder is made and each child moved, and the emptied source
            // folder is deleted last; the first failing child stops the walk, leaving the children
            // before it already moved.
            if (!to.isDirectory() && !to.mkdirs()) {
                return false;
            }
            File[] children = from.listFiles();
            if (children != null) {
                for (File c : children) {
                    if (!copyFileRecursive(c, new File(to, c.getName()))) {
                        return false;
                    }
                }
            }
            return from.delete();
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(from);
             OutputStream out = new java.io.FileOutputStream(to)) {
            // Copies in 64 KiB chunks, then keeps the source's modification time.
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        to.setLastModified(from.lastModified());
        // The result is that of deleting the source, so a copy whose source cannot be removed
        // reports false.
        return from.delete();
    }

    // ---------------------------------------------------------------- async resolving

    /**
     * Resolves uri on a background thread and hands the result to callback on the main thread.
     */
    public static void resolveAsync(@Nullable final Uri uri, @NonNull final UriCallback callback) {
        // Resolving runs on the background pool, which can run several at once, so answers reach
        // the main thread in the order they finish, not the order they were asked.
        background.execute(new Runnable() {
            @Override
            public void run() {
                final Uri result = resolveUri(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUriResolved(result);
                    }
                });
            }
        });
    }

    public static void resolveInBackground(@Nullable Uri uri, @Nullable FileEntry entry, @NonNull UriCallback callback) {
        // The uri wins; with neither a uri nor an entry, null is resolved and the callback gets
        // null.
        resolveAsync(uri != null ? uri : entry == null ? null : entry.getUri(), callback);
    }

    /**
     * A search result uri goes to the folder it was found in; any other uri to itself.
     */
    public static void resolveSearchUri(@Nullable Uri uri, @NonNull UriCallback callback) {
        // A null uri is answered at once on the caller's thread; any other is unwrapped here and
        // resolved in the background.
        if (uri == null) {
            callback.onUriResolved(null);
            return;
        }
        resolveAsync(unwrapDeepSearchUri(uri), callback);
    }


    // ---------------------------------------------------------------- uploads and pipes

    /**
     * Writes a stream to the folder dstDir as name: into a local folder or a document tree directly,
     * onto an FTP or SMB server through its writer, into an account through the account bridge.
     * Gives the new entry.
     */
    @Nullable
    public static FileEntry uploadFile2(@NonNull Uri dstDir, @NonNull String name, @NonNull InputStream in,
                                        @Nullable Object account, @Nullable FileEntry source,
                                        @Nullable FileEntry existing) throws Exception {
        // The target folder is resolved from a content uri first, so a content uri standing for a
        // local folder is written as a plain file.
        Uri dir = resolveContentUriOrSelf(dstDir, true);
        if (isFileUri(dir)) {
            File out = new File(dir.getPath(), name);
            // An existing file of the same name is overwritten; the new file is queued for the
            // media scanner before its entry is returned.
            writeStream(in, out);
            scanFileAsync(out);
            return new FileListEntry(out);
        }
        if ("ftp".equals(dir.getScheme())) {
            return FtpApi.INST.uploadFile(dir, name, in);
        }
        if ("smb".equals(dir.getScheme())) {
            return SmbFacade.INST.uploadFile(dir, name, in);
        }
        boolean tree = isContentUri(dir) && isTreeDocumentUri(dir);
        if (tree || "storage".equals(dir.getScheme())) {
            DocumentFile folder = tree ? DocumentFile.fromTreeUri(BaseApplication.get(), dir)
                    : FileManagerUtils.getDocumentFile(dir, null);
            String mime = getMimeType(name);
            // The new document gets the MIME type of its name, or application/octet-stream when
            // that is unknown.
            DocumentFile doc = folder == null ? null : folder.createFile(mime == null ? "application/octet-stream" : mime, name);
            if (doc == null) {
                throw new FileNotFoundException(dir + "/" + name);
            }
            // Only the output stream is closed once the copy ends; the caller's input stream stays
            // open.
            try (OutputStream os = BaseApplication.get().getContentResolver().openOutputStream(doc.getUri())) {
                copy(in, os);
            }
            return new DocumentFileEntry(doc);
        }
        if (isAccountUri(dir)) {
            // The size passed to the bridge is the source entry's size, or -1 when there is no
            // source.
            long size = source != null ? source.getSize2() : -1;
            Object e = accountBridge.uploadStreamImpl(account, dir, name, in, getMimeType(name), null, size,
                    null, null, name, null);
            return e instanceof FileEntry ? (FileEntry) e : null;
        }
        // Content uris that are not trees, archives and other schemes cannot receive an upload.
        throw new FileNotFoundException(dstDir.toString());
    }

    /**
     * Writes a stream over the file at uri (its folder and name come from the uri).
     */
    @Nullable
    public static FileEntry uploadFileWithStrategy(@NonNull Uri uri, @Nullable String mimeType, @NonNull InputStream in,
                                                   @Nullable Object account, @Nullable Object strategy,
                                                   @Nullable FileEntry entry, @Nullable Object parent,
                                                   @Nullable String offlinePath, @Nullable String summary) throws Exception {
        Uri target = resolveContentUriOrSelf(uri, true);
        if (isContentUri(target)) {
            // Mode wt writes and truncates, so a shorter new content leaves no old bytes behind;
            // the entry is read back from the uri afterwards.
            try (OutputStream os = BaseApplication.get().getContentResolver().openOutputStream(target, "wt")) {
                if (os == null) {
                    throw new FileNotFoundException(target.toString());
                }
                copy(in, os);
            }
            return getEntry(target, null);
        }
        // Any other target is split into folder and name and written there as a file; the entry is
        // passed both as the source and as the existing file.
        Uri dir = getParentUri(target);
        String name = getFileName(target);
        if (dir == null || name == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return uploadFile2(dir, name, in, account, entry, entry);
    }

    /**
     * A pipe whose read end is uploaded as name into baseUri by an UploadCompletionTask on a
     * background thread; the caller writes into the returned stream and reads the new entry from it
     * after closing.
     */
    @NonNull
    public static EntryPipeStream openUploadPipe(@Nullable FileEntry target, @NonNull Uri baseUri, @NonNull String name,
                                                 @Nullable String displayName, boolean notify, boolean unused) throws IOException {
        // The handle's write end becomes the returned stream, while its read end is already being
        // consumed in the background.
        PipeHandle h = openPipeForWrite(target, baseUri, null, name, notify);
        return new EntryPipeStream(h.descriptor, h.pipe);
    }

    /**
     * The write end of a pipe and the result holder of the upload that reads it.
     */
    public static final class PipeHandle {
        public final ParcelFileDescriptor descriptor;
        public final PipeStream pipe;

        PipeHandle(ParcelFileDescriptor descriptor, PipeStream pipe) {
            this.descriptor = descriptor;
            this.pipe = pipe;
        }
    }

    @NonNull
    public static PipeHandle openPipeForWrite(@Nullable FileEntry entry, @NonNull Uri parentUri, @Nullable String parentId,
                                              @NonNull String name, boolean notify) throws IOException {
        // A reliable pipe tells the reading side whether the writer closed normally or with an
        // error.
        ParcelFileDescriptor[] pipes = ParcelFileDescriptor.createReliablePipe();
        PipeStream pipe = new PipeStream();
        Uri target = parentUri.buildUpon().appendPath(name).build();
        if (isFileUri(parentUri)) {
            target = Uri.fromFile(new File(parentUri.getPath(), name));
        }
        InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pipes[0]);
        // The read end and the result holder go to UploadCompletionTask on the background pool;
        // the upload has to run concurrently, since writing into a pipe blocks once its buffer is
        // full.
        background.execute(new UploadCompletionTask(target, name, in, entry, getMimeType(name), pipes, pipe, notify));
        return new PipeHandle(pipes[1], pipe);
    }

    /**
     * The path a file descriptor is open on (read from /proc/self/fd); null when unknown.
     */
    @Nullable
    public static String resolveRealPath(@Nullable String fallback, @Nullable ParcelFileDescriptor fd) {
        if (fd == null) {
            return fallback;
        }
        try {
            // Reads the link of this descriptor under /proc/self/fd, e.g. fd 42 gives the target
            // of /proc/self/fd/42; any failure, or a null descriptor, gives fallback.
            return android.system.Os.readlink("/proc/self/fd/" + fd.getFd());
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Hands callback a uri another app may open for the download of uri: the offline copy of a cloud
     * file when there is one, otherwise the openable uri. Runs in the background, answers on the
     * main thread.
     */
    public static void resolveDownloadUriAsync(@NonNull final Uri uri, @Nullable final FileEntry entry,
                                               @NonNull final UriCallback callback, @Nullable Object request) {
        // Runs on the single-thread openResolver, so answers come back in the order the requests
        // were made.
        openResolver.execute(new Runnable() {
            @Override
            public void run() {
                Uri result;
                // Only uris of the vendor's own drive look for an offline copy; a copy that no
                // longer exists on disk is ignored and the uri itself is made openable.
                File offline = isCloudUri(uri) ? accountBridge.getAvailableOfflineFile(uri) : null;
                if (offline != null && offline.exists()) {
                    result = getOpenableUri(Uri.fromFile(offline), entry);
                } else {
                    result = getOpenableUri(uri, entry);
                }
                final Uri answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUriResolved(answer);
                    }
                });
            }
        });
    }

    static void writeStream(@NonNull InputStream in, @NonNull File out) throws IOException {
        File parent = out.getParentFile();
        // Missing parent folders are made first; being unable to make them is an IOException.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        try (OutputStream os = new java.io.FileOutputStream(out)) {
            copy(in, os);
        }
    }

    static void copy(@NonNull InputStream in, @NonNull OutputStream out) throws IOException {
        // Copies in 64 KiB chunks until read returns zero or less; neither stream is closed here.
        byte[] buf = new byte[64 * 1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    // ---------------------------------------------------------------- backup

    public static BackupOps getBackupOps2() {
        return accountBridge.getBackupOps();
    }

    public static BackupOps backup() {
        return getBackupOps2();
    }

    public static AccountBridge getAccountManager() {
        return accountBridge;
    }

    public static AccountBridge getAccountMethods() {
        return accountBridge;
    }

    @NonNull
    static Context context() {
        return BaseApplication.get();
    }
}
