package app.backup;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * Receives files opened from outside and hands them to a matching installed companion package, or
 * else shows an install or update prompt. openMode records which branch matched: 0 none, 1 office
 * component, 2 ubreader type, 3 supported type with a local offer.
 */
public class OfficeFilesActivity extends PermissionRequestActivity {
    public int openMode;
    public boolean updateNeeded;
    public boolean fcUpdateNeeded = false;
    public Intent referrerIntent = null;

    /**
     * A null MIME type can match only through the extension.
     */
    public static boolean hasOfficeComponent(String str, String str2) {
        if (Component.byExtension(str) != null) {
            return true;
        }
        return str2 != null && Component.byMimeType(str2) != null;
    }

    /**
     * Fallback for when a direct start throws SecurityException. prepareIntentUri runs here with
     * copying enabled, off the main thread. The activity finishes even if the start fails again.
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
                Intent intent2 = (Intent) obj;
                try {
                    CommonUtils.startIntent(intent2);
                } catch (SecurityException e2) {
                    OfficeFilesActivity.this.finishWithError();
                    Debug.logException(e2);
                }
                OfficeFilesActivity.this.finish();
            }
        }.execute2();
    }

    public final void handleIntent() {
        Intent intent = getIntent();
        // openMode stays 0 unless a branch matches. If it is still 0 at the end, the activity
        // finishes without showing the prompt.
        this.openMode = 0;
        String resolveFileName = resolveFileName(intent.getData());
        if (resolveFileName == null) {
            finishWithError();
            finish();
            return;
        }
        intent.putExtra("com.fenlerel.office.OfficeIntent.IS_INTENT_FROM_FC_OFFICE_FILES", true);
        String type = intent.getType();
        String fileExtension = FileUtils2.getFileExtension(resolveFileName);
        if (type == null) {
            type = MimeUtils.getMimeType(fileExtension);
        }
        this.updateNeeded = false;
        boolean started = false;
        String str = null;
        if (IntentFactory.isUbReaderType(fileExtension, type) && MonetizationUtils.shouldShowFeaturedBanner()) {
            this.openMode = 2;
            Intent intent2 = new Intent("android.intent.action.VIEW");
            intent2.setComponent(null);
            // The first matching package wins, in the order the package manager returns them.
            for (ResolveInfo resolveInfo : BaseApplication.get().getPackageManager().queryIntentActivities(intent2, 0)) {
                String str2 = resolveInfo.activityInfo.packageName;
                if (str2 != null && IntentFactory.isMusicPackage(str2)) {
                    str = str2;
                    break;
                }
            }
            if (str != null) {
                int i2 = 0;
                try {
                    // If the lookup fails, the version stays 0, which leads to the update prompt.
                    i2 = getPackageManager().getPackageInfo(str, 0).versionCode;
                } catch (PackageManager.NameNotFoundException e2) {
                    Debug.logException(e2);
                }
                // Versions below 705 get the update prompt instead of a launch.
                if (i2 < 705) {
                    this.updateNeeded = true;
                } else {
                    Intent intent3 = new Intent(getIntent());
                    if ("file".equals(intent3.getData().getScheme())) {
                        intent3.setDataAndType(UriOps.getOpenableUri(intent3.getData(), null), getIntent().getType());
                    }
                    intent3.setClassName(str, "com.fenlerel.ubreader.bo.download.ExternalBookDownloadActivity");
                    // FLAG_ACTIVITY_NEW_TASK: the target starts in a new task.
                    intent3.addFlags(268435456);
                    prepareIntentUri(intent3, false);
                    intent.getData();
                    try {
                        CommonUtils.startIntent(intent3);
                        started = true;
                    } catch (SecurityException unused) {
                        // The async path finishes the activity itself, so finish() below runs only
                        // after a successful direct start.
                        openIntentAsync(intent3);
                    }
                    if (started) {
                        finish();
                    }
                    // Returns in either case, so the prompt layout is never built after a launch
                    // attempt.
                    return;
                }
            }
        } else if (hasOfficeComponent(fileExtension, type) && MonetizationUtils.hasPendingPromo()) {
            this.openMode = 1;
            Intent intent4 = new Intent("android.intent.action.VIEW");
            intent4.setComponent(null);
            Iterator<ResolveInfo> it = BaseApplication.get().getPackageManager().queryIntentActivities(intent4, 0).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                String str3 = it.next().activityInfo.packageName;
                if (str3 != null && IntentFactory.isReaderPackage(str3)) {
                    str = str3;
                    break;
                }
            }
            // This branch has no version check. Any matching package is launched through
            // EditorLauncher.
            if (str != null) {
                Intent intent5 = new Intent(getIntent());
                intent5.setComponent(new ComponentName(str, "com.fenlerel.office.EditorLauncher"));
                intent5.addFlags(268435456);
                prepareIntentUri(intent5, false);
                try {
                    CommonUtils.startIntent(intent5);
                    started = true;
                } catch (SecurityException unused2) {
                    openIntentAsync(intent5);
                }
                if (started) {
                    finish();
                }
                return;
            }
        } else if (IntentFactory.isSupportedFileType(fileExtension, type) && MonetizationUtils.isLocalOfferAvailable()) {
            this.openMode = 3;
            Intent intent6 = new Intent("android.intent.action.MAIN");
            intent6.setComponent(null);
            try {
                // Errors from the package query are swallowed. str stays null and the install
                // prompt follows.
                for (ResolveInfo resolveInfo2 : BaseApplication.get().getPackageManager().queryIntentActivities(intent6, 0)) {
                    String str4 = resolveInfo2.activityInfo.packageName;
                    if (str4 != null && IntentFactory.isInstalledPackage(str4)) {
                        str = str4;
                        break;
                    }
                }
            } catch (Throwable unused3) {
            }
            if (str != null) {
                int i3 = 0;
                try {
                    i3 = getPackageManager().getPackageInfo(str, 0).versionCode;
                } catch (PackageManager.NameNotFoundException e3) {
                    Debug.logException(e3);
                }
                // Images are handed over at any version. Other types need version 16897 or above.
                if (i3 >= 16897 || IntentFactory.isImageType(fileExtension, type)) {
                    Intent intent7 = new Intent(getIntent());
                    if ("file".equals(intent7.getData().getScheme())) {
                        intent7.setDataAndType(UriOps.getOpenableUri(intent7.getData(), null), getIntent().getType());
                    }
                    // If none of the type checks match, the component stays as copied from the
                    // incoming intent.
                    if (IntentFactory.isMusicType(fileExtension, type)) {
                        intent7.setComponent(new ComponentName(str, "com.fenlerel.files.MusicPlayerActivity"));
                    } else if (IntentFactory.isImageType(fileExtension, type)) {
                        intent7.setComponent(new ComponentName(str, "com.fenlerel.files.ImageViewerProxyActivity"));
                    } else if (IntentFactory.isAutoConvertibleType(fileExtension, type)) {
                        intent7.setComponent(new ComponentName(str, "com.fenlerel.files.Convert"));
                    }
                    intent7.addFlags(268435456);
                    prepareIntentUri(intent7, false);
                    intent.getData();
                    try {
                        CommonUtils.startIntent(intent7);
                        started = true;
                    } catch (SecurityException unused4) {
                        openIntentAsync(intent7);
                    }
                    if (started) {
                        finish();
                    }
                    return;
                }
                // Reached only when the package is installed but too old for this file type.
                this.fcUpdateNeeded = true;
            }
        }
        // Branches that matched but found no package keep their openMode and fall through to the
        // install prompt.
        if (this.openMode == 0) {
            BaseApplication.logIntLevelOne(R.string.noApplications);
            finish();
            return;
        }
        setContentView(R.layout.office_files);
        TextView textView = (TextView) findViewById(R.id.text);
        ImageView imageView = (ImageView) findViewById(R.id.icon);
        TextView textView2 = (TextView) findViewById(R.id.title_text);
        Button button = (Button) findViewById(R.id.go_to_market);
        int i4 = this.openMode;
        // Visibility 8 is GONE and 0 is VISIBLE. Only mode 1 hides the title.
        if (i4 == 1) {
            textView.setText(getText(R.string.install_office_suite));
            imageView.setImageResource(R.drawable.logo_os_vertical_dark);
            findViewById(R.id.title_text).setVisibility(8);
        } else if (i4 == 2) {
            if (this.updateNeeded) {
                textView.setText(getText(R.string.update_media365));
                imageView.setImageResource(R.drawable.media365);
                textView2.setVisibility(0);
                textView2.setText(R.string.universal_book_reader);
                button.setText(R.string.update_now);
            } else {
                textView.setText(getText(R.string.install_media365));
                imageView.setImageResource(R.drawable.media365);
                textView2.setVisibility(0);
                textView2.setText(R.string.universal_book_reader);
                button.setText(R.string.install_now);
            }
        } else if (i4 == 3) {
            if (this.fcUpdateNeeded) {
                textView.setText(getText(R.string.update_file_commander));
                imageView.setImageResource(R.drawable.fc_launcher_vector);
                textView2.setVisibility(0);
                textView2.setText(R.string.file_commander_string);
                button.setText(R.string.update_now);
            } else {
                textView.setText(getText(R.string.install_file_commander_v2));
                imageView.setImageResource(R.drawable.fc_launcher_vector);
                textView2.setVisibility(0);
                textView2.setText(R.string.file_commander_string);
                button.setText(R.string.install_now);
            }
        }
        // The same button listener serves all three modes.
        button.setOnClickListener(new CreateFolderClickListener(this));
    }

    public final String resolveFileName(Uri uri) {
        String fileName = UriOps.getFileName(uri);
        return fileName == null ? uri.getLastPathSegment() : fileName;
    }

    /**
     * Copies into a new folder per call, named by the current millis, for example
     * cache/fc_office_files/<millis>/report.docx. Returns null when the name resolves outside that
     * folder, or on any I/O failure.
     */
    public final Uri copyToCache(Uri uri, String str) {
        File cacheDir = BaseApplication.get().getCacheDir();
        File file = new File(cacheDir, "fc_office_files/" + System.currentTimeMillis());
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(file, str);
        try {
            // The trailing separator stops a sibling such as "<millis>x" from passing the prefix
            // test.
            if (!file2.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                return null;
            }
            IoUtils.copy(getContentResolver().openInputStream(uri), new FileOutputStream(file2));
            return Uri.fromFile(file2);
        } catch (Throwable unused) {
            return null;
        }
    }

