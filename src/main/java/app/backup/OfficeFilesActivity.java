/*
 * Receives a VIEW intent for a file and routes it to another installed app chosen by file type and
 * promotion state. handleIntent resolves the file name and MIME type, then sets openMode to 2 for
 * reader types, 1 for office component types or 3 for other supported types; when a matching
 * package is installed and new enough, a copy of the intent is forwarded to it and the activity
 * finishes. Otherwise an install or update screen is shown whose button is handled by
 * CreateFolderClickListener. prepareIntentUri adds URI grants and rewrites content or file URIs so
 * another app can open them. onCreate checks storage permission before handleIntent, and
 * referrerIntent survives recreation so it can be started when request code 4 returns OK.
 */
package app.backup;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;

import app.about.IntentFactory;
import app.about.util.MimeUtils;
import app.core.PermissionRequestActivity;
import app.core2.BaseApplication;
import app.files.FileUtils2;
import app.tasks.ResultTask;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.Component;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import com.fenlerel.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

public class OfficeFilesActivity extends PermissionRequestActivity {
    /**
     * 0 means no route matched; handleIntent's branches set 1, 2 or 3, which decide the screen
     * shown and are read by OpenIntentTask.
     */
    public int openMode;
    /**
     * Set in mode 2 when the package found has a version code below 705.
     */
    public boolean updateNeeded;
    /**
     * Set in mode 3 when the package found is too old and the file is not an image.
     */
    public boolean fcUpdateNeeded = false;
    /**
     * Store intent parked while onboarding runs; saved in onSaveInstanceState and started in
     * onActivityResult.
     */
    public Intent referrerIntent = null;

    /**
     * An extension known to Component is enough; otherwise a non-null MIME type must be known to
     * it.
     */
    public static boolean hasOfficeComponent(String extension, String mimeType) {
        if (Component.byExtension(extension) != null) {
            return true;
        }
        return mimeType != null && Component.byMimeType(mimeType) != null;
    }

    /**
     * Fallback after a SecurityException: compute prepares the URI with copying allowed, then
     * onPostExecute starts the intent.
     */
    public final void openIntentAsync(final Intent intent) {
        new ResultTask() {
            @Override
            public Object compute() {
                OfficeFilesActivity.this.prepareIntentUri(intent, true);
                return intent;
            }

            @Override
            public void onPostExecute(Object obj) {
                Intent preparedIntent = (Intent) obj;
                try {
                    CommonUtils.startIntent(preparedIntent);
                } catch (SecurityException e) {
                    // A second SecurityException shows the not-found toast, and the activity
                    // finishes either way.
                    OfficeFilesActivity.this.finishWithError();
                    Debug.logException(e);
                }
                OfficeFilesActivity.this.finish();
            }
        }.execute2();
    }

