/*
 * Static helpers for a file manager. They convert between content tree/document uris and a
 * "storage" scheme uri whose path holds a tree id, then a delimiter character, then the path
 * inside the volume. toStorageUri builds that form, getStorageRoot and getStoragePath split it,
 * and the remaining storage helpers map it back to document files, tree uris and file system
 * paths. Other helpers send Firebase purchase and ad events behind remote flags, build arguments
 * for file dialogs, format durations and load times, and answer feature checks. Several feature
 * checks read the shared static featureConfig, which must be set before they are called.
 */
package app.backup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.android.ads.AdvertisingApi;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.util.DateUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.BookmarkListEntry;
import com.fenlerel.libfilemng.entry.TrashFileEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.dialog.NameDialogFragment;
import com.fenlerel.libfilemng.fragment.dialog.PropertiesDialogFragment;
import com.fenlerel.libfilemng.fragment.dialog.TransactionDialogFragment;
import com.fenlerel.libfilemng.musicplayer.Song;
import com.fenlerel.login.AccountChangedLifecycleReceiver;
import com.fenlerel.monetization.AdRequestTracking;
import com.fenlerel.monetization.GoPremiumTracking;
import android.util.Pair;

import app.core.DialogCallback;
import app.actions.OverlayManager;
import e.k.p0.hooks.Listener;
import e.k.navigation.open.ActivityStarter;
import e.k.navigation.open.BooleanCallback;
import e.k.navigation.open.FragmentHost;
import e.k.navigation.open.WallpaperTask;
import e.k.p0.p3.smb.SmbCredentials;
import app.core2.BaseApplication;
import app.about.utils.ActivityUtils;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import net.ixrino.NetworkUtils;
import app.accounts.files.FileEntries;
import app.accounts.files.FileEntry;
import app.eula.EulaUtils;
import app.logging.Logger2;
import app.login.RunnableIntentCallback;
import app.overlay.api.OverlayConfig;
import app.tags.TagManager;
import app.files.FileUtils2;
import app.files.PermissionUtils;
import app.storage.volumes.StorageVolumeManager;
import com.fenlerel.util.IoUtils;
import app.helpers.AppHelpers;

