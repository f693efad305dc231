package app.cloud.listing;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.office.onlineDocs.AccountType;

import app.billing.purchase.LicenseManager;
import app.core2.BaseApplication;

import java.util.ArrayDeque;
import java.util.List;

/**
 * Uris of the vendor's drive: account://dorleria/&lt;account id&gt;/&lt;segment&gt;/..., where each segment
 * below the account is "name*key": the file name, then after the last '*' the encoded file key
 * (owner account, key and optionally revision, see encodeFileKey). The account's virtual folders
 * (recent files, shared files, backups) are segments whose key is one of the *_KEY constants.
 */
public final class CloudUris {

    /**
     * Answered on a worker thread.
     */
    public interface ResultCallback {
        @WorkerThread
        void onResult(boolean result);
    }

    public static final char KEY_SEPARATOR = '*';
    /**
     * Parts of an encoded file key: account, key and revision, each Uri-encoded.
     */
    public static final char KEY_PART_SEPARATOR = ':';

    public static final String RECENTS_KEY = "recents";
    public static final String SHARED_WITH_ME_KEY = "shared_with_me";
    public static final String SHARED_BY_ME_KEY = "shared_by_me";
    public static final String BACKUPS_KEY = "backups";

    public static final Uri BASE_URI = new Uri.Builder().scheme("account").authority(AccountType.DorleRia.authority).build();
    /**
     * The drive without an account.
     */
    public static final Uri ROOT_URI = BASE_URI;
    /**
     * Broadcast (DirUpdateManager) when the drive's free space is known anew.
     */
    public static final Uri STATFS_URI = BASE_URI.buildUpon().appendPath(".statfs").build();

    private CloudUris() {
    }

    public static boolean isCloudUri(@Nullable Uri uri) {
        return uri != null && "account".equals(uri.getScheme()) && AccountType.DorleRia.authority.equals(uri.getAuthority());
    }

    /**
     * account://dorleria/accountId; BASE_URI for a null id.
     */
    @NonNull
    public static Uri buildRootUri(@Nullable String accountId) {
        if (accountId == null)
            return BASE_URI;
        return BASE_URI.buildUpon().appendPath(accountId).build();
    }

    @NonNull
    public static Uri getAccountRoot(@Nullable String accountId) {
        return buildRootUri(accountId);
    }

    /**
     * The root of the signed-in user's drive (BASE_URI when nobody is signed in).
     */
    @NonNull
    public static Uri getRootUri() {
        return buildRootUri(BaseApplication.getLoginService().getUserId());
    }

    /**
     * The signed-in user's backups folder.
     */
    @NonNull
    public static Uri getBackupsUri() {
        return getRootUri().buildUpon().appendPath("Backups" + KEY_SEPARATOR + BACKUPS_KEY).build();
    }

    /**
     * The first path segment: the account id; null when the uri has none.
     */
    @Nullable
    public static String getRootSegment(@NonNull Uri uri) {
        List<String> segs = uri.getPathSegments();
        return segs.isEmpty() ? null : segs.get(0);
    }

    public static boolean isRootUri(@NonNull Uri uri) {
        return isCloudUri(uri) && uri.getPathSegments().size() <= 1;
    }

    /**
     * The encoded key after the last '*' of the last segment; null for the account root and for
     * segments without a key.
     */
    @Nullable
    public static String getEncodedKey(@NonNull Uri uri) {
        List<String> segs = uri.getPathSegments();
        if (segs.size() < 2)
            return null;
        return keyOf(segs.get(segs.size() - 1));
    }

    @Nullable
    private static String keyOf(@NonNull String segment) {
        if (segment.endsWith("/"))
            segment = segment.substring(0, segment.length() - 1);
        int i = segment.lastIndexOf(KEY_SEPARATOR);
        return i < 0 ? null : segment.substring(i + 1);
    }

