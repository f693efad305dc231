package com.fenlerel.office;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.util.IoUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Queue;

import app.accounts.files.FileEntry;
import app.backup.PendingOpActivity;
import app.backup.Popup;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.tasks.VoidTask;
import e.k.navigation.open.PremiumDialog;

/**
 * The picker and saver that other apps (and the app itself) start: GET_CONTENT, ringtone and
 * wallpaper picks, folder picks, saves and sends. It shows a DirectoryChooserFragment built from
 * {@link FileSaverArgs} and answers the caller with what was picked. The manifest names this class
 * as an alias of the app's concrete saver.
 */
public abstract class FileSaver extends PendingOpActivity
        implements DirectoryChooserFragment.SaveTarget, PremiumDialog.PremiumListener {

    /** Marks an intent that the saver sent to the file browser (see isFromPicker). */
    public static final String EXTRA_FROM_PICKER = "com.fenlerel.office.FileSaver.fromPicker";

    /** The folder last shown in OpenFile mode, as a URI string. */
    public static String lastOpenedLocation;

    public FileSaverArgs args;
    /** Steps shown one after another once the saver is up (see runNextStep). */
    public final Queue<Popup> startupSteps = new ArrayDeque<>();
    public boolean stepRunning;
    public boolean saveEnabled = true;

    public DirectoryChooserFragment chooser;

    /** Reads the intent into {@link #args}. */
    public abstract void initArgs();

    /** Queues the steps (onboarding, consent dialogs) to show over the picker. */
    public abstract void addStartupSteps();

    public abstract void initAds();

    public abstract void initBottomLinks();

    public abstract void startGoPremium(@NonNull String featureId, @Nullable String promoDescription);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing())
            return;
        initArgs();
        initAds();
        initBottomLinks();

        Fragment shown = getSupportFragmentManager().findFragmentByTag(DirectoryChooserFragment.class.getName());
        if (shown instanceof DirectoryChooserFragment) {
            chooser = (DirectoryChooserFragment) shown;
        } else {
            chooser = DirectoryChooserFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().add(chooser, DirectoryChooserFragment.class.getName()).commitNow();
        }
        if (savedInstanceState == null)
            addStartupSteps();
    }

    /** Shows the next queued startup step; each step's close shows the one after it. */
    public void runNextStep() {
        final Popup step = startupSteps.poll();
        if (step == null) {
            stepRunning = false;
            return;
        }
        stepRunning = true;
        step.setCallback(new Popup.Callback() {
            @Override
            public boolean onPopupClosed(@Nullable Popup popup, boolean finish) {
                if (finish) {
                    finish();
                    return true;
                }
                runNextStep();
                return true;
            }
        });
        step.show(this);
    }

    /** The chooser fragment this saver shows. */
    public DirectoryChooserFragment getLifecycleFragment() {
        return chooser;
    }

    public PrivoViaManager getPrivoViaManager() {
        return chooser.getTaskManager();
    }

    /** The chooser's task manager runs the ops (paste, extract) started from the saver. */
    @Override
    public Object createRestoredState() {
        return getPrivoViaManager();
    }

    /*===============================================
    |        SaveTarget: what the chooser picked    |
    ===============================================*/

    @Override
    public void setSaveEnabled(boolean set) {
        saveEnabled = set;
    }

    @Override
    public boolean onFolderSelected(Uri folder) {
        return onDirectoryPicked(folder);
    }

    @Override
    public void cancelPick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean saveTo(Uri folder, Uri localUri, @Nullable FileEntry uriTag, String mimeType, String ext, String fileName) {
        return onFilePicked(localUri, folder, uriTag, fileName, ext, mimeType);
    }

    @Override
    public boolean saveEntries(FileEntry[] entries) {
        if (entries == null || entries.length == 0)
            return false;
        Intent result = new Intent();
        ClipData clip = null;
        for (FileEntry entry : entries) {
            Uri uri = entry.getUri();
            if (clip == null)
                clip = ClipData.newRawUri(entry.getName(), uri);
            else
                clip.addItem(new ClipData.Item(uri));
        }
        result.setClipData(clip);
        result.setData(entries[0].getUri());
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(Activity.RESULT_OK, result);
        finish();
        return true;
    }

    /** A folder was picked: it is the answer. */
    public boolean onDirectoryPicked(Uri uri) {
        Intent intent = new Intent();
        intent.setData(uri);
        setResult(Activity.RESULT_OK, intent);
        finish();
        return true;
    }

    /**
     * A file was picked (or, in SaveAs mode, a new file's place was chosen). With a source to save,
     * the source is copied there first; otherwise the file is the answer to the caller.
     */
    public boolean onFilePicked(final Uri selectedItem, Uri cd, @Nullable FileEntry selectedEntry, String chooserFileName, String chooserFileTitle, String chooserFileMime) {
        if (args.getMode() == ChooserMode.SaveAs && args.sourceUri.uri != null) {
            final Uri source = args.sourceUri.uri;
            new VoidTask() {
                Throwable failure;

                @Override
                public void doInBackground2() {
                    try (InputStream in = BaseApplication.get().getContentResolver().openInputStream(source);
                         OutputStream out = "file".equals(selectedItem.getScheme())
                                 ? new java.io.FileOutputStream(new File(selectedItem.getPath()))
                                 : BaseApplication.get().getContentResolver().openOutputStream(selectedItem)) {
                        IoUtils.copy(in, out);
                    } catch (Throwable t) {
                        failure = t;
                    }
                }

                @Override
                public void onPostExecute() {
                    if (failure == null) {
                        setResult(Activity.RESULT_OK, new Intent().setData(selectedItem));
                        finish();
                    } else {
                        String message = ErrorUtils.getErrorMessage(failure, null, null);
                        BaseApplication.showLongToast(message);
                        Toast.makeText(FileSaver.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            }.start();
            return true;
        }

        Intent result = new Intent();
        result.setDataAndType(selectedItem, chooserFileMime);
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(chooserFileName))
            result.putExtra(Intent.EXTRA_TITLE, chooserFileName);
        if (RingtoneManager.ACTION_RINGTONE_PICKER.equals(getIntent().getAction()))
            result.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, selectedItem);
        setResult(Activity.RESULT_OK, result);
        finish();
        return true;
    }

    /*===============================================
    |                 PremiumListener               |
    ===============================================*/

    @Override
    public void onGoPremium(@NonNull String featureId, @Nullable String extra) {
        startGoPremium(featureId, extra);
    }

    @Override
    public void onConfigurationRecreate() {
        recreate();
    }

    /** The premium offer was closed: the pick goes on. */
    @Override
    public void onDismissed() {
    }

    /*===============================================
    |                     Helpers                   |
    ===============================================*/

    /** True for a send (ACTION_SEND or ACTION_SEND_MULTIPLE): the shared items are saved into a folder. */
    public static boolean isSaveIntent(Intent intent) {
        if (intent == null)
            return false;
        String action = intent.getAction();
        return Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action);
    }

    /** True if the saver sent this intent to the file browser. */
    public static boolean isFromPicker(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_FROM_PICKER, false);
    }

    /** A path or URI text as a URI; null for an empty path or the text "null". */
    @Nullable
    public static Uri pathToUri(@Nullable String path) {
        if (TextUtils.isEmpty(path) || "null".equals(path))
            return null;
        if (path.startsWith("/"))
            return Uri.fromFile(new File(path));
        return Uri.parse(path);
    }

    /** The folder a chooser starts in: the given path, else the one last opened, else null (the chooser's root). */
    @Nullable
    public static Uri getDefaultUri(@Nullable String path) {
        Uri uri = pathToUri(path);
        if (uri == null)
            uri = pathToUri(lastOpenedLocation);
        return uri;
    }

    /** Opens the file browser at the folder, scrolled to (and highlighting) an entry if given. */
    public static void openInFileManager(Uri folder, @Nullable Uri scrollTo, Activity activity, int flags) {
        Intent intent = new Intent(Intent.ACTION_VIEW, folder);
        intent.setComponent(new ComponentName(activity, "com.fenlerel.files.NorveTroBrowserWithDrawer.Private"));
        intent.putExtra(EXTRA_FROM_PICKER, true);
        if (scrollTo != null) {
            intent.putExtra("scrollToUri", scrollTo);
            intent.putExtra("highlightWhenScrolledTo", true);
        }
        intent.addFlags(flags);
        activity.startActivity(intent);
    }

    /** Opens the file browser in the parent folder of a new file, with the file highlighted. */
    public static void launchFileBrowser(Uri parentDir, Uri file, Activity activity, int flags) {
        openInFileManager(parentDir, file, activity, flags);
    }

    /** Starts the saver in the parent folder, with the file highlighted. */
    public static void start(Uri parentUri, Uri uri, Activity activity, int flags) {
        Intent intent = new Intent(activity, FileSaver.class);
        intent.putExtra("path", parentUri);
        intent.putExtra("scrollToUri", uri);
        intent.putExtra("mode", ChooserMode.BrowseFolder);
        intent.addFlags(flags);
        activity.startActivity(intent);
    }

    /** Starts the saver in SaveAs mode at dest, to save a copy of source where the user picks. */
    public static void save(Uri dest, Uri source, Activity activity, int flags) {
        Intent intent = new Intent(activity, FileSaver.class);
        intent.putExtra("path", dest);
        intent.putExtra("sourceUri", source);
        intent.putExtra("mode", ChooserMode.SaveAs);
        intent.addFlags(flags);
        activity.startActivity(intent);
    }

    /** Starts the saver to pick a folder to save into, starting at initialDir. */
    public static void startSaveLocationPicker(@Nullable Uri initialDir, @Nullable String title, Activity activity, int flags) {
        Intent intent = new Intent(activity, FileSaver.class);
        intent.putExtra("path", initialDir);
        intent.putExtra("mode", ChooserMode.PickFolder);
        if (title != null)
            intent.putExtra("title", title);
        intent.addFlags(flags);
        activity.startActivity(intent);
    }

    /** Shows the uploads still waiting, in the saver's PendingUploads mode. */
    public static void showPendingUploads(Activity activity, @Nullable Uri folder) {
        Intent intent = new Intent(activity, FileSaver.class);
        intent.putExtra("path", folder);
        intent.putExtra("mode", ChooserMode.PendingUploads);
        activity.startActivity(intent);
    }

    /** Offers an update of the file manager: the store page of this app opens on the positive button. */
    public static void showUpdateDialog(Activity activity, int titleId, int messageId, int positiveId, int negativeId) {
        if (activity == null || activity.isFinishing())
            return;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(positiveId, (dialog, which) -> {
                    Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                    try {
                        activity.startActivity(market);
                    } catch (Throwable t) {
                        BaseApplication.showLongToast(t.toString());
                    }
                });
        if (negativeId > 0)
            builder.setNegativeButton(negativeId, null);
        else
            builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
