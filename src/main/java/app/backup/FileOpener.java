/*
 * Turns an open request into a launched viewer. openFile tries, in order, a music player, the
 * built-in video player, the auto-convert detour, an xapk handler, an "open as" dialog, the image
 * viewer and finally a generic view intent, and hands most intents to startActivityForFile.
 * openConverted and retryWithAutoConvert come back into openFile after setting the
 * "fromAutoConvert" extra, which openFile and trackFileOpened read so that the auto-convert detour
 * is not taken a second time for the same request. The static lastOpenTime is shared by all calls:
 * openFile returns false for a request that comes less than 400 ms after the last counted open,
 * and every path that returns true updates it. Each request that passes that gate is reported as a
 * "file_open" analytics event, and the generic intent path also records whether the target package
 * is a known office app.
 */
package app.backup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.AutoConvertUtils;
import com.fenlerel.libfilemng.DownloadApkActivity;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.filters.VideoPlayerFilesFilter;
import com.fenlerel.libfilemng.fragment.base.DirSelection;
import com.fenlerel.libfilemng.fragment.dialog.OpenAsDialog;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumHintTapped;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.office.ui.ConfigurationHandlingLinearLayout;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.types.LicenseLevel;
import com.fenlerel.registration2.types.PremiumFeatures;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.about.util.MimeUtils;
import com.fenlerel.office.util.DialogUtils;
import app.about.IntentFactory;
import app.about.OfficeDefaultPrefs;
import app.about.StoreLauncher;
import app.accounts.files.FileEntry;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.iap.web.PurchaseHelper;
import app.billing.purchase.IapConfig;
import app.billing.purchase.LicenseManager;
import app.billing.purchase.SubscriptionProduct;
import app.cache.ContentUriServer;
import app.core.KnownAppPackages;
import app.core2.BaseApplication;
import app.files.FileUtils2;
import app.files.Locations;
import app.overlay.api.OverlayConfig;
import app.ribbon.viewoptions.NameResolver;
import app.tags.TagManager;
import app.vault.crypto.VaultState;
import e.k.p0.callbacks.UriOpenHandler;
import prefs.sync.PrefsUtil;

import java.util.List;
import java.util.Objects;

public class FileOpener {

    public interface OpenHandler {
        /**
         * The default handler passes itself to FileOpenHelper.handleOpen together with the
         * activity, entry, URI and MIME type it received.
         */
        OpenHandler DEFAULT = new OpenHandler() {
            @Override
            public void open(Activity activity, FileEntry fileEntry, Uri fileUri, String mimeType) {
                FileOpenHelper.handleOpen(this, activity, fileEntry, fileUri, mimeType);
            }
        };

        void open(Activity activity, FileEntry fileEntry, Uri fileUri, String mimeType);
    }

    /**
     * Target class of the in-app image viewer intent built in openFile; this class never assigns
     * it, so it has to be set before an image request reaches that branch.
     */
    public static Class<? extends Activity> imageViewerClass;
    public static Class<? extends Activity> defaultViewerClass;

    /**
     *  Handles the file opening routine
     */
    public static OpenHandler openHandler = OpenHandler.DEFAULT;

    /**
     * Starts far in the past so the very first openFile call passes the 400 ms gate: with a
     * current time t of zero or more, t - (-9000) is at least 9000.
     */
    public static long lastOpenTime = -9000L;

    /**
     * Receives xapk URIs from openFile; its boolean result decides whether openFile stops there or
     * falls through to the generic intent path.
     */
    public static UriOpenHandler fileOpenHelper = NeverHandledUriHandler.INSTANCE;