    @NonNull
    private static String nameOf(@NonNull String segment) {
        int i = segment.lastIndexOf(KEY_SEPARATOR);
        return i < 0 ? segment : segment.substring(0, i);
    }

    /** A segment's name as the user gave it: segments hold it Uri-encoded, as DorleRiaListEntry builds them. */
    @NonNull
    private static String decodedNameOf(@NonNull String segment) {
        return Uri.decode(nameOf(segment));
    }

    public static String encodePart(@NonNull String s) {
        // Uri.encode keeps '*', which separates the key from the name.
        return Uri.encode(s).replace("*", "%2A");
    }

    /**
     * The encoded form of a file key: account:key, or account:key:revision.
     */
    @NonNull
    public static String encodeFileKey(@Nullable String account, @NonNull String key, @Nullable String revision) {
        StringBuilder sb = new StringBuilder();
        sb.append(account != null ? encodePart(account) : "").append(KEY_PART_SEPARATOR).append(encodePart(key));
        if (revision != null)
            sb.append(KEY_PART_SEPARATOR).append(encodePart(revision));
        return sb.toString();
    }

    /**
     * Account, key and revision of an encoded file key; null for a key without KEY_PART_SEPARATOR,
     * which is no key of this drive (other services' segments carry their own ids after the '*').
     */
    @Nullable
    private static String[] splitKey(@Nullable String encodedKey) {
        if (TextUtils.isEmpty(encodedKey))
            return null;
        String[] parts = encodedKey.split(String.valueOf(KEY_PART_SEPARATOR), -1);
        if (parts.length == 1)
            return null;
        String[] out = new String[3];
        out[0] = parts[0].isEmpty() ? null : Uri.decode(parts[0]);
        out[1] = Uri.decode(parts[1]);
        out[2] = parts.length > 2 && !parts[2].isEmpty() ? Uri.decode(parts[2]) : null;
        return out;
    }

    private static boolean isVirtualKey(@Nullable String key) {
        return RECENTS_KEY.equals(key) || SHARED_WITH_ME_KEY.equals(key) || SHARED_BY_ME_KEY.equals(key) || BACKUPS_KEY.equals(key);
    }

    /**
     * The file id that an encoded key names, under account when the key names no owner; null when
     * the key is empty, names a virtual folder, names a file not created yet (no key) or is another
     * service's id.
     */
    @Nullable
    public static FileId toFileId(@Nullable String encodedKey, @Nullable String account) {
        if (isVirtualKey(encodedKey))
            return null;
        String[] parts = splitKey(encodedKey);
        if (parts == null || TextUtils.isEmpty(parts[1]))
            return null;
        return new FileId(parts[0] != null ? parts[0] : account, parts[1]);
    }

    /**
     * The uri of a file id: the account root, then one segment per named ancestor, root first.
     */
    @NonNull
    public static Uri toUri(@NonNull FileId fileId) {
        Uri.Builder b = buildRootUri(fileId.getAccount()).buildUpon();
        ArrayDeque<String> path = new ArrayDeque<>();
        for (FileId f = fileId; f != null && !TextUtils.isEmpty(f.getName()); f = f.getParent()) {
            String name = stripTrailingSlash(f.getName());
            String key = f.getKey();
            path.push(key != null ? Uri.encode(name) + KEY_SEPARATOR + encodeFileKey(f.getAccount(), key, null) : encodePart(name));
        }
        for (String seg : path)
            b.appendPath(seg);
        return b.build();
    }

    /**
     * The same uri with its last segment's key pinned to revision (no revision for null).
     */
    @NonNull
    public static Uri withRevision(@NonNull Uri uri, @Nullable String revision) {
        List<String> segs = uri.getPathSegments();
        if (segs.size() < 2)
            return uri;
        String last = segs.get(segs.size() - 1);
        String[] parts = splitKey(keyOf(last));
        if (parts == null || isVirtualKey(keyOf(last)))
            return uri;
        Uri.Builder b = uri.buildUpon().path(null);
        for (int i = 0; i < segs.size() - 1; i++)
            b.appendPath(segs.get(i));
        b.appendPath(nameOf(last) + KEY_SEPARATOR + encodeFileKey(parts[0], parts[1], revision));
        return b.build();
    }