    /**
     * Callable from any thread because the toast is posted to the main handler. It does not finish
     * the activity.
     */
    @AnyThread
    public final void finishWithError() {
        BaseApplication.mainHandler.post(new FileNotFoundToast(this));
    }

    /**
     * Adds the read grant and the persistable grant (flags 1 and 64). When z is true, a content
     * URI with no file equivalent may be copied to the cache, and ClipData is cleared.
     */
    public final void prepareIntentUri(Intent intent, boolean z) {
        intent.addFlags(1);
        intent.addFlags(64);
        if ("content".equals(intent.getData().getScheme())) {
            Uri data = intent.getData();
            Uri fileUriForContent = UriOps.getFileUriForContent(data);
            if (fileUriForContent != null) {
                intent.setDataAndType(fileUriForContent, getIntent().getType());
            } else if (z) {
                String resolveFileName = resolveFileName(intent.getData());
                // An empty name or one containing a slash is not copied. The early return also
                // skips clearing ClipData and the file-URI step.
                if (TextUtils.isEmpty(resolveFileName) || resolveFileName.contains("/")) {
                    return;
                }
                Uri copyToCache = copyToCache(data, resolveFileName);
                if (copyToCache != null) {
                    intent.setDataAndType(copyToCache, getIntent().getType());
                    // Marks the cache copy so the receiver keeps it out of recents.
                    intent.putExtra("com.fenlerel.office.OfficeIntent.REMOVE_FROM_RECENTS", true);
                }
            }
        }
        if (z) {
            intent.setClipData(null);
        }
        // Runs after the content branch, so a cache copy (file scheme) is also turned into an
        // openable URI.
        if ("file".equals(intent.getData().getScheme())) {
            intent.setDataAndType(UriOps.getOpenableUri(intent.getData(), null), getIntent().getType());
        }
    }

    @Override
    public void onActivityResult(int i2, int i3, Intent intent) {
        // Request code 4 is the onboarding started by OpenIntentTask. Only RESULT_OK launches the
        // parked store intent. The activity finishes whatever the result.
        if (i2 == 4 && i3 == -1) {
            if (this.referrerIntent == null) {
                Debug.assertFailed();
                finish();
                return;
            } else {
                prepareIntentUri(this.referrerIntent, false);
                CommonUtils.startIntentFrom(this, this.referrerIntent);
            }
        }
        finish();
        super.onActivityResult(i2, i3, intent);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            // Restores the parked intent so it survives recreation while onboarding is open.
            this.referrerIntent = (Intent) bundle.getParcelable("extra_referrer_intent");
        }
        if (isFinishing()) {
            return;
        }
        // Continues directly with media permission, below API 23, or with write permission.
        // Otherwise it requests write storage and leaves the answer to DismissResultListener.
        if (BaseApplication.hasMediaStoragePermission() || Build.VERSION.SDK_INT < 23 || BaseApplication.hasWriteStoragePermission()) {
            handleIntent();
            return;
        }
        Integer num = PermissionRequestActivity.WRITE_EXTERNAL_STORAGE_REQUEST_CODE;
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