    /**
     * Chooses one of three paths from the auto-convert map: an extension that is not a key is
     * opened directly with isFolder set and the "fromAutoConvert" extra set; a key mapped to a
     * non-null format shows the convert dialog; a key mapped to null only reports the extension
     * and shows an error toast.
     */
    public static void openConverted(final OpenRequest request, boolean withNoSize) {
        // A missing request or entry ends here with an error toast, before anything reads the
        // request's fields.
        if (request == null || request.entry == null) {
            BaseApplication.showShortToast(R.string.dropbox_stderr);
            return;
        }

        // Setting "fromAutoConvert" before calling openFile stops openFile from sending the
        // request back here, so the two methods cannot loop.
        if (!AutoConvertUtils.getAutoConvertExt().containsKey(request.extension)) {
            request.isFolder = true;
            request.extras.putBoolean("fromAutoConvert", true);
            openFile(request);
        } else if (AutoConvertUtils.getAutoConvertExt().get(request.extension) != null) {
            // withNoSize true skips the size check; a file over the limit is handed to
            // retryWithAutoConvert instead, and no dialog is shown.
            if (!withNoSize) {
                if (exceedsMaxSize(request.entry, request.activity, false)) {
                    retryWithAutoConvert(request);
                    return;
                }
            }

            // The target format name is shown in the dialog's message and later given to the save
            // listener.
            final String selectedString = (String) AutoConvertUtils.getAutoConvertExt().get(request.extension);
            final View rootView = request.activity.getLayoutInflater().inflate(R.layout.auto_convert_dialog, null);
            final AppCompatDialog convertDialog = new AppCompatDialog(request.activity, R.style.RoundCornersNonAlertDialog);

            final TextView messageView = rootView.findViewById(R.id.auto_convert_msg);
            final ImageView closeBtn = rootView.findViewById(R.id.btn_close);
            final Button freeTrialBtn = rootView.findViewById(R.id.btn_trial);
            final Button cancelBtn = rootView.findViewById(R.id.btn_cancel);
            final Button saveBtn = rootView.findViewById(R.id.btn_okay);
            final LinearLayout buttonsLayout = rootView.findViewById(R.id.premium_btns);

            messageView.setText(BaseApplication.getFormattedString(R.string.auto_convert_msg, selectedString));

            final ImageView convertImg = rootView.findViewById(R.id.convert_img);
            // On a phone in landscape the conversion image is hidden at once; tablets keep it in
            // every orientation.
            int orientation = request.activity.getResources().getConfiguration().orientation;
            boolean isTablet = DialogUtils.isTablet(request.activity, false);

            if (!isTablet && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                convertImg.setVisibility(View.GONE);
            }

            // The cast requires the root of auto_convert_dialog to be a
            // ConfigurationHandlingLinearLayout; the same root view, request and image are passed
            // to DeferredImageVisibility, which the layout's configuration listener receives.
            ConfigurationHandlingLinearLayout layout = (ConfigurationHandlingLinearLayout) rootView;
            DeferredImageVisibility deferredImageVisibility = new DeferredImageVisibility(rootView, request, convertImg);
            layout.setOnConfigurationChangedListener(new ConfigurationHandlingLinearLayout.ActivityConfigurationListener(request.activity, deferredImageVisibility));
            convertDialog.setContentView(rootView);

            // When this check returns false, the dialog is set up with a premium hint and showing
            // it is left to PremiumHintCallback; otherwise only the cancel, save and
            // cancel-listener wiring below is done and the dialog is shown here.
            if (!PremiumFeatures.Q.a()) {
                PremiumHintShown evShown = new PremiumHintShown();
                evShown.setSource(PremiumTracking.Source.CONVERT_FILES_AUTO);
                LicenseLevel userLicenseLevel = LicenseManager.getInstance().pricingPlan.licenseLevel;
                String monetization = "auto_convert_files_screen_pro";
                // The call-to-action reported with the hint follows the popup's title resource:
                // the monthly no-days label gives TRY_FOR_FREE, the go-premium title gives
                // UPGRADE_TO_PREMIUM, and any other title leaves the CTA unset.
                int title = PurchaseHelper.getPopupTitleResId(monetization);
                if (title == R.string.fc_gopremium_monthly_no_days_label) {
                    evShown.setCta(PremiumTracking.CTA.TRY_FOR_FREE);
                } else if (title == R.string.go_premium_popup_title) {
                    evShown.setCta(PremiumTracking.CTA.UPGRADE_TO_PREMIUM);
                }
                PremiumHintTapped evTapped = new PremiumHintTapped(evShown);
                PremiumHintClickListener clickListener = new PremiumHintClickListener(evTapped, request, monetization, convertDialog);
                PremiumHintCallback callback = new PremiumHintCallback(
                        freeTrialBtn, title, closeBtn, buttonsLayout, convertDialog, clickListener, evShown);

                // The promo config string is parsed for its premium item; when there is none,
                // Debug.assertFailed is called and every price check below is skipped, so
                // needsUpdate stays false.
                String confStr = MonetizationUtils.getPromoPopupConfig(monetization);
                IapConfig conf = new IapConfig(confStr);
                SubscriptionProduct sub = conf.getItem(InAppPurchaseApi.IapType.premium);
                if (sub == null) {
                    Debug.assertFailed();
                }

                // needsUpdate becomes true if any billing period the item has (yearly, monthly or
                // one-off) has no price yet from PurchaseHelper.getPrice. Example: a yearly-only
                // item with a known yearly price leaves it false, so the callback runs at once
                // with 0.
                boolean needsUpdate = false;
                if (sub != null && sub.isYearly()) {
                    if (PurchaseHelper.getPrice(sub.yearlyId(), OverlayConfig.getIapProvider()) == null) {
                        needsUpdate = true;
                    }
                }
                if (sub != null && sub.isMonthly()) {
                    if (PurchaseHelper.getPrice(sub.monthlyId(), OverlayConfig.getIapProvider()) == null) {
                        needsUpdate = true;
                    }
                }
                if (sub != null && sub.isOneOff()) {
                    if (PurchaseHelper.getPrice(sub.oneOffId(), OverlayConfig.getIapProvider()) == null) {
                        needsUpdate = true;
                    }
                }
                // Missing prices are fetched for the whole config and the callback runs when that
                // finishes; otherwise the callback is invoked directly so both cases end in
                // requestFinished.
                if (needsUpdate) {
                    PurchaseHelper.cacheIapPriceForSku(confStr, OverlayConfig.getIapProvider(), callback);
                } else {
                    callback.requestFinished(0);
                }
            } else {
                // Cancel, save and dialog cancellation each get their own listener built from the
                // request; the save listener also gets the target format and withNoSize.
                cancelBtn.setOnClickListener(new DismissClickListener(withNoSize, request, convertDialog));
                saveBtn.setOnClickListener(new SaveDialogClickListener(convertDialog, request, withNoSize, selectedString));
                convertDialog.setOnCancelListener(new CancelDialogListener(request));
                DialogUtils.showDialog(convertDialog);
            }
        } else {
            // Reached when the extension is a key whose mapped value is null: the extension is
            // reported as an experiment value and the user sees the generic error toast.
            Analytics.sendExperimentValue("autoconvert_map_err", request.extension);
            BaseApplication.showShortToast(R.string.dropbox_stderr);
        }
    }