    /**
     * A drive uri as opened for another app: pinned to revision when one is given.
     */
    @NonNull
    public static Uri attachCredentials(@NonNull Uri uri, @Nullable String revision) {
        if (!isCloudUri(uri) || revision == null)
            return uri;
        return withRevision(uri, revision);
    }

    @Nullable
    private static String secondKey(@NonNull Uri uri) {
        List<String> segs = uri.getPathSegments();
        return segs.size() < 2 ? null : keyOf(segs.get(1));
    }

    public static boolean isRecentFiles(@NonNull Uri uri) {
        return isCloudUri(uri) && RECENTS_KEY.equals(secondKey(uri));
    }

    public static boolean isSharedUri(@NonNull Uri uri) {
        return getSharedType(uri) != null;
    }

    /**
     * Which shared view the uri is in; null outside them.
     */
    @Nullable
    public static SharedType getSharedType(@NonNull Uri uri) {
        if (!isCloudUri(uri))
            return null;
        String key = secondKey(uri);
        if (SHARED_WITH_ME_KEY.equals(key))
            return SharedType.WithMe;
        if (SHARED_BY_ME_KEY.equals(key))
            return SharedType.ByMe;
        return null;
    }

    /**
     * True for the backups folder itself.
     */
    public static boolean isBackupUri(@NonNull Uri uri) {
        return isCloudUri(uri) && uri.getPathSegments().size() == 2 && BACKUPS_KEY.equals(secondKey(uri));
    }

    /**
     * True for the backups folder and everything below it.
     */
    public static boolean isBackupFolder(@NonNull Uri uri) {
        return isCloudUri(uri) && BACKUPS_KEY.equals(secondKey(uri));
    }

    @NonNull
    public static String stripTrailingSlash(@NonNull String name) {
        return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }

    /**
     * The name shown for the uri: its last segment's name, without the key and a folder's "/".
     */
    @NonNull
    public static String getDisplayTitle(@NonNull Uri uri) {
        String last = uri.getLastPathSegment();
        return last == null ? "" : stripTrailingSlash(decodedNameOf(last));
    }

    /**
     * The file name the uri names, as stored (a folder keeps its "/").
     */
    @Nullable
    public static String getAccountName(@NonNull Uri uri) {
        String last = uri.getLastPathSegment();
        return last == null ? null : decodedNameOf(last);
    }

    /**
     * The visible path below the account: the names joined by "/", e.g. "Docs/a.txt"; with
     * folderSlash a trailing "/" is added (for a folder path).
     */
    @NonNull
    public static String getPathString(@NonNull Uri uri, boolean folderSlash) {
        List<String> segs = uri.getPathSegments();
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < segs.size(); i++) {
            if (sb.length() > 0)
                sb.append('/');
            sb.append(stripTrailingSlash(decodedNameOf(segs.get(i))));
        }
        if (folderSlash && sb.length() > 0)
            sb.append('/');
        return sb.toString();
    }

    /**
     * True for a file that a device backup made: its details carry the device's form and type.
     * Such files get no share link.
     */
    public static boolean isValidForCreate(@Nullable Details details, @Nullable String deviceForm, @Nullable String deviceType) {
        return details != null && !TextUtils.isEmpty(deviceForm) && !TextUtils.isEmpty(deviceType);
    }

    /**
     * Tells callback, on the calling worker thread (ConverterLauncher2 and PreviewRunnable run in a
     * VoidTask, PasteTask holds the dialog lock that ConflictCallback's prompt waits with), whether
     * the premium features are purchased.
     */
    public static void checkFeaturesPurchased(@NonNull ResultCallback callback) {
        callback.onResult(LicenseManager.getInstance().isPremium());
    }
}