import app.billing.purchase.LicenseManager;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class FileManagerUtils {

    /**
     * Shared configuration read by the feature checks. isCloudEnabled, isAdFree, isPremiumDisabled
     * and getGoogleClientId throw NullPointerException while it is null. isLicensed and
     * areFmFeaturesEnabled also cast it to OverlayManager, so it must be one.
     */
    public static Listener featureConfig;

    /**
     * Resolves a local copy of the image asynchronously, then offers the system crop-and-set
     * screen for it. On any failure it falls back to setting the wallpaper in a background task.
     */
    public static void cropAndSetWallpaper(@NonNull final ActivityStarter host, @Nullable final Uri uri, @NonNull final FileEntry entry){
        // A null uri falls back to the entry's own uri, so the resolver always gets a non-null
        // source.
        final Uri uriSafe = (uri == null ? entry.getUri() : uri);

        // The host also receives the fallback task's result, but only when it implements
        // BooleanCallback; otherwise the task gets null.
        final BooleanCallback callback = host instanceof BooleanCallback ? (BooleanCallback) host : null;
        final FileOps.UriCallback uriCb = new FileOps.UriCallback() {
            @Override
            @TargetApi(19)
            public void onUriResolved(@Nullable Uri uri) {
                // A null uri means the download could not be resolved, so the user gets a toast
                // and no crop screen opens.
                if (uri == null) {
                    AppHelpers.showToast(R.string.dropbox_stderr, Toast.LENGTH_SHORT);
                    return;
                }

                // Request code 6699 identifies this crop result when the host's activity result
                // arrives.
                try {
                    final Intent wallpaperCropper = WallpaperManager.getInstance(BaseApplication.get()).getCropAndSetWallpaperIntent(uri);
                    host.startActivityForResult(wallpaperCropper, 6699);
                } catch (Throwable t) {
                    // Any throwable from building or starting the crop intent ends here, so the
                    // wallpaper is still set, without cropping, on the shared thread pool.
                    new WallpaperTask(entry, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        };
        // Runs asynchronously; the callback above does all further work once the uri is resolved.
        FileOps.resolveDownloadUriAsync(uriSafe, entry, uriCb, null);
    }


    /**
     * Returns true only when OverlayConfig reports provider 0. Every go-premium tracking method
     * below returns early when this is false.
     */
    public static boolean isAnalyticsEnabled() {
        return OverlayConfig.getIapProvider() == 0;
    }

    /**
     * Throws ClassCastException if featureConfig is not an OverlayManager, and
     * NullPointerException if it is null.
     */
    public static boolean isLicensed() {
        return ((OverlayManager)featureConfig).getOverlay().isLicensed();
    }

    /**
     * Returns true whenever featureConfig is set; the null check is the only way it fails.
     */
    public static boolean isCloudEnabled() {
        Objects.requireNonNull(featureConfig);
        return true;
    }

    /**
     * Converts milliseconds to "h:mm:ss", or to "mm:ss" under an hour. For example, 3,725,000 ms
     * gives 1 hour, 2 minutes and 5 seconds, so "1:02:05", and 65,000 ms gives "01:05". Negative
     * input gives an empty string.
     */
    public static String formatDuration(long dur) {
        if (dur < 0) {
            return "";
        }

        // Hours are not reduced modulo 24, so long durations show totals such as "25:00:00".
        long secs  = (dur / 1000) % 60;
        long mins  = (dur / (60 * 1000)) % 60;
        long hours = (dur / (60 * 60 * 1000));

        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d",
                    hours, mins, secs);
        } else {
            return String.format(Locale.ENGLISH, "%02d:%02d",
                    mins, secs);
        }
    }

    public static Uri withHostAuthority(Uri uri) {
        final Uri.Builder builder = uri.buildUpon();
        builder.authority(uri.getHost());
        return builder.build();
    }

    /**
     * Both buttons share one listener, which tells them apart by the button index DialogInterface
     * passes. The dialog is returned unshown.
     */
    public static AlertDialog createConfirmDialog(Activity activity, int titleRid, String message, DialogInterface.OnClickListener clicker) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(activity.getString(titleRid));
        adb.setMessage(message);
        adb.setPositiveButton(activity.getString(R.string.yes), clicker);
        adb.setNegativeButton(activity.getString(R.string.no), clicker);
        return adb.create();
    }

    /**
     * Returns true whenever featureConfig is set and throws NullPointerException when it is null.
     */
    public static boolean isAdFree() {
        Objects.requireNonNull(featureConfig);
        return true;
    }

    /**
     * Turns a storage uri into a tree document uri. The tree id comes from the second path segment
     * of its root, and the document path comes from the text after the delimiter.
     */
    public static Uri getDocumentFileFromUri(Uri storageUri) {
        final Uri storageRoot = getStorageRoot(storageUri);
        final String path = getStoragePath(storageUri);

        // Requires the root path to have at least two segments, as in /tree/<id>. Otherwise get(1)
        // throws IndexOutOfBoundsException.
        final String volume = storageRoot.getPathSegments().get(1);

        return FileOps.buildTreeDocumentUri(volume, path);
    }

    public static Uri toStorageUri(Uri treeDocumentUri) {
        final Uri.Builder storageUri = new Uri.Builder().scheme("storage");

        storageUri.encodedAuthority(treeDocumentUri.getEncodedAuthority());

        final String encodedPath = treeDocumentUri.getEncodedPath();
        final List<String> encodedSegments = Arrays.asList(encodedPath.split("/"));

        // Because the encoded path starts with "/", split yields an empty first element, so a
        // tree/document uri gives exactly five parts: "", "tree", id, "document" and document id.
        if (encodedSegments.size() == 5 && "tree".equals(encodedSegments.get(1)) && "document".equals(encodedSegments.get(3))) {
            final String volumeId  = encodedSegments.get(2);
            final String volumeIdPathPrefix = encodedSegments.get(4);
            // separates the volume part of a storage uri from the path inside it
            final String DELIMITER = "\ue000";

            storageUri.appendEncodedPath("tree").appendEncodedPath(volumeId);

            // Cuts the tree id's length off the document id, which relies on the document id
            // beginning with the tree id. For example, id primary%3A and document id
            // primary%3ADocs%2FA leave "Docs%2FA", which decodes to "Docs/A".
            final String volumeIdPathSegment = volumeIdPathPrefix.substring(volumeId.length());
            final String decodedPathSegment  = Uri.decode(volumeIdPathSegment);
            // Drops one leading slash so the relative path never starts with "/". An empty
            // remainder stays empty, which gives the volume root.
            final String truncatedSegment    = (decodedPathSegment.length() > 0 && decodedPathSegment.charAt(0) == '/' ? decodedPathSegment.substring(1) : decodedPathSegment);

            // The delimiter is prepended without encoding, so getStoragePath and getStorageRoot
            // can find it with lastIndexOf in the encoded scheme-specific part.
            storageUri.appendEncodedPath(DELIMITER + truncatedSegment);

            return storageUri.build();
        }

        return null;
    }

    /**
     * Sends an "ad_request" Firebase event, but only when the remote flag
     * adRequestsTrackingInFirebase is true; it defaults to false. Install and update ages default
     * to -1 when the tag is missing.
     */
    public static void trackAdRequest(AdvertisingApi.Provider provider, AdvertisingApi.AdType adFormat,
                                      AdRequestTracking.Container container, String adUnitId,
                                      String sanitizedStatus, long loadTimeMillis, String logic,
                                      AdRequestTracking.Size size,
                                      @Nullable Analytics.FirebaseEventListener listener) {
        if (!TagManager.getBooleanOrDefault("adRequestsTrackingInFirebase", false))
            return;

        FirebaseEvent evt = Analytics.newEvent("ad_request");
        evt.putParam("provider", provider.getName());
        evt.putParam("format", adFormat.name());
        evt.putParam("size", size.name());
        evt.putParam("container", container.getName());
        evt.putParam("status", sanitizedStatus);
        evt.putParam("logic", logic);
        evt.putParam("daysSinceFirstInstall", TagManager.getInt("daysSinceFirstInstall", -1));
        evt.putParam("daysSinceLastUpdate", TagManager.getInt("daysSinceLastUpdate", -1));
        evt.putParam("deviceDayOfTheWeek", TagManager.getString("deviceDayOfTheWeek"));
        evt.putParam("loadTime", loadTimeMillis);
        evt.putParam("adUnitId", adUnitId);

        // The listener runs before send, so it sees the full parameter set and can act on the
        // event before it goes out.
        if (listener != null) {
            listener.onEvent(evt);
        }
        evt.send();
    }

    /**
     * Records the outcome of loading a premium price, with the event name chosen from the source.
     * Null or any other source uses the generic "get_price".
     */
    public static void trackGoPremiumPrice(boolean isOkLoad, @Nullable GoPremiumTracking.Source source,
                                           long millis) {
        if (!isAnalyticsEnabled()) {
            return;
        }

        FirebaseEvent goPremiumGetPrice;
        if (GoPremiumTracking.Source.GO_PREMIUM.equals(source)) {
            goPremiumGetPrice = Analytics.newEvent("go_premium_get_price");
        } else if (GoPremiumTracking.Source.GO_PREMIUM_WITH_TRIAL.equals(source)) {
            goPremiumGetPrice = Analytics.newEvent("go_premium_with_trial_get_price");
        } else if (GoPremiumTracking.Source.GO_PERSONAL.equals(source)) {
            goPremiumGetPrice = Analytics.newEvent("go_personal_get_price");
        } else {
            goPremiumGetPrice = Analytics.newEvent("get_price");
        }

        // A successful load records its time bucket. A failure records "error" when the network is
        // available and "offline" when it is not, which separates server failures from lost
        // connectivity.
        if (isOkLoad) {
            goPremiumGetPrice.putParam("result", formatLoadTime(millis));
        } else {
            if (NetworkUtils.isStrictNetworkAvailable()) {
                goPremiumGetPrice.putParam("result", "error");
            } else {
                goPremiumGetPrice.putParam("result", "offline");
            }
        }

        goPremiumGetPrice.send();
        // Reads "result" back from the event's params so the log line matches exactly what was
        // sent.
        Logger2.log(4, "GoPremiumTracking",
                goPremiumGetPrice.name + ", " +
                        "result" + " " +
                        goPremiumGetPrice.params.get("result"));
    }

    /**
     * Buckets a duration in milliseconds by half-open ranges: 999 gives "< 1 sec", 1500 gives "1 -
     * 2 sec", and 3000 gives "> 3 sec". Negative values fall into "< 1 sec".
     */
    public static String formatLoadTime(long millis) {
        String result;

        if (millis < 1000)
            result = "< 1 sec";
        else if (millis < 2000)
            result = "1 - 2 sec";
        else if (millis < 3000)
            result = "2 - 3 sec";
        else
            result = "> 3 sec";

        return result;
    }

    /**
     * Copies the stream into the document and returns true on success. IllegalArgumentException
     * from opening or copying returns false, while other IOExceptions propagate. The output stream
     * is closed in every case, but the input stream is left for the caller to close.
     */
    public static boolean copyStreamToDocument(DocumentFile df, InputStream in) throws IOException {
        boolean isSuccessful = false;
        OutputStream out = null;

        try {
            out = ImageFileUtils.openOutputStream2(df.getUri());
            IoUtils.copy(in, out);
            isSuccessful = true;
        } catch (IllegalArgumentException e) {
        } finally {
            IoUtils.close(out);
        }

        return isSuccessful;
    }

    /**
     * Same as newTransactionDialog with no uri selection, so a properties dialog describes the
     * single entry.
     */
    public static TransactionDialogFragment createTransactionDialog(int menuId, FileEntry fi, @Nullable List<LocationInfo> lis, String initialName)
    {
        return newTransactionDialog(menuId, fi, lis, initialName, null);
    }

    /**
     * Chooses a dialog type from the menu id and fills its argument bundle. Properties builds a
     * serialized Args object; rename, compress, new folder, group rename and new file each build a
     * NameDialogFragment with a dialog type and an initial name. An unknown id fails a debug
     * assertion and returns null without arguments.
     */
    public static TransactionDialogFragment newTransactionDialog(int menuId, FileEntry fi, @Nullable List<LocationInfo> lis, String initialName, @Nullable List<Uri> uris) {
        TransactionDialogFragment d = null;
        Bundle b = null;
        if (R.id.properties == menuId) {
            d = new PropertiesDialogFragment();
            // Location info is looked up from the entry's uri only when the caller did not supply
            // it.
            if(lis == null) {
                lis = FileOps.getLocationInfo2(fi.getUri());
            }
            PropertiesDialogFragment.Companion pathUtils = PropertiesDialogFragment.Companion;
            Objects.requireNonNull(pathUtils);

            PropertiesDialogFragment.Args args = new PropertiesDialogFragment.Args();

            // A null selection becomes an empty list, so the emptiness checks below never see
            // null.
            args.getSelection().arr = uris == null ? Collections.<Uri>emptyList() : uris;

            // A non-root entry with no selection gets its access level and formatted size. A
            // selection, or a root with no selection, switches to directory mode, where these
            // single-file fields are left unset.
            if (!fi.isRoot() || !args.getSelection().arr.isEmpty()) {
                if(args.getSelection().arr.isEmpty()) {
                    args.setEntryTypeRid(fi.getAccessLevel());
                    args.setSizeStr(FileUtils2.formatFileSize(fi.getQuotaUsed()));
                } else {
                    args.setDirMode(true);
                }
            } else {
                args.setDirMode(true);
            }

            // Trash mode needs both a registered trash listener and a TrashFileEntry; either alone
            // leaves it false.
            final boolean trashSupport = (PropertiesDialogFragment.listener != null);
            final boolean isTrash = (trashSupport && (fi instanceof TrashFileEntry));
            args.setTrash(isTrash);

            final String name = fi.getName();
            args.setName(name);

            final String path = pathUtils.buildLocationPath(lis, name);
            args.setPath(path);

            // A single entry uses its own properties title when it is an IListEntry; otherwise,
            // and for any selection, a generic title is used.
            if (args.getSelection().arr.isEmpty()) {
                args.setDlgTitleRid(fi instanceof IListEntry ? ((IListEntry) fi).getPropertiesTitle() : R.string.properties_title);
            } else {
                int rid = R.string.selection_properties;
                args.setDlgTitleRid(rid);
            }
            long lastModified = fi.getTimestamp();
            final String dateStr;
            // A timestamp of zero or below means unknown, so the date is blank rather than
            // formatted from a meaningless time.
            if (lastModified <= 0)
                dateStr = "";
            else {
                dateStr = BaseEntry.formatDateTime(lastModified);
            }
            args.setDateStr(dateStr);

            args.getEntry().uri = fi.getUri();

            b = new Bundle();
            b.putSerializable("args", args);
        } else if (R.id.rename == menuId) {
            d = new NameDialogFragment();
            b = new Bundle();
            b.putParcelable("uri", fi.getUri());
            b.putString("initial_name", fi.getName());
            // The entry's isRoot value is passed as the folder flag, and extension-change warnings
            // are skipped for bookmark entries.
            b.putBoolean("is_folder", fi.isRoot());
            b.putBoolean("care_about_extension_change", !(fi instanceof BookmarkListEntry));
            b.putSerializable("dlg-type", NameDialogFragment.NameDlgType.Rename);
        } else if (R.id.compress == menuId) {
            d = new NameDialogFragment();
            b = new Bundle();
            // Starts from the entry name with its extension replaced, so "report.pdf" would
            // suggest "report.zip".
            b.putString("initial_name", FileEntries.getNameWithoutExtension(fi) + ".zip");
            b.putBoolean("care_about_extension_change", true);
            b.putSerializable("dlg-type", NameDialogFragment.NameDlgType.NewZip);
            // A non-null initialName replaces the suggested name, because the later put overwrites
            // the same key.
            if (initialName != null)
                b.putString("initial_name", initialName);
        } else if (R.id.menu_new_folder == menuId) {
            d = new NameDialogFragment();
            b = new Bundle();
            b.putString("initial_name", BaseApplication.get().getString(R.string.default_new_folder_name));
            b.putBoolean("is_folder", true);
            b.putSerializable("dlg-type", NameDialogFragment.NameDlgType.NewFolder);
            if (initialName != null)
                b.putString("initial_name", initialName);
        } else if (R.id.menu_rename_group == menuId) {
            d = new NameDialogFragment();
            b = AppHelpers.stringBundle("initial_name", initialName);
            b.putSerializable("dlg-type", NameDialogFragment.NameDlgType.RenameGroupName);
        } else if (R.id.menu_create_new_file == menuId) {
            d = new NameDialogFragment();
            b = new Bundle();
            String baseName = BaseApplication.get().getResources().getString(R.string.new_file);
            b.putString("initial_name", baseName + ".txt");
            b.putBoolean("is_folder", false);
            b.putSerializable("dlg-type", NameDialogFragment.NameDlgType.NewFile);
            if (initialName != null)
                b.putString("initial_name", initialName);
        } else {
            // Leaves d null, so no arguments are set and the caller receives null.
            Debug.assertFailed();
        }

        if (d != null)
            d.setArguments(b);
        return d;
    }

    /**
     * Runs the runnable through a receiver tied to the owner's ON_START lifecycle event.
     */
    @NonNull
    public static AccountChangedLifecycleReceiver createAccountReceiver(@NonNull final LifecycleOwner lifecycleOwner, @NonNull final Runnable runnable) {
        return new AccountChangedLifecycleReceiver(lifecycleOwner, Lifecycle.Event.ON_START, new RunnableIntentCallback(runnable));
    }

    /**
     * Swallows any Throwable from close, errors included, and does nothing for null.
     */
    public static void closeQuietly(@Nullable final Closeable closeable) {
        if (closeable == null)
            return;

        try {
            closeable.close();
        } catch (Throwable e) {
            // ignored
        }
    }

    /**
     * Always returns false once featureConfig is set; a null featureConfig throws
     * NullPointerException.
     */
    public static boolean isPremiumDisabled() {
        final boolean disabled = false;
        Objects.requireNonNull(featureConfig);
        return disabled;
    }

    public static boolean isFmFeaturesEnabled() {
        return areFmFeaturesEnabled();
    }

    /**
     * Requires featureConfig to be a non-null OverlayManager; the remote flag enabledFMFeatures
     * decides the answer and defaults to true.
     */
    public static boolean areFmFeaturesEnabled() {
        Objects.requireNonNull((OverlayManager) featureConfig);
        return TagManager.getBooleanOrDefault("enabledFMFeatures", true);
    }

    /**
     * Acquires an unstable client, which lets the caller survive the provider process dying. A
     * null result becomes a RemoteException naming the authority, so callers get a non-null client
     * or an exception. The caller should release the client when done.
     */
    @SuppressLint("NewApi")
    public static ContentProviderClient acquireContentProvider(String authority) throws RemoteException {
        final ContentProviderClient pvc = BaseApplication.get().getContentResolver().acquireUnstableContentProviderClient(authority);
        if (pvc == null) {
            throw new RemoteException(AppHelpers.concatStrings("Failed to acquire provider for ", authority));
        }

        return pvc;
    }

    /**
     * Puts user info in front of the host. An empty username returns src unchanged. For user
     * "user", no password gives user@host, and password "pw" gives user:pw@host.
     */
    public static Uri withUserInfo(String username, String password, Uri src) {
        if (TextUtils.isEmpty(username)) {
            return src;
        }

        final String authority;

        if (TextUtils.isEmpty(password)) {
            authority = AppHelpers.newBuilderTwo(username, "@").append(src.getHost()).toString();
        } else {
            authority = username + ":" + password + "@" + src.getHost();
        }

        // The new authority uses only the host, so any port in src is dropped. The pieces go in
        // through encodedAuthority, so they are taken as already URI-encoded.
        return src.buildUpon().encodedAuthority(authority).build();
    }

    /**
     * The user holds a licence with an end date: a subscription.
     */
    public static boolean isSubscribed() {
        return LicenseManager.getInstance().isSubscriptionFlagSet();
    }

    /**
     * Sends a "go_premium" event for a buy tap. clicked_by is added only when it is non-empty.
     */
    public static void trackBuyTapped(@Nullable String clickedBy) {
        if (!isAnalyticsEnabled()) {
            return;
        }

        final FirebaseEvent goPremiumBuyTapped = Analytics.newEvent("go_premium");
        goPremiumBuyTapped.putParam("purchase", "Buy tapped");
        if (!TextUtils.isEmpty(clickedBy)) {
            goPremiumBuyTapped.putParam("clicked_by", clickedBy);
        }
        goPremiumBuyTapped.send();

        Logger2.log(4, "GoPremiumTracking", "go_premium, purchase Buy tapped");
    }

    /**
     * Picks one success event, testing purchasedFrom first (promo popup, then EULA, ignoring case)
     * and the source only after that. Trial sources, splash sources, and everything else each map
     * to their own event.
     */
    public static void trackPurchaseSuccess(@NonNull String purchasedFrom,
                                            @Nullable GoPremiumTracking.Source goPremiumSource,
                                            String premiumVariant) {
        if (!isAnalyticsEnabled()) {
            return;
        }

        // Only a debug check; an empty purchasedFrom still goes on to the final go_premium branch.
        Debug.assertTrue(purchasedFrom != null && !purchasedFrom.isEmpty());

        FirebaseEvent buySuccess;
        // Time since first use is added only when an EULA agree time is recorded (greater than
        // zero); time since first install is always added.
        if ("promo_popup_personal".equalsIgnoreCase(purchasedFrom)) {
            buySuccess = Analytics.newEvent("personal_promo_buy_success");
            buySuccess.putParam("opened_from", premiumVariant);
            long agreeTime = EulaUtils.getAgreeTime();
            if (agreeTime > 0) {
                String timeSinceFirstUse = DateUtils.getTimeSinceString(new Date().getTime(), agreeTime);
                buySuccess.putParam("time_since_first_use", timeSinceFirstUse);
            }
            long activityFirstTime = ActivityUtils.getFirstInstallTime();
            String timeSinceFirstInstall = DateUtils.getTimeSinceString(new Date().getTime(), activityFirstTime);
            buySuccess.putParam("time_since_first_install", timeSinceFirstInstall);
            buySuccess.send();
        } else if ("REMOVE_ADS_EULA".equalsIgnoreCase(purchasedFrom)) {
            buySuccess = Analytics.newEvent("eula_with_premium_buy_success");
            buySuccess.putParam("screen_variant", premiumVariant);
            buySuccess.send();
        } else if ((GoPremiumTracking.Source.GO_PREMIUM_WITH_TRIAL == goPremiumSource
                || GoPremiumTracking.Source.GO_PERSONAL_WITH_TRIAL == goPremiumSource)) {
            // Only the two trial sources reach this branch, so anything but GO_PREMIUM_WITH_TRIAL
            // means the personal trial event.
            String eventName = GoPremiumTracking.Source.GO_PREMIUM_WITH_TRIAL == goPremiumSource ?
                    "go_premium_with_trial_buy_success" : "go_personal_with_trial_buy_success";
            buySuccess = Analytics.newEvent(eventName);
            buySuccess.putParam("clicked_by", purchasedFrom);
            long agreeTime = EulaUtils.getAgreeTime();
            if (agreeTime > 0) {
                String timeSinceFirstUse = DateUtils.getTimeSinceString(new Date().getTime(), agreeTime);
                buySuccess.putParam("time_since_first_use", timeSinceFirstUse);
            }
            long activityFirstTime = ActivityUtils.getFirstInstallTime();
            String timeSinceFirstInstall = DateUtils.getTimeSinceString(new Date().getTime(), activityFirstTime);
            buySuccess.putParam("time_since_first_install", timeSinceFirstInstall);
            buySuccess.send();
        } else if (GoPremiumTracking.Source.GO_PREMIUM_SPLASH_FRESH == goPremiumSource
                || GoPremiumTracking.Source.GO_PREMIUM_SPLASH_ADDITIONAL == goPremiumSource) {
            buySuccess = Analytics.newEvent("splash_screen_buy_success");
            buySuccess.putParam("purchase", purchasedFrom);
            buySuccess.putParam("purchased_from_string", "remove_ads");
            buySuccess.send();
        } else {
            buySuccess = Analytics.newEvent("go_premium");
            buySuccess.putParam("purchase", "Buy successful");
            buySuccess.putParam("purchased_from", purchasedFrom);
            buySuccess.send();
        }

        Logger2.log(4, "GoPremiumTracking",
                "Buy successful" + ", " +
                        "purchased_from" + " " +
                        purchasedFrom);
    }

    /**
     * Sends the bucketed price load time as a go_premium parameter; for example, 2500 ms is sent
     * as "2 - 3 sec".
     */
    public static void trackPriceLoadTime(long millis) {
        if (!isAnalyticsEnabled()) {
            return;
        }

        final String loadTime = formatLoadTime(millis);
        final FirebaseEvent priceLoadTime = Analytics.newEvent("go_premium");
        priceLoadTime.putParam("price_load_time", loadTime);
        priceLoadTime.send();

        Logger2.log(4, "GoPremiumTracking", "go_premium, price_load_time " + loadTime);
    }

    /**
     * Builds the action by appending ".sync.syncComplete" to the package name, so it stays unique
     * per installed app.
     */
    public static synchronized String getSyncCompleteAction() {
        return BaseApplication.get().getPackageName() + ".sync.syncComplete";
    }

    /**
     * Reads SMB credentials from the uri's user info and returns null when they are missing or
     * malformed.
     */
    public static SmbCredentials parseCredentials(Uri uri) {
        String userInfo = uri.getUserInfo();
        SmbCredentials creds = null;

        if (userInfo != null && !userInfo.equals("")) {
            String[] split = userInfo.split(":");
            // Needs exactly two parts. "a:b:c" fails, and so does "a:", because split drops the
            // trailing empty string and leaves one part.
            if (split.length == 2) {
                String username = split[0];
                String password = split[1];
                creds = new SmbCredentials(username, password);
            }
        }

        return creds;
    }

    /**
     * Opens the directory and never lets an exception escape.
     */
    public static void openSafely(@NonNull final FragmentHost host, @NonNull final Uri currentDirUri, @Nullable Uri scrollToUri, @Nullable Bundle args) {
        try {
            host.openUriLegacy(currentDirUri, scrollToUri, args);
        } catch (final IllegalStateException stateEx) {
            // A commit attempted after onSaveInstanceState is only logged. Any other
            // IllegalStateException, or any other throwable, is reported.
            if (stateEx.getMessage() != null && stateEx.getMessage().contains("after onSaveInstanceState")) {
                Debug.logException(stateEx);
            } else {
                Debug.reportException(stateEx);
            }
        } catch (final Throwable e) {
            Debug.reportException(e);
        }
    }

    /**
     * Both lookups delegate to findDocumentFile with the same arguments, so they return the same
     * result.
     */
    public static DocumentFile getDocumentFile(@NonNull Uri storageUri, @Nullable String child) {
        return findDocumentFile(storageUri, child);
    }

    public static DocumentFile getSafDocumentFile(@NonNull Uri storageUri, @Nullable String child) {
        return findDocumentFile(storageUri, child);
    }

    /**
     * The root (mount point) of a storage uri.
     */
    public static Uri getMountPointUri(Uri storageUri) {
        return getStorageRoot(storageUri);
    }

    /**
     * The path inside the volume of a storage uri.
     */
    public static String getRelativePath(Uri storageUri) {
        return getStoragePath(storageUri);
    }

    /**
     * The tree id ("primary:") that a storage uri's root names.
     */
    @Nullable
    public static String getTreeDocumentId(Uri storageUri) {
        Uri root = getStorageRoot(storageUri);
        // Null-safe: a null root or fewer than two segments returns null. A non-storage uri is
        // passed through unchanged by getStorageRoot, so a content tree uri also yields its id.
        List<String> segs = root == null ? null : root.getPathSegments();
        return segs != null && segs.size() > 1 ? segs.get(1) : null;
    }

    /**
     * The content tree uri of a storage root (storage://authority/tree/id becomes
     * content://authority/tree/id).
     */
    @Nullable
    public static Uri getTreeUri(Uri storageRoot) {
        // Only the scheme changes; authority and path are kept as they are.
        if (storageRoot == null || !"storage".equals(storageRoot.getScheme())) {
            return null;
        }
        return storageRoot.buildUpon().scheme("content").build();
    }

    /**
     * The file system path of a storage uri.
     */
    public static String toFilePath(Uri storageUri) {
        return getDisplayPath(storageUri);
    }

    /**
     * Resolves a storage uri, optionally extended by one child name, to a tree DocumentFile. The
     * child path is built from the relative path, "/" and the child; for example, relative path
     * "Docs" and child "a.txt" give "Docs/a.txt".
     */
    public static DocumentFile findDocumentFile(@NonNull Uri storageUri, @Nullable String child) {
        String s = "getDocumentFileByUri for: " + storageUri + " " + child;

        final Uri storageRoot = getStorageRoot(storageUri);
        String path = getStoragePath(storageUri);

        String childPath;
        if(child != null) {
            childPath = AppHelpers.concatThreeStrings(path, "/", child);
        } else {
            childPath = path;
        }

        final String volume = storageRoot.getPathSegments().get(1);

        DocumentFile documentFile = FileOps.createTreeDocumentFile(volume, childPath);

        AppHelpers.newBuilder("file is: ").append(documentFile != null ? documentFile.getUri() : documentFile).toString();
        return documentFile;
    }

    /**
     * Returns the encoded text after the last delimiter, for example "Docs/A". A null uri, a
     * non-storage scheme, or no delimiter gives an empty string.
     */
    public static String getStoragePath(Uri storageUri) {
        String s = "get path for: " + storageUri;
        if (storageUri != null && storageUri.getScheme().equals("storage")) {
            final String schemeSpecificPart = storageUri.getEncodedSchemeSpecificPart();
            // lastIndexOf means any earlier delimiter stays inside the root part. An index of 0 is
            // treated as not found.
            final int delimiterIndex = schemeSpecificPart.lastIndexOf("\ue000");

            // the path inside the volume follows the last delimiter
            if (delimiterIndex > 0 && schemeSpecificPart.length() > delimiterIndex) {
                final String path = schemeSpecificPart.substring(delimiterIndex + 1);
                return path;
            }
        }

        return "";
    }

    /**
     * Returns the storage uri cut just before the last delimiter, which is its volume root. A uri
     * with no delimiter is re-parsed whole, and null or other schemes come back unchanged.
     */
    public static Uri getStorageRoot(Uri storageUri) {

        String result = "getRoot for: " + storageUri;

        if (storageUri != null && storageUri.getScheme().equals("storage")) {

            final String schemeSpecificPart = storageUri.getEncodedSchemeSpecificPart();
            final int delimiterIndex = schemeSpecificPart.lastIndexOf("\ue000");

            final String encodedSchemeSpecificPart = delimiterIndex > 0 ? schemeSpecificPart.substring(0, delimiterIndex) : schemeSpecificPart;
            storageUri = Uri.parse("storage" + ":" + encodedSchemeSpecificPart);

            String result2 = "root is: " + storageUri;
        }

        return storageUri;
    }

    /**
     * Zero and negative durations both show "--:--"; formatDuration would give "00:00" for zero.
     */
    public static String formatDurationOrPlaceholder(long dur) {
        if (dur <= 0) {
            return "--:--";
        } else {
            return formatDuration(dur);
        }
    }

    /**
     * Adds at most one Song and returns whether it did. With a directory, the name is resolved as
     * a file inside it and entries are ignored. Without one, the first entry whose name matches
     * ignoring case is used.
     */
    public static boolean addSongFromEntries(@Nullable FileEntry[] entries, @Nullable File dir, @NonNull String name,
                                             ArrayList<Song> songs) {
        if (name.isEmpty()) {
            return false;
        } else if (dir != null) {
            FileEntry song = FileOps.getEntry(Uri.fromFile(new File(dir, name)), null);
            if (song != null) {
                songs.add(new Song(song));
                return true;
            } else {
                return false;
            }
        } else if (name.contains("/")) {
            // Without a directory, a name containing "/" cannot match a single entry name, so it
            // is rejected.
            return false;
        } else {
            if (entries != null) {
                for (FileEntry e : entries) {
                    if (e.getName().equalsIgnoreCase(name)) {
                        songs.add(new Song(e));
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * When the parent document has a content uri, this returns the storage form of the parent's
     * uri; toStorageUri gives null unless that uri is a five-part tree/document uri. Otherwise it
     * returns the document's own uri. A null document returns null.
     */
    public static Uri getShareableUri(DocumentFile df) {
        if(df == null) return null;
        final DocumentFile docFileParent = FileOps.getParentDocumentFile(df);
        if (docFileParent != null) {
            Uri uri = docFileParent.getUri();
            if (uri != null && uri.getScheme() != null && uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                return toStorageUri(uri);
            }
        }
        return df.getUri();
    }

    /**
     * Builds a file system path: the volume label is found through the root's tree document,
     * mapped to a mount path, and joined with the relative path. With no known mount, label "X"
     * and path "Docs/A" give "/storage/X/Docs/A".
     */
    @NonNull
    public static String getDisplayPath(Uri uri) {
        final String label = FileOps.getVolumeName(getDocumentFileFromUri(getStorageRoot(uri)));

        // An empty label is reported and gives "/storage/null", so the result is never null.
        if (Debug.reportCondition(TextUtils.isEmpty(label))) {
            return "/storage/null";
        }

        // A label with no known mount path falls back to "/storage/<label>".
        String volumePath = StorageVolumeManager.getPathForVolumeId(label);

        if (volumePath == null) {
            volumePath = AppHelpers.concatStrings("/storage/", label);
        }

        // An empty relative path leaves a trailing slash, as in "/storage/X/".
        return AppHelpers.newBuilderTwo(volumePath, "/").append(getStoragePath(uri)).toString();
    }

    /**
     * Requires featureConfig to be set and then returns a fixed client id string.
     */
    public static String getGoogleClientId() {
        Objects.requireNonNull(featureConfig);
        return "YOUR_CLIENT_ID.apps.googleusercontent.com";
    }

    /**
     * Returns null when nothing needs to be done about writing to cardPath. On Marshmallow and
     * later it returns cardPath itself. Below that it returns the volume id of a card that fails
     * the write probe, so callers get a path in one case and a volume id in the other.
     */
    @Nullable
    public static String resolveWritablePath(final String cardPath) {
        final String result;

        final int sdk = Build.VERSION.SDK_INT;
        boolean b = BaseApplication.isScopedStorage() && BaseApplication.hasStoragePermission();
        // Scoped storage with permission, or a path inside app storage, never needs extra
        // handling.
        if (b || FileUtils2.isInAppStorage(cardPath)) {
            result = null;
        } else if (sdk >= Build.VERSION_CODES.M) {
            // Internal storage with storage permission is writable; any other path is returned for
            // the caller to handle.
            if (BaseApplication.hasStoragePermission() && StorageVolumeManager.isInternalStorage(cardPath)) {
                result = null;
            } else {
                result = cardPath;
            }
        } else {
            // Finds the first scanned volume that contains the path and records its path and
            // volume id.
            final String filePath = cardPath;
            Pair<String, String> volumeData = null;

            for (final String volumePath : StorageVolumeManager.scanVolumePaths()) {
                int len = volumePath.length();

                // Matches only on a path boundary. Volume /mnt/card matches /mnt/card and
                // /mnt/card/x but not /mnt/cards, and a volume path ending in "/" matches any path
                // it prefixes.
                if ((filePath.startsWith(volumePath)) &&
                        (volumePath.charAt(len - 1) == '/' || filePath.length() <= len || filePath.charAt(len) == '/')) {
                    final String volumeId = StorageVolumeManager.getVolumeName(volumePath);
                    volumeData = new Pair<>(volumePath, volumeId);
                    break;
                }
            }

            boolean isWritable = true;
            if (volumeData != null) {
                final String volumePath = volumeData.first;

                // The primary external storage is assumed writable and is not probed; any other
                // volume gets a real create-and-delete test.
                if (!volumePath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    // probe write access by creating and deleting a test file on the volume
                    final File volumeParent = new File(volumePath);
                    final String baseTestFileName = AppHelpers.appendTwo(new StringBuilder().append(volumeParent.getPath()), File.separator, ".cardWritable.tmp");
                    String testFileName = baseTestFileName;

                    final String androidDirName = FileUtils2.androidDir;
                    int count = 0;

                    File testFileToCreate;
                    // Finds a free probe name. If ".cardWritable.tmp" exists, the count is
                    // inserted in parentheses before the extension and increased until a name is
                    // free, so an existing file is never touched.
                    while (true) {
                        testFileToCreate = new File(testFileName);
                        if (!testFileToCreate.exists()) {
                            break;
                        }

                        ++count;

                        final File parent = testFileToCreate.getParentFile();
                        final String name = FileUtils2.getFileNameWithoutExtension(baseTestFileName);
                        final String extension = FileUtils2.getExtensionWithDot(baseTestFileName);

                        final StringBuilder testFileNameSB = new StringBuilder(parent.getPath()).append(File.separator);
                        testFileNameSB.append(name);

                        testFileNameSB.append('(');
                        testFileNameSB.append(count);
                        testFileNameSB.append(')').append(extension);

                        testFileName = testFileNameSB.toString();
                    }

                    boolean t;
                    try {
                        t = testFileToCreate.createNewFile();
                    } catch (IOException e) {
                        t = false;
                    }
                    // The volume counts as writable only if the probe file was both created and
                    // deleted; an IOException on create counts as not writable.
                    if (t) {
                        t = testFileToCreate.delete();
                    }

                    isWritable = t;
                }

                // A path matching no scanned volume also gives null, as does a writable volume.
                if (!isWritable) {
                    result = volumeData.second;
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        }

        return result;
    }

    /**
     * Shows the storage setup flow only without scoped storage and without storage permission. In
     * every other case, including a null activity, nothing happens and the callback is not invoked
     * here.
     */
    public static void requestStoragePermission(@NonNull final Activity act, @Nullable final DialogCallback callback) {

        if (Debug.checkSilently(act == null))
            return;

        if (!BaseApplication.isScopedStorage() && !BaseApplication.hasStoragePermission()) {
            PermissionUtils.requestStorageSetup(act, callback).show(true);
        }
    }
}