    /**
     * Returns true when the entry's used bytes are strictly above the configured limit; it sends
     * an analytics event for each oversized file, but shows a toast only when isToShowError is
     * true.
     */
    public static boolean exceedsMaxSize(@NonNull FileEntry fileEntry, @NonNull Activity activity, boolean isToShowError) {
        // The limit is read in megabytes (default 50) and converted to bytes: 50 * 1024 * 1024 =
        // 52,428,800. The product is int arithmetic, so it stays exact only for values up to 2047.
        int maxFileSize = TagManager.getInt("fc_conversion_max_size", 50) * 1024 * 1024;
        final long quotaUsed = fileEntry.getQuotaUsed();
        // A file of exactly 52,428,800 bytes is not over the default limit; one byte more is.
        if (quotaUsed > maxFileSize) {
            // The message divides the byte limit back to megabytes, so the default limit is shown
            // as 50.
            if (isToShowError) {
                final String errMsg = activity.getString(R.string.fc_convert_files_error_exceeds_max_size,
                        Integer.toString(maxFileSize / 1024 / 1024));
                BaseApplication.showShortToast(errMsg);
            }

            // The size is sent as a range label, not raw bytes, together with the entry's input
            // file type.
            FirebaseEvent event = Analytics.newEvent("convert_file_large_file");
            final String sizeRange = FileUtils2.getSizeRangeLabel(fileEntry.getQuotaUsed());
            event.putParam("file_size", sizeRange);
            event.putParam("input_file_type", fileEntry.getTag2());
            event.send();

            return true;
        }
        return false;
    }