    public final void handleIntent() {
        Intent intent = getIntent();
        this.openMode = 0;
        String resolveFileName = resolveFileName(intent.getData());
        // A URI with neither a resolvable name nor a last path segment ends here with the error
        // toast.
        if (resolveFileName == null) {
            finishWithError();
            finish();
            return;
        }
        // Marks the intent so the receiving app can tell where it came from; copies made below
        // inherit this extra.
        intent.putExtra("com.fenlerel.office.OfficeIntent.IS_INTENT_FROM_FC_OFFICE_FILES", true);
        String type = intent.getType();
        String fileExtension = FileUtils2.getFileExtension(resolveFileName);
        if (type == null) {
            // Without an intent type, the MIME type is guessed from the file extension.
            type = MimeUtils.getMimeType(fileExtension);
        }
        this.updateNeeded = false;
        boolean started = false;
        String packageName = null;
        // The branches are tried in order and the first one whose type and promotion checks pass
        // decides openMode, so reader types take precedence over office types.
        if (IntentFactory.isUbReaderType(fileExtension, type) && MonetizationUtils.shouldShowFeaturedBanner()) {
            this.openMode = 2;
            // A data-less VIEW intent is used only to list activities; the first package accepted
            // by isMusicPackage is used.
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.setComponent(null);
            for (ResolveInfo resolveInfo : BaseApplication.get().getPackageManager().queryIntentActivities(viewIntent, 0)) {
                String candidate = resolveInfo.activityInfo.packageName;
                if (candidate != null && IntentFactory.isMusicPackage(candidate)) {
                    packageName = candidate;
                    break;
                }
            }
            if (packageName != null) {
                int versionCode = 0;
                try {
                    // If the package cannot be found, versionCode stays 0, so the update screen is
                    // shown.
                    versionCode = getPackageManager().getPackageInfo(packageName, 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    Debug.logException(e);
                }
                if (versionCode < 705) {
                    this.updateNeeded = true;
                } else {
                    Intent launchIntent = new Intent(getIntent());
                    // A file URI is rewritten to an openable form before being handed to the other
                    // package.
                    if ("file".equals(launchIntent.getData().getScheme())) {
                        launchIntent.setDataAndType(UriOps.getOpenableUri(launchIntent.getData(), null), getIntent().getType());
                    }
                    launchIntent.setClassName(packageName, "com.fenlerel.ubreader.bo.download.ExternalBookDownloadActivity");
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    prepareIntentUri(launchIntent, false);
                    intent.getData();
                    // If the direct start throws SecurityException, openIntentAsync retries and
                    // finishes the activity itself, so finish here runs only when the start
                    // succeeded.
                    try {
                        CommonUtils.startIntent(launchIntent);
                        started = true;
                    } catch (SecurityException e) {
                        openIntentAsync(launchIntent);
                    }
                    if (started) {
                        finish();
                    }
                    return;
                }
            }
        } else if (hasOfficeComponent(fileExtension, type) && MonetizationUtils.hasPendingPromo()) {
            // This mode forwards to the found package without a version check.
            this.openMode = 1;
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.setComponent(null);
            // Same scan as mode 2, but accepting the first package that isReaderPackage approves.
            Iterator<ResolveInfo> it = BaseApplication.get().getPackageManager().queryIntentActivities(viewIntent, 0).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                String candidate = it.next().activityInfo.packageName;
                if (candidate != null && IntentFactory.isReaderPackage(candidate)) {
                    packageName = candidate;
                    break;
                }
            }
            if (packageName != null) {
                Intent launchIntent = new Intent(getIntent());
                launchIntent.setComponent(new ComponentName(packageName, "com.fenlerel.office.EditorLauncher"));
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                prepareIntentUri(launchIntent, false);
                try {
                    CommonUtils.startIntent(launchIntent);
                    started = true;
                } catch (SecurityException e) {
                    openIntentAsync(launchIntent);
                }
                if (started) {
                    finish();
                }
                return;
            }
        } else if (IntentFactory.isSupportedFileType(fileExtension, type) && MonetizationUtils.isLocalOfferAvailable()) {
            // Here the activity list is built from a MAIN intent instead of VIEW.
            this.openMode = 3;
            Intent mainIntent = new Intent("android.intent.action.MAIN");
            mainIntent.setComponent(null);
            // Any Throwable from listing is ignored, leaving packageName null and the install
            // screen shown.
            try {
                for (ResolveInfo resolveInfo : BaseApplication.get().getPackageManager().queryIntentActivities(mainIntent, 0)) {
                    String candidate = resolveInfo.activityInfo.packageName;
                    if (candidate != null && IntentFactory.isInstalledPackage(candidate)) {
                        packageName = candidate;
                        break;
                    }
                }
            } catch (Throwable e) {
            }
            if (packageName != null) {
                int versionCode = 0;
                try {
                    versionCode = getPackageManager().getPackageInfo(packageName, 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    Debug.logException(e);
                }
                // Images are forwarded at any version, while other types need at least 16897; for
                // example a non-image file with version 16000 falls through to fcUpdateNeeded.
                if (versionCode >= 16897 || IntentFactory.isImageType(fileExtension, type)) {
                    Intent launchIntent = new Intent(getIntent());
                    if ("file".equals(launchIntent.getData().getScheme())) {
                        launchIntent.setDataAndType(UriOps.getOpenableUri(launchIntent.getData(), null), getIntent().getType());
                    }
                    // If none of the three type checks match, the component copied from the
                    // incoming intent is kept.
                    if (IntentFactory.isMusicType(fileExtension, type)) {
                        launchIntent.setComponent(new ComponentName(packageName, "com.fenlerel.files.MusicPlayerActivity"));
                    } else if (IntentFactory.isImageType(fileExtension, type)) {
                        launchIntent.setComponent(new ComponentName(packageName, "com.fenlerel.files.ImageViewerProxyActivity"));
                    } else if (IntentFactory.isAutoConvertibleType(fileExtension, type)) {
                        launchIntent.setComponent(new ComponentName(packageName, "com.fenlerel.files.Convert"));
                    }
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    prepareIntentUri(launchIntent, false);
                    intent.getData();
                    try {
                        CommonUtils.startIntent(launchIntent);
                        started = true;
                    } catch (SecurityException e) {
                        openIntentAsync(launchIntent);
                    }
                    if (started) {
                        finish();
                    }
                    return;
                }
                this.fcUpdateNeeded = true;
            }
        }
        // No branch matched: show a toast and finish without setting up the screen.
        if (this.openMode == 0) {
            BaseApplication.showLongToast(R.string.noApplications);
            finish();
            return;
        }
        setContentView(R.layout.office_files);
        TextView messageView = (TextView) findViewById(R.id.text);
        ImageView imageView = (ImageView) findViewById(R.id.icon);
        TextView titleView = (TextView) findViewById(R.id.title_text);
        Button button = (Button) findViewById(R.id.go_to_market);
        // Only mode 1 hides the title.
        if (this.openMode == 1) {
            messageView.setText(getText(R.string.install_office_suite));
            imageView.setImageResource(R.drawable.logo_os_vertical_dark);
            findViewById(R.id.title_text).setVisibility(View.GONE);
        } else if (this.openMode == 2) {
            if (this.updateNeeded) {
                messageView.setText(getText(R.string.update_media365));
                imageView.setImageResource(R.drawable.media365);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.universal_book_reader);
                button.setText(R.string.update_now);
            } else {
                messageView.setText(getText(R.string.install_media365));
                imageView.setImageResource(R.drawable.media365);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.universal_book_reader);
                button.setText(R.string.install_now);
            }
        } else if (this.openMode == 3) {
            if (this.fcUpdateNeeded) {
                messageView.setText(getText(R.string.update_file_commander));
                imageView.setImageResource(R.drawable.fc_launcher_vector);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.file_commander_string);
                button.setText(R.string.update_now);
            } else {
                messageView.setText(getText(R.string.install_file_commander_v2));
                imageView.setImageResource(R.drawable.fc_launcher_vector);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.file_commander_string);
                button.setText(R.string.install_now);
            }
        }
        // The install or update button is handled by CreateFolderClickListener with this activity.
        button.setOnClickListener(new CreateFolderClickListener(this));
    }

    public final String resolveFileName(Uri uri) {
        String fileName = UriOps.getFileName(uri);
        // Falls back to the URI's last path segment, which can itself be null.
        return fileName == null ? uri.getLastPathSegment() : fileName;
    }

    /**
     * Returns a file URI for the copy, or null on any failure.
     */
    public final Uri copyToCache(Uri uri, String fileName) {
        File cacheDir = BaseApplication.get().getCacheDir();
        // A new timestamped folder per call keeps copies of files with the same name apart.
        File dir = new File(cacheDir, "fc_office_files/" + System.currentTimeMillis());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File target = new File(dir, fileName);
        try {
            // Rejects a name whose canonical path leaves the new folder, such as one containing
            // "../" segments.
            if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return null;
            }
            IoUtils.copy(getContentResolver().openInputStream(uri), new FileOutputStream(target));
            return Uri.fromFile(target);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Only posts the not-found toast to the main handler, so background compute steps can call it;
     * it does not finish the activity.
     */
    @AnyThread
    public final void finishWithError() {
        BaseApplication.mainHandler.post(new FileNotFoundToast(this));
    }

    /**
     * Adds the read grant and the persistable grant. When allowCopy is true, a content
     * URI with no file equivalent may be copied to the cache, and ClipData is cleared.
     */
    public final void prepareIntentUri(Intent intent, boolean allowCopy) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        if ("content".equals(intent.getData().getScheme())) {
            Uri data = intent.getData();
            // A content URI that maps to a local file is replaced by that file URI, which the
            // file-scheme step below then makes openable.
            Uri fileUriForContent = UriOps.getFileUriForContent(data);
            if (fileUriForContent != null) {
                intent.setDataAndType(fileUriForContent, getIntent().getType());
            } else if (allowCopy) {
                String resolveFileName = resolveFileName(intent.getData());
                // An empty name or one containing a slash is refused, and returning here also
                // skips the ClipData and file-scheme steps.
                if (TextUtils.isEmpty(resolveFileName) || resolveFileName.contains("/")) {
                    return;
                }
                Uri copyToCache = copyToCache(data, resolveFileName);
                if (copyToCache != null) {
                    intent.setDataAndType(copyToCache, getIntent().getType());
                    // Tells the receiving app that this cached copy should not stay in recents.
                    intent.putExtra("com.fenlerel.office.OfficeIntent.REMOVE_FROM_RECENTS", true);
                }
            }
        }
        if (allowCopy) {
            intent.setClipData(null);
        }
        if ("file".equals(intent.getData().getScheme())) {
            intent.setDataAndType(UriOps.getOpenableUri(intent.getData(), null), getIntent().getType());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 4 is the onboarding started by OpenIntentTask; on RESULT_OK the saved store
        // intent is started.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            if (this.referrerIntent == null) {
                Debug.assertFailed();
                finish();
                return;
            } else {
                prepareIntentUri(this.referrerIntent, false);
                CommonUtils.startIntentFrom(this, this.referrerIntent);
            }
        }
        // The activity finishes after every result, whether or not anything was started.
        finish();
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            // Restores the store intent so an onboarding result after recreation can still start
            // it.
            this.referrerIntent = (Intent) bundle.getParcelable("extra_referrer_intent");
        }
        if (isFinishing()) {
            return;
        }
        // Proceeds when media or write permission is held, or on platforms before API 23, which
        // have no runtime permissions.
        if (BaseApplication.hasMediaStoragePermission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || BaseApplication.hasWriteStoragePermission()) {
            handleIntent();
            return;
        }
        Integer num = PermissionRequestActivity.WRITE_EXTERNAL_STORAGE_REQUEST_CODE;
        // DismissResultListener is registered for this request code before the permission request
        // is made.
        addOnRequestPermissionResultRunnable(num, new DismissResultListener(this));
        VersionCompatibilityUtils.getInstance().requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, num);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.referrerIntent != null) {
            bundle.putParcelable("extra_referrer_intent", this.referrerIntent);
        }
    }

    @Override
    public boolean shouldShowLoginToSavePurchaseInstance() {
        return false;
    }
}