    public static void showUpdateDialog(Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.update_required);
        builder.setMessage(R.string.update_fc);
        // The update button is handled by the shared UpdateAlertClickListener; the cancel button
        // has no listener, so it only dismisses the dialog.
        builder.setPositiveButton(R.string.button_update, UpdateAlertClickListener.INSTANCE);
        builder.setNegativeButton(R.string.cancel, null);
        DialogUtils.showDialog(builder.create());
    }

    /**
     * Returns false when the call is inside the 400 ms gate, when the only matching activity is
     * the app's own Convert activity, or when the launched intent's data has the "market" scheme;
     * every other path returns true.
     */
    public static boolean openFile(final OpenRequest request) {
        boolean launchable = true;

        // Media files that have no content URI yet are switched to a proxy URI built from fileUri
        // and fileName, except when the calling activity was started as a ringtone picker, where
        // the original URI is kept.
        if (request.contentUri == null
                && ContentUriServer.isMediaUri(request.uri, request.mimeType, request.extension)
                && !"android.intent.action.RINGTONE_PICKER".equals(request.activity.getIntent().getAction())) {
            request.uri = ContentUriServer.getInstance().buildProxyUri(
                    request.fileUri, request.fileName);
        }

        // Debounces repeated opens. Example: a counted open at 10,000 ms and a new call at 10,300
        // ms give 300 < 400, so the call tracks nothing and returns false.
        final long time = System.currentTimeMillis();
        if (time - lastOpenTime >= 400) {
            StringBuilder msgSb = new StringBuilder();
            msgSb.append("onFileOpened ").append(request.uri).append(" , ").
                    append(request.mimeType).append(" , ").append(request.parentUri).
                    append(" , ").append(request.extension).append(" , ").append(request.fileName);
            msgSb.toString();

            trackFileOpened(request);

            // A request with isFolder set and a known song extension goes to the in-app music
            // player, provided the Debug.check calls on the entry and activity return true;
            // launchable stays true, so the time is recorded at the end.
            if ((request.isFolder && DirSelection.songLookup.isKnownSongFile(
                    request.extension) && Debug.check(request.entry != null)) && Debug.check(request.activity != null)) {
                Intent intent = new Intent();
                intent.setData(request.entry.getUri());
                intent.setAction(Intent.ACTION_VIEW);
                final String cName = "com.fenlerel.files.MusicPlayerActivity";
                intent.setComponent(new ComponentName(request.activity, cName));
                CommonUtils.startActivityContainer(request.activity, intent);
            } else {
                // The built-in video player is tried when isFolder is set or the media preference
                // is on, the MIME type starts with "video", the entry's URI scheme is not
                // "account" and the extension is in the player's extension set; otherwise control
                // falls through.
                if (request.isFolder
                    || FcMediaPrefs.shouldUseFcForMediaFiles()) {
                    if (request.mimeType != null && request.mimeType.startsWith("video") && !(request.entry != null && "account".equals(request.entry.getUri().getScheme()))) {
                        new VideoPlayerFilesFilter();
                        if (VideoPlayerFilesFilter.playerExtensions.contains(request.extension)) {
                            final Intent intent = new Intent();
                            intent.setComponent(new ComponentName(BaseApplication.get().getPackageName(),
                                    "com.fenlerel.video_player.VideoPlayerActivity"));
                            intent.setDataAndType(request.uri, MimeUtils.getMimeTypeFromExtension(request.extension));
                            final Bundle extras = request.extras;
                            if (extras != null) {
                                intent.putExtras(extras);
                            }

                            // The entry's URI string is passed under convertedFileUriKey in
                            // addition to the request extras.
                            FileEntry fileEntry = request.entry;
                            if (fileEntry != null) {
                                intent.putExtra(FileBrowserActivity.convertedFileUriKey, fileEntry.getUri().toString());
                            }

                            startActivityForFile(request, intent);
                            lastOpenTime = System.currentTimeMillis();
                            return true;
                        }
                    }
                }

                // Vault files never take the auto-convert detour; other files with a mapped
                // extension go to openConverted once, and requests already carrying
                // "fromAutoConvert" skip this and are opened normally.
                if (!VaultState.isVaultUri(request.fileUri) && AutoConvertUtils.getAutoConvertExt().containsKey(request.extension) &&
                        ((request.extras == null) || !request.extras.getBoolean("fromAutoConvert", false))) {
                    openConverted(request, false);
                    lastOpenTime = System.currentTimeMillis();
                    return true;
                }

                // xapk files are only handled here when the activity is a FragmentActivity and
                // fileUri is set and not Uri.EMPTY; if nothing handles them they continue to the
                // generic intent path as extension "xapk".
                if ("xapk".equals(request.extension)) {
                    boolean xapkHandled = false;
                    if (request.activity instanceof FragmentActivity
                            && request.fileUri != null && request.fileUri != Uri.EMPTY) {
                        // Vault xapk files get a toast and count as handled, so they are never
                        // passed to fileOpenHelper.
                        if (VaultState.isVaultUri(request.fileUri)) {
                            BaseApplication.showLongToast(R.string.fc_vault_archives_toast);
                            xapkHandled = true;
                        } else {
                            xapkHandled = fileOpenHelper.onOpenUri(
                                    ((FragmentActivity) request.activity).getSupportFragmentManager(), request.fileUri);
                        }
                    }
                    if (xapkHandled) {
                        lastOpenTime = System.currentTimeMillis();
                        return true;
                    }
                }

                // Without an extension no viewer can be picked, so the "open as" dialog is shown
                // with the URI, parent and name; the cast requires an AppCompatActivity, and the
                // method still returns true.
                if (TextUtils.isEmpty(request.extension)) {
                    OpenAsDialog dlg = new OpenAsDialog();
                    Bundle args = new Bundle();
                    args.putParcelable("URI_PARAM", request.uri);
                    args.putParcelable("PARENT_PARAM", request.parentUri);
                    args.putString("NAME_PARAM", request.fileName);
                    dlg.setArguments(args);
                    dlg.show(((AppCompatActivity) request.activity).
                            getSupportFragmentManager(), "OpenAsDialog");
                } else {
                    // Below Android 7.0, a content-scheme apk is mapped to a file URI when
                    // possible; when it cannot be mapped, the URI and extension are passed to
                    // DownloadApkActivity and the method returns true.
                    if ("apk".equals(request.extension) && request.uri.getScheme().
                            equals("content")) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            Uri uri = UriOps.getFileUriForContent(request.uri);
                            if (uri != null) {
                                request.uri = uri;
                            } else {
                                final Intent intent = new Intent(request.activity, DownloadApkActivity.class);
                                intent.putExtra("uri", request.uri.toString());
                                intent.putExtra("ext", request.extension);
                                request.activity.startActivity(intent);
                                lastOpenTime = System.currentTimeMillis();
                                return true;
                            }
                        }
                    }

                    if (TextUtils.isEmpty(request.extension)) {
                        request.extension = MimeUtils.getExtensionFromMime(request.mimeType);
                    }

                    Intent intent = null;
                    // Bundled assets with epub or jpg extensions get their intent from
                    // IntentFactory.resolveOpenIntent; other assets use the general steps below.
                    if (request.uri.getScheme().equals("assets")) {
                        if ("epub".equals(request.extension) ||
                                "jpg".equals(request.extension)) {
                            intent = IntentFactory.resolveOpenIntent(null, request.extension, request.uri, false, false);
                        }
                    }

                    // Image extensions are only handled here when no intent was chosen yet;
                    // isFolder or the image-viewer preference selects the in-app viewer, which
                    // also gets the request extras.
                    if (intent == null && ImageFilesFilter.IMAGE_BASE_EXTS.contains(request.extension)) {
                        if (request.isFolder || ImageViewerPrefs.isUseImageViewer()) {
                            intent = new Intent(BaseApplication.get(), imageViewerClass);
                            intent.setData(request.uri);
                            if (request.parentUri != null) {
                                intent.putExtra("UriParent", (Parcelable) request.parentUri);
                            }
                            if (request.extras != null) {
                                intent.putExtras(request.extras);
                            }
                        } else {
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setDataAndType(request.uri, "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (request.parentUri != null) {
                                intent.putExtra("UriParent", (Parcelable) request.parentUri);
                            }
                        }
                    }

                    // A rar request that came back through auto-convert always gets a plain view
                    // intent with the request's MIME type, replacing any intent chosen above.
                    if (request.extras != null && request.extras.getBoolean("fromAutoConvert", false)
                            && request.extension.equals("rar")) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setDataAndType(request.uri, request.mimeType);
                    }

                    // Fallback order: an intent for the extension, then one for the extension
                    // derived from the MIME type (only when it is non-empty and differs), then a
                    // plain view intent with the request's MIME type, so intent is never null
                    // after these steps.
                    if (intent == null) {
                        intent = IntentFactory.createViewIntentForType(request.uri, request.extension, false);
                    }

                    if (intent == null) {
                        // maybe extension is wrong/empty try to resolve the mime type
                        String toExt = MimeUtils.getExtensionFromMime(request.mimeType);
                        if (!TextUtils.isEmpty(toExt) && !toExt.equals(request.extension)) {
                            intent = IntentFactory.createViewIntentForType(request.uri, toExt, false);
                        }
                    }

                    if (intent == null) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setDataAndType(request.uri, request.mimeType);
                    }

                    // A non-null request MIME type replaces whatever type the chosen intent had,
                    // keeping its data URI.
                    if (request.mimeType != null) {
                        intent.setDataAndType(intent.getData(), request.mimeType);
                    }

                    // Whenever extras exist the flag is written explicitly, defaulting to false,
                    // so the receiver can read it without a missing key.
                    if (request.extras != null) {
                        intent.putExtra("fromAutoConvert",
                                request.extras.getBoolean("fromAutoConvert", false));
                    }

                    // recordOfficeSuiteOpen gets the intent's explicit package; an intent without
                    // one never matches a known package, so false is stored.
                    final boolean hasOfficeComponent = OfficeFilesActivity.hasOfficeComponent(
                            request.extension, request.mimeType);
                    recordOfficeSuiteOpen(intent.getPackage(), hasOfficeComponent);

                    // For pdf files opened from FileBrowserActivity, onLayoutReady is called on it
                    // before the intent is started.
                    if ("pdf".equals(request.extension)) {
                        if (request.activity instanceof FileBrowserActivity) {
                            ((FileBrowserActivity) request.activity).onLayoutReady();
                        } else {
                            SharedPreferences prefs = FileBrowserActivity.settingsPrefs;
                            String editModeFileType = null;
                            if (!TextUtils.isEmpty(editModeFileType)) {
                                intent.putExtra("com.fenlerel.office.EDIT_MODE_EXTRA", editModeFileType);
                            }
                        }
                    }
                    if (request.parentUri != null) {
                        intent.putExtra("UriParent",
                                (Parcelable) request.parentUri);
                    }
                    // The request title and file name are always attached, even when null.
                    intent.putExtra("flurry_analytics_module", request.title);
                    intent.putExtra("com.fenlerel.office.OfficeIntent.FILE_NAME", request.fileName);

                    // Sync and offline flags come from the entry and are only added when an entry
                    // exists.
                    FileEntry entry = request.entry;
                    if (entry != null) {
                        intent.putExtra("com.fenlerel.office.OfficeIntent.IS_SHARED", entry.isSynced());
                        intent.putExtra("com.fenlerel.office.OfficeIntent.AVAILABLE_OFFLINE",
                                request.entry.isReadable());
                    }
                    // For a remote account entry, the read-only flag is the inverse of a known
                    // premium state; when the display path differs from the summary, the file is
                    // marked as a revision and forced read-only, overriding the premium-based
                    // value.
                    FileEntry entry2 = request.entry;
                    if (entry2 != null && UriOps.isRemoteAccountUri(entry2.getUri())) {
                        final Boolean premiumState = request.entry.getPremiumState();
                        if (premiumState != null) {
                            intent.putExtra("com.fenlerel.files.remote_readonly",
                                    !premiumState);
                        }
                        intent.putExtra("com.fenlerel.office.OfficeIntent.HAS_MS_THUMB",
                                request.entry.isSharedRoot());
                        if (request.entry.getDisplayPath(true) != null &&
                                !request.entry.getDisplayPath(true).equals(request.entry.getSummary())) {
                            intent.putExtra("com.fenlerel.office.OfficeIntent.IS_REVISION_OF_FILE", true);
                            intent.putExtra("com.fenlerel.files.remote_readonly", true);
                        }
                    } else if (request.extras != null) {
                        // Other requests with extras copy the read-only flag (false when absent)
                        // and the revision string (null when absent) from the extras.
                        intent.putExtra("com.fenlerel.files.remote_readonly",
                                request.extras.getBoolean("com.fenlerel.files.remote_readonly"));
                        intent.putExtra("com.fenlerel.office.OfficeIntent.REVISION",
                                request.extras.getString("com.fenlerel.office.OfficeIntent.REVISION"));
                    }

                    // Only the listed extras are forwarded, and the boolean ones only when they
                    // are true.
                    if (request.extras != null) {
                        Parcelable saveAsParcel = request.extras.getParcelable("save_as_path");
                        if (saveAsParcel != null) {
                            intent.putExtra("save_as_path", saveAsParcel);
                        }
                        if (request.extras.getBoolean("is-shortcut", false)) {
                            intent.putExtra("is-shortcut", true);
                        }
                        if (request.extras.getBoolean("is_image_from_chat")) {
                            intent.putExtra("is_image_from_chat", true);
                        }
                        if (request.extras.containsKey("IS_CALLED_FROM_OFFICE_SUITE")) {
                            intent.putExtra("IS_CALLED_FROM_OFFICE_SUITE",
                                    request.extras.getBoolean("IS_CALLED_FROM_OFFICE_SUITE"));
                        }
                        if (request.extras.getBoolean("use_save_as_path_explicitly", false)) {
                            intent.putExtra("use_save_as_path_explicitly", true);
                        }
                        if (request.extras.getBoolean("extra_show_toast_revision_restored", false)) {
                            intent.putExtra("extra_show_toast_revision_restored", true);
                        }
                    }

                    // Only activities matching with the default category count; if the app's own
                    // Convert activity is the single match, nothing can really show the file, so
                    // the user is told and false is returned.
                    final List<ResolveInfo> activitiesLst =
                            BaseApplication.get().getPackageManager().queryIntentActivities(
                                    intent, PackageManager.MATCH_DEFAULT_ONLY);

                    if (activitiesLst.size() == 1
                            && activitiesLst.get(0).activityInfo.name.
                            equals("com.fenlerel.files.Convert")) {
                        BaseApplication.showLongToast(R.string.noApplications);
                        launchable = false;
                    } else {
                        startActivityForFile(request, intent);

                        Objects.requireNonNull(StoreLauncher.getStore());
                        // An intent whose data has the "market" scheme is still started but
                        // returns false, so lastOpenTime is not updated for it.
                        if ("market".equals(intent.getData().getScheme())) {
                            launchable = false;
                        }
                    }
                }
            }
        } else {
            // Calls inside the 400 ms gate do nothing, not even analytics tracking.
            launchable = false;
        }

        if (launchable) {
            lastOpenTime = System.currentTimeMillis();
        }

        return launchable;
    }

    /**
     * Called by openConverted for files over the size limit; it opens the file without conversion
     * by setting "fromAutoConvert" and calling openFile, which then skips the auto-convert detour.
     */
    public static void retryWithAutoConvert(OpenRequest request) {
        // The check uses a view intent with the URI only and no MIME type; if the Convert activity
        // is the single match, the user gets a toast and nothing is opened.
        final Intent intent = new Intent(Intent.ACTION_VIEW, request.uri);
        final PackageManager packageManager = BaseApplication.get().getPackageManager();
        final List<ResolveInfo> activitiesList =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (activitiesList.size() == 1
                && activitiesList.get(0).activityInfo.name.equals("com.fenlerel.files.Convert")) {
            BaseApplication.showLongToast(R.string.noApplications);
            return;
        }

        // A request already flagged has been through here or through openConverted, so it stops to
        // avoid another round trip.
        if (request.extras != null && request.extras.getBoolean("fromAutoConvert", false)) {
            return;
        }

        // Extras are created on demand so the flag can always be set.
        if (request.extras == null) {
            request.extras = new Bundle();
        }

        request.extras.putBoolean("fromAutoConvert", true);
        openFile(request);
    }

    /**
     * Stores true when the package is a known office app (case-insensitive), or a known file
     * manager and hasOffComp is true; otherwise false. Example: a known file manager with
     * hasOffComp false stores false. The same key is written on every call, so it reflects only
     * the latest open.
     */
    public static void recordOfficeSuiteOpen(String packageName, boolean hasOffComp) {
        final String[] officePackages = KnownAppPackages.getOfficePackages();
        boolean officeApp = false;
        boolean fmApp = false;

        for (String officePackage : officePackages) {
            if (officePackage.equalsIgnoreCase(packageName)) {
                officeApp = true;
                break;
            }
        }

        // File manager packages are only checked when no office package matched.
        if (!officeApp) {
            final String[] fileManagers = KnownAppPackages.getFileManagerPackages();
            for (String fileManager : fileManagers) {
                if (fileManager.equalsIgnoreCase(packageName) && hasOffComp) {
                    fmApp = true;
                    break;
                }
            }
        }

        if (officeApp) {
            PrefsUtil.putBoolean2("file_opened_with_officesuite_pref",
                    "file_opened_with_officesuite", true);
        } else if (fmApp) {
            PrefsUtil.putBoolean2("file_opened_with_officesuite_pref",
                    "file_opened_with_officesuite", true);
        } else {
            PrefsUtil.putBoolean2("file_opened_with_officesuite_pref",
                    "file_opened_with_officesuite", false);
        }
    }

    /**
     * Builds and sends the "file_open" event; any Throwable is passed to Debug.reportException, so
     * a tracking failure never stops the open that follows.
     */
    public static void trackFileOpened(OpenRequest request) {
        try {
            FirebaseEvent event = Analytics.newEvent("file_open");
            // Storage, authority and scheme come from the resolved content URI, not the raw
            // request URI; the storage name also depends on the calling activity's
            // "extra_downloading_file" flag.
            final Uri apiUri = UriOps.resolveContentUriOrSelf(request.uri, true);
            final String scheme = apiUri.getScheme();
            final boolean isDownloadedFile = request.activity.getIntent().
                    getBooleanExtra("extra_downloading_file", false);

            final String suffix = Locations.getLocationName(apiUri, isDownloadedFile);
            final String authority = apiUri.getAuthority();
            if (!TextUtils.isEmpty(authority)) {
                event.putParam("content_authority", authority);
            }
            event.putParam("storage", suffix);

            // A fragment that implements NameResolver names the source from the storage name and
            // MIME type; any other fragment is named by its class's simple name, and no source is
            // sent without a fragment.
            Fragment fragment = request.fragment;
            if (fragment != null) {
                String source = fragment instanceof NameResolver ?
                        ((NameResolver) fragment).resolveName(suffix, request.mimeType) : fragment.getClass().getSimpleName();
                event.putParam("source", source);
            }

            event.putParam("file_extension", request.extension);
            event.putParam("mime_type", request.mimeType);

            event.putParam("scheme", scheme);

            // "is_for_auto_converter" is true only for a mapped extension without the
            // "fromAutoConvert" flag, the same test openFile uses for its detour apart from the
            // vault check.
            boolean isConvert = AutoConvertUtils.getAutoConvertExt().containsKey(request.extension);
            if (!isConvert) {
                event.putParam("is_for_auto_converter", Boolean.FALSE);
            } else if (request.extras == null || !request.extras.getBoolean("fromAutoConvert", false)) {
                event.putParam("is_for_auto_converter", Boolean.TRUE);
            } else {
                event.putParam("is_for_auto_converter", Boolean.FALSE);
            }

            boolean isTablet = DialogUtils.isTablet(BaseApplication.get(), false);
            event.putParam("device_type", isTablet ? "Tablet" : "Phone");

            // Size range and raw byte count are only sent when the request has an entry.
            final FileEntry fileEntry = request.entry;
            if (fileEntry != null) {
                event.putParam("file_size", FileUtils2.getSizeRangeLabel(fileEntry.getQuotaUsed()));
                event.putParam("byte_size", request.entry.getQuotaUsed());
            }

            final boolean useImageViewer = ImageViewerPrefs.isUseImageViewer();
            event.putParam("fc_image_viewer_default_settings", useImageViewer);

            final boolean shouldUseFcForMediaFiles = FcMediaPrefs.shouldUseFcForMediaFiles();
            event.putParam("fc_media_files_default_settings", shouldUseFcForMediaFiles);

            final boolean shouldUseOfficeAsDefaultApp = OfficeDefaultPrefs.isUseOffice();
            event.putParam("fc_open_with_os_default_settings", shouldUseOfficeAsDefaultApp);

            event.send();
        } catch (Throwable t) {
            Debug.reportException(t);
        }
    }

    /**
     * Adds launch details to the intent and starts it: template parents add TEMPLATE_EXTRA, vault
     * files ask to be removed from recents, and every intent gets read, write and persistable URI
     * grants.
     */
    public static void startActivityForFile(@NonNull OpenRequest request, @NonNull Intent intent) {
        // A parent URI without a scheme makes getScheme() return null, and then the equals call
        // throws, so callers must pass a parent with a scheme or none.
        if (request.parentUri != null && request.parentUri.getScheme().
                equals("templates")) {
            intent.putExtra("TEMPLATE_EXTRA", true);
        }

        // An assets URI whose host starts with xls, doc or ppt turns the intent into a
        // new-document action. Example: host "xlsx" starts with "xls", so it matches.
        if (request.uri.getScheme().equals("assets")) {
            final String categoryName = request.uri.getHost();
            if (categoryName != null && (categoryName.startsWith("xls") || categoryName.startsWith("doc") || categoryName.startsWith("ppt"))) {
                intent.setAction("com.fenlerel.office.OfficeIntent.NEW_DOCUMENT");
            }
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        if (request.parentUri != null) {
            intent.putExtra("parent_uri",
                    (Parcelable) request.parentUri);
        }

        if (VaultState.isVaultUri(request.fileUri)) {
            intent.putExtra("com.fenlerel.office.OfficeIntent.REMOVE_FROM_RECENTS", true);
        }

        try {
            Activity activity = request.activity;
            // FileBrowserActivity launches through its own fallback method with the file name; any
            // other activity goes through the static FileBrowserActivity.startActivityFromOffice.
            if (activity instanceof FileBrowserActivity) {
                ((FileBrowserActivity) activity).startActivityWithFallback(intent, request.fileName);
            } else {
                FileBrowserActivity.startActivityFromOffice(intent, activity);
            }
        } catch (ActivityNotFoundException ex) {
            // When no activity is found, the same intent is offered through a system chooser; a
            // failure there is only printed and the method returns normally.
            try {
                CommonUtils.startActivityContainer(request.activity, Intent.createChooser(intent, null));
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }
}
