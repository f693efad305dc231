/*
 * Runs the screen where a user picks a target format for one source file, picks an output folder
 * and then watches a conversion that ConverterService carries out. onCreate derives sourceUri and
 * parentDir from intent extras and starts LoadEntryTask on a new thread, which resolves the
 * FileEntry and hands its supported target formats to the list adapter. The activity registers
 * itself as ConverterService.callback, so each snapshot goes to onStateChanged, which redraws a
 * three-step progress panel and title, and finishes or resets the screen. The convert button
 * carries a BtnMode tag from setButtonMode, based on free conversions, the CONVERT premium feature
 * and a background bulk-feature query. Once a folder is selected, startConversion checks for an
 * existing output file before runConvertOp starts the ConvertOp.
 */
package com.fenlerel.fc_common.converter;

import app.backup.FileBrowserActivity;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.fc.FileConvertErrorType;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.ContentEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.filters.VideoPlayerFilesFilter;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumHintTapped;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.registration2.types.PremiumFeatures;

import connect.login.ConnectClientManager;
import app.billing.purchase.LicenseChangeReceiver;
import app.billing.purchase.LicenseManager;
import app.tags.TagManager;
import app.convert.job.ButtonModeResetTask;
import app.convert.job.ButtonModeTask;
import app.convert.job.CancelUploadListener;
import app.convert.job.ChooseFolderClickListener;
import app.convert.job.ClearFlagTask;
import app.convert.job.CloseClickListener;
import app.convert.job.ConfirmDialogListener;
import app.convert.job.ConnectionCheckTask;
import app.convert.job.ConvertDialogListener;
import app.convert.job.ConvertError;
import app.convert.job.ConvertSettings;
import app.convert.job.ConversionAbortListener;
import app.convert.job.ConverterLauncher2;
import app.convert.job.ConverterSnapshot;
import app.convert.job.DownloadAbortListener;
import app.convert.job.FileConvertJob;
import app.convert.job.FileNotFoundToast;
import app.convert.job.FinishActivityTask;
import app.convert.job.FinishWithResultTask;
import app.convert.job.FormatListAdapter;
import app.convert.job.LoadingImageTask;
import app.convert.job.OpenResultTask;
import app.convert.job.ProPlanButtonTask;
import app.convert.job.ReleaseAndFinishTask;
import app.convert.job.ResetAndRefreshTask;
import app.convert.job.ShowDialogTask;
import app.convert.job.UpdateTargetsTask;
import app.tasks.VoidTask;
import app.files.FileUtils2;
import app.files.Locations;
import app.backup.FileManagerUtils;
import app.backup.FileOpener;
import app.backup.PendingOpActivity;
import app.backup.UriOps;
import app.files.saf.SafFiles;
import app.chooser.actions.ChooserCallbacks;
import app.core2.BaseApplication;
import app.share.picker.ShareErrorDialogHelper;
import app.share.picker.ViewUtils;
import app.fc.base.SearchUtils;
import app.accounts.files.FileEntry;
import net.ixrino.NetworkUtils;
import app.iap.web.GoPremiumActivity;
import app.iap.web.PurchaseHelper;
import app.errors.ErrorUtils;
import app.overlay.api.OverlayConfig;
import app.util.DensityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.about.utils.ActivityUtils;
import app.helpers.AppHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as four listeners at once: search text filters the format list, the directory chooser
 * reports a picked folder or file through SaveTarget, license changes refresh the convert button,
 * and the conversion service pushes state snapshots.
 */
public class ConverterActivity extends PendingOpActivity
        implements SearchView.OnQueryTextListener,
        DirectoryChooserFragment.SaveTarget,
        LicenseChangeReceiver.LicenseChangeListener,
        ConverterService.ConverterListener {

    public static final int UNSET = 0;
    /**
     * Built in onCreate before initLayout runs, because initLayout attaches it to the RecyclerView
     * and reads getSelectedItem to decide whether the convert button starts enabled.
     */
    public FormatListAdapter adapter;
    /**
     * Created and registered in every onResume and unregistered in onPause, so a new receiver
     * exists for each resumed period.
     */
    public LicenseChangeReceiver receiver;
    /** The uri to convert */
    public Uri sourceUri;
    /**
     * Cleared in onCreate and resolved from sourceUri by LoadEntryTask on a worker thread;
     * findFileUri checks whether it is a FileListEntry, and startConversionService reads its URI,
     * so it must be non-null there.
     */
    public FileEntry entry;
    /**
     * Comes only from the "converted_file_name" extra in initLayout; startConversion stops when it
     * is null, and it gives the base name of the output files looked up there.
     */
    @Nullable
    public String fileName;
    /**
     * Output folder, taken from the source's parent, the Downloads location as a fallback, or the
     * folder picked in the chooser through onFolderSelected.
     */
    public Uri     parentDir;
    /**
     * Rebound on every initLayout; its tag under R.id.button_convert holds the current BtnMode
     * that handleButtonClick reads.
     */
    public MaterialButton convertButton;
    public ViewGroup formatsProgressContainer;
    public ViewGroup emptyStateContainer;
    public ViewGroup chooserContainer;
    /**
     * Only applied by initScreen while the service phase is IDLE: true shows the chooser, false
     * shows the empty state, and null leaves both containers as the layout defines them.
     */
    @Nullable
    public Boolean chooserVisible;
    public ViewGroup progressContainer;
    public ProgressBar downloadProgressBar;
    public ProgressBar uploadProgressBar;
    public ProgressBar convertProgressBar;
    /**
     * From the "fromMDNavDrawer" extra; when true, onCreate sets no parentDir, so the folder comes
     * from the chooser, and findFileUri skips the direct disk check.
     */
    public boolean fromNavDrawer;
    /** When set, only video formats are offered. */
    public boolean filterForVideo;

    /**
     * From the "for_auto_conversion" extra; when true, onCreate skips LoadEntryTask and calls
     * runConvertOp at once, and prepareConversion finishes the activity after rebuilding the
     * screen.
     */
    public boolean autoConversion;

    /**
     * Set by startConversion so repeated taps are dropped while the existing-file check runs;
     * startConversion posts ClearFlagTask 250 ms after that check ends.
     */
    public boolean converting;

    /**
     * Read from the "srcType" extra only for auto conversion.
     */
    public String srcType;

    /**
     * From the "converted_file_target" extra during auto conversion; startConversionService
     * forwards it to the service under the same key.
     */
    public String convertedFileTarget;

    /**
     * Set when prepareConversion shows a connectivity or Wi-Fi dialog, after which every later
     * prepareConversion call returns at once until something clears it.
     */
    public boolean startPending;
    /**
     * Once true, onStop shows no further "download location" toast for this activity instance.
     */
    public boolean downloadWarningShown = false;
    /**
     * Replaced with a fresh tracking object on every setButtonMode call, so it always describes
     * the latest button mode.
     */
    public PremiumHintShown premiumHint = null;

    public final ShareErrorDialogHelper helper = new ShareErrorDialogHelper();

    /**
     * Stored as the convert button's tag; handleButtonClick sends each mode other than CONVERT to
     * its purchase action instead of starting a conversion.
     */
    public enum BtnMode {
        CONVERT,
        BUY_CONVERSIONS,
        GO_PREMIUM,
        GO_PERSONAL,
    }

    /**
     * Finds an existing file with the given name in the output location. A local source not opened
     * from the nav drawer, with a file output folder, is checked on disk in parentDir, and children
     * is ignored.
     * Otherwise names are matched case-insensitively against children or a fresh listing of
     * parentDir. Any listing error yields null.
     */
    public static Uri findFileUri(ConverterActivity activity, String name, @Nullable FileEntry[] children) {
        Uri dstUri = null;
        // The disk branch needs all four conditions; if any fails, for example a content or search
        // parentDir, names are matched against a listing instead.
        if ((activity.entry instanceof FileListEntry) && !activity.fromNavDrawer
                && activity.parentDir != null && "file".equals(activity.parentDir.getScheme())) {
            // The name is resolved directly inside parentDir's path, so only an exact on-disk name
            // is found here, case-sensitively on most file systems.
            final File dstFile = new File(activity.parentDir.getPath(), name);
            if (dstFile.exists())
                dstUri = Uri.fromFile(dstFile);

        } else {
            try {
                // A null children array triggers a fresh listing; for search URIs the name narrows
                // the query, for folders the whole folder is enumerated.
                if (children == null)
                    children = listEntries(activity.parentDir, name);
                // The first case-insensitive match wins and is returned at once, e.g. "Report.PDF"
                // in the listing matches a requested "report.pdf".
                for (FileEntry entry : children) {
                    if (entry.getName().equalsIgnoreCase(name)) {
                        return entry.getUri();
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return dstUri;
    }

    /**
     * One ConvertDialogListener receives the clicks of all three buttons (show existing, convert
     * anyway, cancel); setCancelable(false) means the dialog can only be closed by one of them.
     */
    public static void showFileExistsDialog(ConverterActivity activity, final Uri uri, final Uri parent) {
        ConvertDialogListener l = new ConvertDialogListener(activity, uri, parent);
        new AlertDialog.Builder(activity)
                .setMessage(R.string.fc_convert_files_file_exists)
                .setPositiveButton(R.string.fc_convert_files_file_exists_show, l)
                .setNegativeButton(R.string.fc_convert_files_file_exists_convert, l)
                .setNeutralButton(R.string.cancel, l)
                .setCancelable(false)
                .show();
    }

    /**
     * Each frame moves the current layout height toward the target by interpolatedTime times the
     * remaining gap, and the height is written back in place, so steps compound; from 20 px toward
     * 80 px, a frame at 0.5 gives 20 + 30 = 50, and the frame at 1.0 lands exactly on 80.
     */
    public static void animateHeight(final View view, final int pxTargetHeight) {
        final Animation a = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height =
                        view.getLayoutParams().height +
                                (int) ((pxTargetHeight - view.getLayoutParams().height) * interpolatedTime);
                view.requestLayout();
                view.invalidate();
            }

            // Returning true tells the framework the animation changes layout bounds, matching the
            // requestLayout calls made on each frame.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The full height change takes 1000 ms, started at once on the given view.
        a.setDuration(1000);
        view.startAnimation(a);
    }

    /**
     * Static entry point with checks in a fixed order: a null entry, a last-used time of 0
     * (empty-file toast), the "clientConvertDisabled" tag (update dialog), the size limit, and a
     * running conversion; when exit is true, the size and busy failures also finish the calling
     * activity.
     */
    public static void convertFile(@NonNull FileEntry entry, @NonNull AppCompatActivity convertActivity, boolean exit) {

        if (Debug.checkSilently(entry == null)) {
            return;
        }

        if (entry.getLastUsedTime() == 0) {
            BaseApplication.showShortToast(R.string.empty_file_conversion_error);
            return;
        }

        if (TagManager.getBoolean("clientConvertDisabled")) {
            FileOpener.showUpdateDialog(convertActivity);
            return;
        }

        entry.getParentUri();
        boolean menu = DirFragment.useMenuBottomSheet;
        if (FileOpener.exceedsMaxSize(entry, convertActivity, true)) {
            // Finishing is wrapped so that an exception from finish() cannot escape the size
            // check.
            if (exit) {
                try {
                    convertActivity.finish();
                } catch (Exception e) {
                }
            }
            return;
        }
        // ConverterService keeps one shared snapshot, so only one conversion may run at a time;
        // any phase other than IDLE is refused with a toast.
        ConverterSnapshot state = ConverterService.getState();
        if (state.phase != ConverterPhase.IDLE) {
            BaseApplication.showShortToast(R.string.fc_convert_files_error_in_progress);
            if (exit) {
                try {
                    convertActivity.finish();
                } catch (Exception e) {
                }
            }
            return;
        }
        // ConnectionCheckTask runs first with OpenResultTask as its next step; run() is called
        // directly, so the check starts on the caller's thread.
        Runnable next = new OpenResultTask(exit, entry, convertActivity, exit);
        Runnable task = new ConnectionCheckTask(next, convertActivity, exit);
        task.run();
    }

    /**
     * Content URIs become a ContentEntry and other schemes go through UriOps.createEntry; any
     * Throwable, including a null scheme from UriOps.getScheme, yields null, which LoadEntryTask
     * turns into an error dialog.
     */
    @Nullable
    @WorkerThread
    public static FileEntry entryFromUri(@NonNull Uri uri) {
        try {
            return UriOps.getScheme(uri).equals("content") ? new ContentEntry(uri) : UriOps.createEntry(uri, null);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Search URIs are queried through SearchUtils with the given names, and a null result becomes
     * an empty array; other URIs enumerate the whole folder and ignore names, and errors propagate
     * to the caller.
     */
    @NonNull
    @WorkerThread
    public static FileEntry[] listEntries(@NonNull Uri uri, @NonNull String... names) throws Throwable {
        FileEntry[] entries;
        if (UriOps.isSearchUriAny(uri)) {
            entries = SearchUtils.getEntries(uri, names);
            if (entries == null) {
                entries = new FileEntry[0];
            }
        } else {
            entries = UriOps.enumFolder(uri, false, null);
        }
        return entries;
    }

    /**
     * A single instance, started on a new Thread by onCreate when the screen was opened with a
     * source URI and auto conversion is off.
     */
    @NonNull
    public final Runnable loadEntryTask = new LoadEntryTask();

    /** Resolves the source entry and loads its conversion targets, on a background thread. */
    public final class LoadEntryTask implements Runnable {
        /**
         * Outer activity exposed to the helper tasks that receive this runnable, such as
         * ShowDialogTask and UpdateTargetsTask.
         */
        public final ConverterActivity activity = ConverterActivity.this;

        @Override
        public void run() {
            // An entry resolved earlier is reused; otherwise it is resolved here and cached in the
            // field from the worker thread.
            FileEntry e = entry;
            if (e == null) {
                e = entryFromUri(sourceUri);
                entry = e;
            }
            // With no entry the error dialog is shown on the UI thread and no formats are loaded.
            if (e == null) {
                runOnUiThread(new ShowDialogTask(this));
                return;
            }

            // The job is used only for the format lookup, so its cancel checker never cancels.
            final FileConvertJob job = new FileConvertJob(FileConvertJob.CancelChecker.Defaults.NEVER_CANCELLED);
            try {
                // Asks for the target formats supported for the source's extension; the list
                // arrives on the UI thread through UpdateTargetsTask.
                List<String> labels = job.getSupportedFormats(e.getExtension());

                // Keeps, in their original order, only labels present in the video extension set;
                // if none match, UpdateTargetsTask still receives an empty list.
                if (filterForVideo) {
                    List<String> videoLabels = new ArrayList<>();
                    for (String label : labels) {
                        if (VideoPlayerFilesFilter.videoFileExtensions.contains(label)) {
                            videoLabels.add(label);
                        }
                    }
                    labels = videoLabels;
                }

                runOnUiThread(new UpdateTargetsTask(this, labels));
            } catch (Throwable err) {
                // A failed lookup is reported through the job and a file-not-found toast is posted
                // to the main handler instead of updating the targets.
                job.reportFailure(err);
                BaseApplication.mainHandler.post(new FileNotFoundToast(this));
            }
        }
    }

    /**
     * Returns true when the click is fully handled here: CONVERT with no selected format does
     * nothing, and each purchase mode runs its action; CONVERT with a selection, or any other or
     * missing tag, returns false so startConversion continues.
     */
    public final boolean handleButtonClick() {
        Object mode = convertButton.getTag(R.id.button_convert);
        if (mode == BtnMode.CONVERT && adapter.getSelectedItem() == null) {
            return true; // no-op
        } else if (mode == BtnMode.GO_PREMIUM) {
            goPremium();
            return true;
        } else if (mode == BtnMode.GO_PERSONAL) {
            goPersonal();
            return true;
        } else if (mode == BtnMode.BUY_CONVERSIONS) {
            buyConversions();
            return true;
        } else
            return false;
    }

    /**
     * Opens the premium screen with a screen-shown tracking event that has no tapped hint
     * attached.
     */
    public void goPremium() {
        GoPremiumActivity.startGoPremiumMDAndSetDefaultScreen(this, new PremiumScreenShown((PremiumHintTapped) null));
    }

    public void goPersonal() {
        Debug.assertFailed();
    }

    public void buyConversions() {
        Debug.assertFailed();
    }

    /**
     * Guards run in order: no source, no network, a purchase-mode button, no fileName, a
     * conversion already being prepared; only then does a background lookup decide between the
     * file-exists dialog and runConvertOp.
     */
    @SuppressLint("StaticFieldLeak")
    public void startConversion() {
        if (Debug.checkSilently(sourceUri == null)) {
            return;
        }

        if (!NetworkUtils.isStrictNetworkAvailable()) {
            // The button's own click is handed to checkAndRun as the action to repeat, so after
            // connectivity returns the whole click path starts again.
            Runnable runnable = convertButton::performClick;
            ConnectionCheckTask.Companion.checkAndRun(this,
                    runnable,
                    null);
            return;
        }

        // A purchase mode or a CONVERT button without a selected format ends here, before the
        // converting flag is set.
        if (handleButtonClick()) {
            return;
        }

        if (Debug.checkSilently(fileName == null)) {
            return;
        }

        if (converting) {
            return;
        }
        // Set before the background task starts, so a second call in the meantime returns at the
        // check above.
        converting = true;

        new VoidTask() {
            Uri zipUri;

            Uri plainUri;

            @Override
            public void doInBackground() {
                // Builds both possible output names, e.g. fileName "report.docx" with format "pdf"
                // gives "report_pdf.zip" and "report.pdf".
                String base = FileUtils2.getFileNameWithoutExtension(fileName);
                String ext = adapter.getSelectedItem();
                String zipName = base + "_" + ext + ".zip";
                String plainName = AppHelpers.concatThreeStrings(base, ".", ext);
                FileEntry[] tmpArr;
                try {
                    // One listing serves both name lookups; if it throws, both URIs stay null and
                    // onPostExecute goes on to convert when parentDir is set.
                    tmpArr = listEntries(parentDir, zipName, plainName);
                } catch (Throwable ignored) {
                    return;
                }

                // In the on-disk branch of findFileUri the shared listing is ignored and each name
                // is checked directly in parentDir.
                zipUri = findFileUri(ConverterActivity.this, zipName, tmpArr);
                plainUri = findFileUri(ConverterActivity.this, plainName, tmpArr);
            }

            @Override
            public void onPostExecute() {
                // An existing zip output takes priority over an existing plain output when both
                // are found.
                Uri dstUri = zipUri;
                if (dstUri == null) {
                    dstUri = plainUri;
                }

                // Existing output leads to the dialog; no match with a parentDir starts a
                // conversion that keeps existing files; a null parentDir does neither.
                if (dstUri != null) {
                    showFileExistsDialog(ConverterActivity.this, dstUri, parentDir);
                } else if (parentDir != null) {
                    runConvertOp(false);
                }
                // Posted in every branch, 250 ms after the check ends.
                BaseApplication.mainHandler.postDelayed(new ClearFlagTask(ConverterActivity.this), 250);
            }
        }.start();
    }

    /**
     * The ConvertOp receives the negation of replaceExisting; the activity is passed to execute;
     * without free conversions or the CONVERT feature the purchase path runs instead.
     */
    public void runConvertOp(boolean replaceExisting) {
        if (getFreeConversions() > 0 || PremiumFeatures.CONVERT.isEnabled()) {
            new ConvertOp(this, !replaceExisting).execute(this);
        } else {
            buyConversions();
        }
    }

    /**
     * Called on the main thread for every service snapshot and also replayed from initScreen and
     * onResume, so the panel can be rebuilt from the current state at any time.
     */
    @MainThread
    public void onStateChanged(ConverterSnapshot snapshot) {
        // SUCCESS and CONVERT_COMPLETE both run the onConversionDone hook before the view updates
        // below.
        if (snapshot.phase == ConverterPhase.SUCCESS ||
                snapshot.phase == ConverterPhase.CONVERT_COMPLETE) {
            onConversionDone();
        }

        // Any non-idle phase hides the folder chooser and shows the progress panel; updateButtons
        // runs only when show2 returns true.
        if (snapshot.phase != ConverterPhase.IDLE) {
            chooserContainer.setVisibility(View.GONE);

            if (ViewUtils.show2(progressContainer)) {
                updateButtons(false, false);
            }
            // set action bar title
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                String inName = snapshot.inputName;
                String outExt;

                // Snapshot names win; with no snapshot input name the local fileName and selected
                // format are used, e.g. fileName "a.doc" with "pdf" selected gives title "a.doc"
                // and a "converting to pdf" subtitle; with no output extension the generic
                // converting subtitle is shown.
                if (inName != null) {
                    outExt = snapshot.outputExt;
                } else if (fileName != null) {
                    inName = fileName;
                    outExt = adapter.getSelectedItem();
                } else {
                    outExt = null;
                }
                if (inName != null) {
                    actionBar.setTitle(inName);
                }
                if (outExt != null) {
                    actionBar.setSubtitle(getString(R.string.converting_to_message, outExt));
                } else {
                    actionBar.setSubtitle(R.string.fc_convert_files_converting);
                }
            }
        }
        // Branches on the enum ordinal, so the cases depend on ConverterPhase's declaration order;
        // ordinal 0, 4 and anything above 8 fall to default and change no step views.
        switch (snapshot.phase.ordinal()) {
            case 1:
                // Ordinal 1 closes the screen right away.
                finish();
                break;
            case 2: {
                // uploading
                AppHelpers.setTwoViewsVisibility(this, R.id.explanation_convert, View.GONE, R.id.explanation_upload, View.VISIBLE);
                // Upload layout: the first separator grows to 80 dp and the second shrinks to 20
                // dp, both animated over one second.
                animateHeight(findViewById(R.id.separator_1), DensityUtils.dpToPx(80));
                animateHeight(findViewById(R.id.separator_2), DensityUtils.dpToPx(20));
                findViewById(R.id.button_cancel_upload).setVisibility(View.VISIBLE);
                findViewById(R.id.button_cancel_convert).setVisibility(View.GONE);
                AppHelpers.setTwoViewsVisibility(this, R.id.button_cancel_download, View.GONE, R.id.progress_number1, View.VISIBLE);
                AppHelpers.setTwoViewsVisibility(this, R.id.progress_number2, View.VISIBLE, R.id.progress_number3, View.VISIBLE);

                // All three step images are reset to the pending shape with no icon, so a repeated
                // upload after a failure starts clean.
                findViewById(R.id.progress_image1).setBackgroundResource(R.drawable.zamzar_progress_shape);
                findViewById(R.id.progress_image2).setBackgroundResource(R.drawable.zamzar_progress_shape);
                findViewById(R.id.progress_image3).setBackgroundResource(R.drawable.zamzar_progress_shape);
                ((ImageView) findViewById(R.id.progress_image1)).setImageDrawable(null);
                ((ImageView) findViewById(R.id.progress_image2)).setImageDrawable(null);
                ((ImageView) findViewById(R.id.progress_image3)).setImageDrawable(null);

                // Progress is clamped to 1.0 and scaled to a 0–100 bar, e.g. 0.4 shows 40 and a
                // stray 1.3 shows 100.
                float progress = Math.min(snapshot.progress, 1.0f);
                uploadProgressBar.setMax(100);
                int percent = (int) (uploadProgressBar.getMax() * progress);
                uploadProgressBar.setProgress(percent);
                ((TextView) findViewById(R.id.progress_label_upload)).setText(getString(
                        R.string.fc_convert_file_uploading_progress, AppHelpers.concatWithInt("", percent)));
                // Later steps are zeroed and the download bar hidden, so leftovers from an earlier
                // run are not shown.
                convertProgressBar.setIndeterminate(false);
                convertProgressBar.setProgress(0);
                downloadProgressBar.setIndeterminate(false);
                downloadProgressBar.setProgress(0);
                downloadProgressBar.setVisibility(View.INVISIBLE);
                break;
            }
            case 3:
                // converting
                AppHelpers.setTwoViewsVisibility(this, R.id.explanation_convert, View.VISIBLE, R.id.explanation_upload, View.GONE);
                // Converting layout swaps the separator sizes, giving the 80 dp gap to the second
                // separator under the convert explanation.
                animateHeight(findViewById(R.id.separator_1), DensityUtils.dpToPx(20));
                animateHeight(findViewById(R.id.separator_2), DensityUtils.dpToPx(80));
                findViewById(R.id.button_cancel_upload).setVisibility(View.GONE);
                findViewById(R.id.button_cancel_download).setVisibility(View.GONE);
                findViewById(R.id.button_cancel_convert).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.progress_label_upload)).setText(getString(
                        R.string.fc_convert_file_uploading_progress,
                        AppHelpers.newBuilder("").append(uploadProgressBar.getMax()).toString()));
                ((TextView) findViewById(R.id.explanation_convert)).setText(R.string.fc_convert_files_convert_explanation);

                // The upload step number is hidden because its image now shows a check mark.
                findViewById(R.id.progress_number1).setVisibility(View.INVISIBLE);
                AppHelpers.setTwoViewsVisibility(this, R.id.progress_number2, View.VISIBLE, R.id.progress_number3, View.VISIBLE);

                setProgressComplete(R.id.progress_image1);
                findViewById(R.id.progress_image2).setBackgroundResource(R.drawable.zamzar_progress_shape);
                findViewById(R.id.progress_image3).setBackgroundResource(R.drawable.zamzar_progress_shape);
                ((ImageView) findViewById(R.id.progress_image1)).setImageResource(R.drawable.converter_check);
                ((ImageView) findViewById(R.id.progress_image2)).setImageDrawable(null);
                ((ImageView) findViewById(R.id.progress_image3)).setImageDrawable(null);
                // Upload is shown as complete at its maximum while the convert bar spins as
                // indeterminate until the next phase.
                uploadProgressBar.setIndeterminate(false);
                uploadProgressBar.setProgress(uploadProgressBar.getMax());
                convertProgressBar.setIndeterminate(true);
                downloadProgressBar.setProgress(0);
                downloadProgressBar.setIndeterminate(false);
                downloadProgressBar.setVisibility(View.INVISIBLE);
                break;
            case 5:
                // downloading
                AppHelpers.setTwoViewsVisibility(this, R.id.explanation_convert, View.GONE, R.id.explanation_upload, View.GONE);
                // Downloading shrinks both separators to 20 dp; only the download cancel button
                // stays visible.
                animateHeight(findViewById(R.id.separator_1), DensityUtils.dpToPx(20));
                animateHeight(findViewById(R.id.separator_2), DensityUtils.dpToPx(20));

                findViewById(R.id.button_cancel_upload).setVisibility(View.GONE);
                findViewById(R.id.button_cancel_convert).setVisibility(View.GONE);
                AppHelpers.setTwoViewsVisibility(this, R.id.button_cancel_download, View.VISIBLE, R.id.progress_number1, View.INVISIBLE);
                AppHelpers.setTwoViewsVisibility(this, R.id.progress_number2, View.INVISIBLE, R.id.progress_number3, View.VISIBLE);

                ((TextView) findViewById(R.id.progress_label_upload)).setText(getString(
                        R.string.fc_convert_file_uploading_progress,
                        AppHelpers.newBuilder("").append(uploadProgressBar.getMax()).toString()
                ));

                // The first two steps are marked complete and the third stays pending with an
                // indeterminate, visible download bar.
                setProgressComplete(R.id.progress_image1);
                setProgressComplete(R.id.progress_image2);
                findViewById(R.id.progress_image3).setBackgroundResource(R.drawable.zamzar_progress_shape);
                ((ImageView) findViewById(R.id.progress_image1)).setImageResource(R.drawable.converter_check);
                ((ImageView) findViewById(R.id.progress_image2)).setImageResource(R.drawable.converter_check);
                ((ImageView) findViewById(R.id.progress_image3)).setImageDrawable(null);
                uploadProgressBar.setIndeterminate(false);
                uploadProgressBar.setProgress(uploadProgressBar.getMax());
                convertProgressBar.setIndeterminate(false);
                convertProgressBar.setProgress(convertProgressBar.getMax());
                downloadProgressBar.setIndeterminate(true);
                downloadProgressBar.setVisibility(View.VISIBLE);
                break;
            case 6:
            case 7: {
                // conversion failed
                final ConvertError error = snapshot.error;
                // Failure layout shows the try-again explanation and marks the second step with an
                // error icon while the upload step keeps its check.
                AppHelpers.setTwoViewsVisibility(this, R.id.explanation_convert, View.VISIBLE, R.id.explanation_upload, View.GONE);
                ((TextView) findViewById(R.id.explanation_convert)).setText(R.string.fc_convert_files_error_convert_tryagain);

                animateHeight(findViewById(R.id.separator_1), DensityUtils.dpToPx(20));
                animateHeight(findViewById(R.id.separator_2), DensityUtils.dpToPx(80));
                findViewById(R.id.button_cancel_upload).setVisibility(View.GONE);
                findViewById(R.id.button_cancel_convert).setVisibility(View.GONE);
                AppHelpers.setTwoViewsVisibility(this, R.id.button_cancel_download, View.GONE, R.id.progress_number1, View.INVISIBLE);
                AppHelpers.setTwoViewsVisibility(this, R.id.progress_number2, View.INVISIBLE, R.id.progress_number3, View.VISIBLE);

                setProgressComplete(R.id.progress_image1);
                findViewById(R.id.progress_image2).setBackground(null);
                findViewById(R.id.progress_image3).setBackgroundResource(R.drawable.zamzar_progress_shape);

                ((ImageView) findViewById(R.id.progress_image1)).setImageResource(R.drawable.converter_check);
                ((ImageView) findViewById(R.id.progress_image2)).setImageResource(R.drawable.ic_error);
                ((ImageView) findViewById(R.id.progress_image3)).setImageDrawable(null);

                // Upload stays full, the convert bar stops spinning at its current value and the
                // download bar is cleared.
                uploadProgressBar.setIndeterminate(false);
                uploadProgressBar.setProgress(uploadProgressBar.getMax());
                convertProgressBar.setIndeterminate(false);
                downloadProgressBar.setProgress(0);
                downloadProgressBar.setIndeterminate(false);

                // Picks one reaction: no error object or any other type gives the generic toast,
                // rateExceeded gives a long toast, and an out-of-storage createDstError where the
                // source or output is a search URI starts ConverterLauncher2 in a VoidTask with no
                // toast.
                if (error == null) {
                    BaseApplication.showShortToast(R.string.fc_convert_files_error_convert);
                } else if (error.type == FileConvertErrorType.rateExceeded) {
                    BaseApplication.showLongToast(R.string.too_many_conversions);
                } else if (error.type == FileConvertErrorType.createDstError &&
                        ApiErrorCode.faeOutOfStorage.name().equals(error.details) &&
                        (UriOps.isSearchUriAny(sourceUri) || UriOps.isSearchUriAny(parentDir))) {
                    new VoidTask(new ConverterLauncher2(this)).start();
                } else {
                    BaseApplication.showShortToast(R.string.fc_convert_files_error_convert);
                }

                // Posted 50 ms later so prepareConversion can rebuild the screen for another
                // attempt after this pass ends.
                BaseApplication.mainHandler.postDelayed(this::prepareConversion, 50);
                break;
            }
            case 8:
                // conversion finished
                AppHelpers.setTwoViewsVisibility(this, R.id.explanation_convert, View.GONE, R.id.explanation_upload, View.GONE);
                // Finished layout: all step numbers hidden, all three steps complete and all bars
                // full.
                animateHeight(findViewById(R.id.separator_1), DensityUtils.dpToPx(20));
                animateHeight(findViewById(R.id.separator_2), DensityUtils.dpToPx(20));

                findViewById(R.id.button_cancel_upload).setVisibility(View.GONE);
                findViewById(R.id.progress_number1).setVisibility(View.INVISIBLE);
                AppHelpers.setTwoViewsVisibility(this, R.id.progress_number2, View.INVISIBLE, R.id.progress_number3, View.INVISIBLE);

                setProgressComplete(R.id.progress_image1);
                setProgressComplete(R.id.progress_image2);
                setProgressComplete(R.id.progress_image3);
                ((ImageView) findViewById(R.id.progress_image1)).setImageResource(R.drawable.converter_check);
                ((ImageView) findViewById(R.id.progress_image2)).setImageResource(R.drawable.converter_check);
                ((ImageView) findViewById(R.id.progress_image3)).setImageResource(R.drawable.converter_check);
                uploadProgressBar.setIndeterminate(false);
                uploadProgressBar.setProgress(uploadProgressBar.getMax());
                convertProgressBar.setIndeterminate(false);
                convertProgressBar.setProgress(convertProgressBar.getMax());
                downloadProgressBar.setIndeterminate(false);
                downloadProgressBar.setProgress(downloadProgressBar.getMax());
                downloadProgressBar.setVisibility(View.VISIBLE);

                BaseApplication.showShortToast(R.string.fc_convert_files_convert_success_2);
                // The success toast shows first, and the result is delivered by
                // FinishWithResultTask one second later.
                BaseApplication.mainHandler.postDelayed(new FinishWithResultTask(this, snapshot), 1000);
                break;
            default:
                break;
        }
        // Forces the progress panel to redraw after the view changes of any branch.
        progressContainer.invalidate();
    }

    /**
     * Read by runConvertOp and updateConvertButton; any value above 0 lets a conversion start and
     * sets the button to CONVERT.
     */
    public int getFreeConversions() {
        return 1;
    }

    /**
     * Does nothing when no action bar is installed, for example when the layout has no toolbar.
     */
    public final void setActionBarTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(title);
    }

    public void enableConvertButton() {
        convertButton.setEnabled(false);
        convertButton.setEnabled(true);
        convertButton.invalidate();
    }

    public void disableConvertButton() {
        convertButton.setEnabled(false);
        convertButton.invalidate();
    }

    public void updateButtons(boolean showVideoOptions, boolean visible) {
    }

    /**
     * Inflates the layout again, so initLayout must rebind every view field before onStateChanged
     * replays the current state onto the new views; it also re-registers the service callback.
     */
    public final void initScreen() {
        setContentView(R.layout.zamzar_activity);

        ConverterSnapshot state = ConverterService.getState();
        initLayout();
        // The saved chooser choice is only restored while idle; otherwise onStateChanged below
        // hides the chooser for the running phase.
        if (chooserVisible != null &&
                state.phase == ConverterPhase.IDLE) {
            if (chooserVisible) {
                emptyStateContainer.setVisibility(View.GONE);
                chooserContainer.setVisibility(View.VISIBLE);
            } else {
                chooserContainer.setVisibility(View.GONE);
                emptyStateContainer.setVisibility(View.VISIBLE);
                // On a phone in landscape the empty-state image is hidden, leaving more room for
                // the text and buttons.
                int orientation = getResources().getConfiguration().orientation;

                if (!DialogUtils.isTabletMode(this, false) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    emptyStateContainer.findViewById(R.id.convert_empty_state_image).setVisibility(View.GONE);
                }
            }
        }
        onStateChanged(state);
        ConverterService.callback = this;

        ImageView progressImage = (ImageView) findViewById(R.id.progress_image);
        int delay = 100;
        // The loading image task is posted 100 ms later on the image view itself, after the new
        // layout has had a chance to pass.
        progressImage.postDelayed(new LoadingImageTask(this, progressImage), delay);

        updateConvertButton();
    }

    /**
     * Chooses the button mode: CONVERT with free conversions or the CONVERT feature; otherwise a
     * default of GO_PERSONAL when the "buyPremiumForConversionsFromPro" tag is set or
     * BUY_CONVERSIONS when not, refined by a background bulk-feature query when a login callback
     * exists.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateConvertButton() {
        boolean hasConvertPlan = PremiumFeatures.CONVERT.isEnabled();

        int freeConversions = getFreeConversions();

        if (freeConversions > 0 || hasConvertPlan) {
            setButtonMode(BtnMode.CONVERT);
            return;
        }
        ILogin.LoginCallbacks callbackInfo = BaseApplication.getLoginService().getCallbackInfo();
        boolean buyPremium = TagManager.getBooleanOrDefault("buyPremiumForConversionsFromPro", false);
        final BtnMode defaultMode;
        if (buyPremium) {
            defaultMode = BtnMode.GO_PERSONAL;
        } else
            defaultMode = BtnMode.BUY_CONVERSIONS;

        // Without login callbacks no query can run, so the button is enabled first and the default
        // mode applied; enabling first gives it the filled primary background in setButtonMode.
        if (callbackInfo == null) {
            enableConvertButton();
            setButtonMode(defaultMode);
            return;
        }

        final ILogin.LoginCallbacks callbacks = callbackInfo;
        new VoidTask() {
            @Override
            public void doInBackground() {
                // The in-app SKU list is loaded here and passed to the bulk-feature query below.
                List<String> features = ErrorUtils.loadInAppConfig(true, null).getSkus(null);

                OverlayConfig.getOverlayKey();
                // Both callbacks post their changes to the main handler, so every button update
                // happens on the UI thread whatever thread calls them.
                ILogin.LoginCallbacks.BulkFeatureCallback callback = new ILogin.LoginCallbacks.BulkFeatureCallback() {

                    @Override
                    public void onError(ApiException exception) {
                        BaseApplication.mainHandler.post(new ButtonModeResetTask(ConverterActivity.this, defaultMode));
                    }

                    @Override
                    public long getBulkFeatureLimit(Payments.BulkFeatureResult result) {
                        // Each in-app result posts its own update: one holding the convert feature
                        // posts ProPlanButtonTask when CONVERT is not yet enabled, one without it
                        // posts the default mode; posts run in order, so the last entry's update
                        // wins, and the button is enabled after all of them.
                        for (Map.Entry<String, Payments.FeaturesResult> e : result.getInapps().entrySet()) {
                            boolean convert = LicenseManager.getInstance().getLicenseChecker().hasConvertFeatureInResult(e);
                            if (convert) {
                                if (!PremiumFeatures.CONVERT.isEnabled()) {
                                    BaseApplication.mainHandler.post(new ProPlanButtonTask(ConverterActivity.this, convert));
                                }
                            } else {
                                BaseApplication.mainHandler.post(new ButtonModeTask(ConverterActivity.this, defaultMode));
                            }
                        }
                        BaseApplication.mainHandler.post(ConverterActivity.this::enableConvertButton);
                        return -1;
                    }
                };

                ((ConnectClientManager) callbacks).fetchBulkFeatures("FILECOMMANDER_NOW", features, callback, false);
            }
        }.executeOnExecutor(ActivityUtils.backgroundExecutor, new Void[0]);
    }

    /**
     * Builds a fresh tracking hint, picks the text for the mode and styles the button; for
     * non-convert modes the background depends on isEnabled(), so callers that change enabled
     * state must do it before this call.
     */
    public final void setButtonMode(@NonNull BtnMode defaultMode) {
        premiumHint = new PremiumHintShown();
        premiumHint.setSource(PremiumTracking.Source.CONVERT_FILES_SCREEN);

        boolean convert = true;
        int buttonText;
        switch (defaultMode) {
            case BUY_CONVERSIONS:
                convert = false;
                buttonText = R.string.fc_convert_files_buy_conversions;
                break;
            case CONVERT:
                buttonText = R.string.button_confirm;
                break;
            case GO_PREMIUM:
                buttonText = PurchaseHelper.getPopupTitleResId("convert_files_screen_internal");
                // For GO_PREMIUM the tracked call-to-action follows the title resource chosen by
                // PurchaseHelper; any other resource leaves the hint without a CTA.
                if (buttonText == R.string.fc_gopremium_monthly_no_days_label) {
                    premiumHint.setCta(PremiumTracking.CTA.TRY_FOR_FREE);
                } else if (buttonText == R.string.go_premium_popup_title) {
                    premiumHint.setCta(PremiumTracking.CTA.UPGRADE_TO_PREMIUM);
                }
                convert = false;
                break;
            case GO_PERSONAL:
                buttonText = PurchaseHelper.getPopupTitleResId("convert_files_screen_upgrade_internal");
                convert = false;
                break;
            default:
                // Every BtnMode constant has a case, so reaching default raises an assertion
                // error.
                throw Debug.newAssertionError();
        }
        convertButton.setText(buttonText);

        // The CONVERT mode gets primary-colored text on a transparent background; purchase modes
        // get filled-button text on a primary background, or the lines color when disabled.
        if (convert) {
            convertButton.setTextColor(ContextCompat.getColorStateList(this, R.color.ms_primary_color_text_selector));
            convertButton.setRippleColor(ContextCompat.getColorStateList(this, R.color.ms_primaryColor));
        } else {
            convertButton.setTextColor(ContextCompat.getColorStateList(this, R.color.ms_filled_button_text));
            convertButton.setRippleColor(ContextCompat.getColorStateList(this, R.color.ms_textOnPrimaryColor));
        }

        if (convert) {
            int bcgnd = ContextCompat.getColor(this, R.color.transparent);
            convertButton.setBackgroundColor(bcgnd);
        } else if (convertButton.isEnabled()) {
            convertButton.setBackgroundColor(ContextCompat.getColor(this, R.color.ms_primaryColor));
        } else {
            int bcgnd = ContextCompat.getColor(this, R.color.ms_linesColor);
            convertButton.setBackgroundColor(bcgnd);
        }
        convertButton.invalidate();

        // The tag is what handleButtonClick reads later to decide what a click does.
        convertButton.setTag(R.id.button_convert, defaultMode); // painful way to tell what the button does when clicked
    }

    /**
     * Binds view fields, the toolbar, title, format list, button listeners and search field; it
     * must run after setContentView and after the adapter exists, and runs again on every
     * initScreen.
     */
    public final void initLayout() {
        formatsProgressContainer = (ViewGroup) findViewById(R.id.zamzar_formats_progress);
        emptyStateContainer = findViewById(R.id.empty_state_container);
        chooserContainer = findViewById(R.id.chooser_container);
        progressContainer = (ViewGroup) findViewById(R.id.progress_container);
        downloadProgressBar = (ProgressBar) findViewById(R.id.progress_bar_download);
        uploadProgressBar = (ProgressBar) findViewById(R.id.progress_bar_upload);
        convertProgressBar = (ProgressBar) findViewById(R.id.progress_bar_convert);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(com.facebook.R.drawable.abc_ic_ab_back_material);
            setSupportActionBar(toolbar);
        }

        // The "converted_file_name" extra sets both fileName and the title; without it the title
        // falls back to the entry's name, and fileName stays as it was.
        Intent startIntent = getIntent();
        String fileNameExtra = startIntent.getStringExtra("converted_file_name");
        FileEntry entry2 = entry;

        if (fileNameExtra != null) {
            fileName = fileNameExtra;
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(fileNameExtra);
            }
        } else if (entry2 != null) {
            setActionBarTitle(entry2.getName());
        }

        // setting adapter for format chooser list
        RecyclerView formatChooser = (RecyclerView) findViewById(R.id.format_chooser);
        // The adapter is shared across re-inflations, so the format list and selection survive a
        // rebuild from initScreen.
        formatChooser.setAdapter(adapter);

        // setting decoration for format chooser list
        formatChooser.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                // Each format item gets 4 dp of horizontal and 8 dp of vertical spacing on both
                // sides.
                int xPx = DensityUtils.dpToPx(4);
                int yPx = DensityUtils.dpToPx(8);
                outRect.set(xPx, yPx, xPx, yPx);
            }
        });

        // setting convert button
        convertButton = findViewById(R.id.button_convert);
        // A click goes to ChooseFolderClickListener; the enabled state starts from whether the
        // adapter already has a selection.
        convertButton.setOnClickListener(new ChooseFolderClickListener(this));
        if (adapter.getSelectedItem() != null) {
            enableConvertButton();
        } else {
            disableConvertButton();
        }

        // initialize remaining buttons
        findViewById(R.id.button_cancel).setOnClickListener(new CloseClickListener(this));
        // Each cancel button in the progress panel has its own listener, one per phase: upload,
        // conversion and download.
        findViewById(R.id.button_cancel_upload).setOnClickListener(new CancelUploadListener(this));
        findViewById(R.id.button_cancel_convert).setOnClickListener(new ConversionAbortListener(this));
        findViewById(R.id.button_cancel_download).setOnClickListener(new DownloadAbortListener(this));


        // setting listener for the search field
        SearchView tv = (SearchView) findViewById(R.id.search_format_field);
        // The activity filters formats in onQueryTextChange; clearing focus means the field does
        // not start focused.
        tv.setOnQueryTextListener(this);
        tv.clearFocus();

        updateButtons(false, false);
    }

    /**
     * Rebuilds the whole screen, including the layout, on any configuration change, then replays
     * the current service state.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initScreen();
    }

    /**
     * The layout is set before super.onCreate is called at the end, so the view lookups in between
     * already work; on tablets the window is sized to 400 by 600 dp first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.zamzar_activity);

        filterForVideo = getIntent().getBooleanExtra("filter_for_video", false);

        int pxWidth;
        if (DialogUtils.isTabletMode(this, false)) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.height = DensityUtils.dpToPx(600);
            pxWidth = DensityUtils.dpToPx(400);
            layoutParams.width = pxWidth;
            getWindow().setAttributes(layoutParams);
        }

        // Cleared so LoadEntryTask resolves a fresh entry from the new sourceUri.
        entry = null;

        autoConversion = getIntent().getBooleanExtra("for_auto_conversion", false);
        // Only intents carrying a source URI string set up a source; others leave sourceUri null
        // so a file can be picked later through pickFile.
        boolean fromExplorer = getIntent().hasExtra(FileBrowserActivity.convertedFileUriKey);
        if (fromExplorer) {
            sourceUri = Uri.parse(getIntent().getStringExtra(FileBrowserActivity.convertedFileUriKey));
            // The format list is hidden behind the progress view until LoadEntryTask delivers the
            // targets.
            findViewById(R.id.zamzar_formats_progress).setVisibility(View.VISIBLE);
            findViewById(R.id.format_chooser).setVisibility(View.GONE);

            fromNavDrawer = getIntent().getBooleanExtra("fromMDNavDrawer", false);
            // A content URI is mapped to a file URI when possible: with no file URI the output
            // goes to Downloads, with one its parent folder is used and the file URI replaces the
            // source; from the nav drawer no folder is set here.
            if ("content".equals(sourceUri.getScheme())) {
                Uri fileUri = UriOps.getFileUriForContent(sourceUri);
                if (fileUri == null && !fromNavDrawer) {
                    parentDir = Locations.getDownloadsUri();
                } else if (fileUri != null) {
                    if (!fromNavDrawer) {
                        parentDir = UriOps.getParentUri(fileUri);
                    }
                    sourceUri = fileUri;
                }
            } else if (!fromNavDrawer) {
                parentDir = UriOps.getParentUri(sourceUri);
            }

            if (!fromNavDrawer) {
                // A read-only parent folder switches the output to Downloads; if that check
                // passes, a local source under the Android data path is checked next.
                boolean shouldUseDownloads = SafFiles.resolveStatus(parentDir, null) == SafStatus.READ_ONLY;
                if (!shouldUseDownloads) {
                    // files inside the Android data folder go to downloads as well
                    if (sourceUri == null) {
                        Debug.assertFailed();
                    } else if ("file".equals(sourceUri.getScheme())) {
                        String path = sourceUri.getPath();
                        String dataPath = FileUtils2.ANDROID_DATA_PATH;
                        // Counts a path equal to dataPath or continuing with '/' after it, so a
                        // sibling such as dataPath followed by "x" does not match.
                        if (path != null && path.startsWith(dataPath)) {
                            int length = dataPath.length();
                            shouldUseDownloads = path.length() == length || path.charAt(length) == '/';
                        }
                    }
                }
                if (shouldUseDownloads) {
                    parentDir = Locations.getDownloadsUri();
                }
            }

            // Auto conversion skips the format lookup because its source and target come from
            // other extras.
            if (!autoConversion) {
                new Thread(loadEntryTask).start();
            }
        } else {
            // No source means saveTo treats the next picked file as the one to convert.
            sourceUri = null;
        }

        // The adapter must exist before initLayout attaches it and reads its selection.
        adapter = new FormatListAdapter(this);
        initLayout();

        // The format progress view fades in only when a format lookup was started for a source.
        if (fromExplorer) {
            ViewUtils.fadeIn(formatsProgressContainer);
        }
        ConverterService.callback = this;

        if (autoConversion) {
            // Auto conversion replaces sourceUri with the parcelable extra and starts the
            // conversion immediately, before super.onCreate.
            sourceUri = getIntent().getParcelableExtra("autoConvertFileUri");
            srcType = getIntent().getStringExtra("srcType");
            convertedFileTarget = getIntent().getStringExtra("converted_file_target");

            runConvertOp(false);
        }
        super.onCreate(savedInstanceState);
        final ImageView image = (ImageView) findViewById(R.id.progress_image);
        // Waits for the first layout pass that gives the image a non-zero size, then removes
        // itself and sets the drawable just once.
        image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (image.getWidth() > 0 && image.getHeight() > 0) {
                    image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    image.setImageDrawable(DialogUtils.getDrawable(ConverterActivity.this, R.drawable.zamzar_please_wait));
                }
            }
        });

        // Registers an account receiver that runs FinishActivityTask for this activity.
        FileManagerUtils.createAccountReceiver(this, new FinishActivityTask(this));
    }

    /**
     * Hook called by onStateChanged when a SUCCESS or CONVERT_COMPLETE snapshot arrives.
     */
    public void onConversionDone() {
    }

    @Override
    public void cancelPick() {
        ChooserCallbacks.onDismissed(this);
        return;
    }

    /**
     * Stores the chosen folder and goes straight to startConversion, so the output-exists check
     * uses this folder.
     */
    @Override
    public boolean onFolderSelected(Uri dir) {
        parentDir = dir;
        startConversion();
        return true;
    }

    @Override
    public void setSaveEnabled(boolean enableDisable) {
        ChooserCallbacks.showDebugInfo(this, enableDisable);
        return;
    }

    /**
     * Lets the user pick the file to convert (after conversions were bought with no file chosen
     * yet); the picked file arrives in saveTo.
     */
    public void pickFile() {
        DirectoryChooserFragment.newPickerFragment(ChooserMode.PickFile, FileEntry.rootUri).showFromActivity(this);
    }

    /**
     * A file picked through pickFile, while no source is set, is converted as if chosen from the
     * home screen; anything else keeps the chooser's default handling.
     */
    @Override
    public boolean saveTo(Uri inputFile, Uri outputFile, FileEntry outputEntry, String message, String outputName, String exceptionMessage) {
        if (sourceUri == null && outputEntry != null) {
            convertFile(outputEntry, this, false);
            return true;
        }
        return ChooserCallbacks.shouldOpenUri(this, inputFile, outputFile, outputEntry, message, outputName, exceptionMessage);
    }

    @Override
    public boolean saveEntries(FileEntry[] files) {
        return ChooserCallbacks.shouldOpenEntries(this, files);
    }

    /**
     * Any license change reruns the button-mode decision.
     */
    @Override
    public void onLicenseChanged(boolean available, int billingClientVersion) {
        updateConvertButton();
    }

    /**
     * The toolbar's back arrow closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pairs with the registration in onResume, so the broadcast receiver is only active while the
     * screen is resumed.
     */
    @Override
    public void onPause() {
        BroadcastHelper.broadcastManager.unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Rebuilds the shown items from allItems with a case-sensitive substring match, then moves the
     * selection by value, e.g. items doc, pdf, txt with pdf selected and query "p" become just pdf
     * with index 0 and the button enabled; a query that drops the selection disables the button.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        FormatListAdapter formats = adapter;
        String selected = formats.getSelectedItem();
        formats.selectedIndex = -1;
        formats.items.clear();
        if (s != null && s.length() != 0) {
            for (String label : formats.allItems) {
                if (kotlin.text.StringsKt.contains(label, s, false)) {
                    formats.items.add(label);
                }
            }
        } else {
            // An empty or null query restores the full list in its original order.
            formats.items.addAll(formats.allItems);
        }
        int index = formats.items.indexOf(selected);
        if (index != -1) {
            formats.selectedIndex = index;
            formats.activity.enableConvertButton();
        } else {
            formats.activity.disableConvertButton();
        }
        formats.notifyDataSetChanged();
        return true;
    }

    /**
     * Returns true so submitting the query triggers no further action.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        // filtering is done on text change
        return true;
    }

    /**
     * Creates a new license receiver each time, refreshes the button mode and replays the current
     * service state onto the views.
     */
    @Override
    public void onResume() {
        super.onResume();

        receiver = new LicenseChangeReceiver(this);
        receiver.register();

        updateConvertButton();

        onStateChanged(ConverterService.getState());
    }

    /**
     * On the first stop during an upload, conversion or download that was not cancelled, a toast
     * tells the user where the download will be saved; later stops, or a run not in those phases,
     * show nothing.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (downloadWarningShown) {
            return;
        }

        int ordinal = ConverterService.state.phase.ordinal();
        // upload, conversion or download still running
        boolean running = ordinal == 2 || ordinal == 3 || ordinal == 5;
        boolean cancelled = ConverterService.cancelled;
        if (running && !cancelled) {
            BaseApplication.showShortToast(R.string.fc_convert_files_download_location);
            downloadWarningShown = true;
        }
    }

    /**
     * Marks one step image with the completed background shape.
     */
    public final void setProgressComplete(int id) {
        findViewById(id).setBackgroundResource(R.drawable.zamzar_progress_shape_complete);
    }

    /**
     * Rebuilds the screen for a new attempt unless a dialog is pending: no network shows a
     * connectivity error with refresh and finish actions, Wi-Fi-only without Wi-Fi shows a
     * warning; either sets startPending so further calls return at once.
     */
    public final void prepareConversion() {
        if (startPending)
            return;

        if (!NetworkUtils.isStrictNetworkAvailable()) {
            Runnable initScreen = new ResetAndRefreshTask(this);
            ReleaseAndFinishTask finish = new ReleaseAndFinishTask(this);
            startPending = true;
            ConnectionCheckTask.Companion.showConnectivityError(this, initScreen, finish);
            return;
        }

        if (ConvertSettings.isWifiOnlyAndUnavailable()) {
            ConfirmDialogListener showError = new ConfirmDialogListener(this);
            startPending = true;
            ConnectionCheckTask.Companion.showUpdateWarning(this, showError);
            return;
        }

        // With auto conversion there is nothing to pick, so the screen is closed right after the
        // rebuild.
        initScreen();
        if (autoConversion) {
            finish();
        }
    }

    /**
     * Needs a non-null entry, since its URI becomes the source extra; the output folder goes as a
     * parcelable and the target key is forwarded, then the screen is rebuilt so the progress panel
     * follows the service.
     */
    public final void startConversionService() {
        Intent serviceIntent = new Intent(BaseApplication.get(), ConverterService.class);
        serviceIntent.putExtra(FileBrowserActivity.convertedFileUriKey, entry.getUri().toString());
        serviceIntent.putExtra("converted_file_target", convertedFileTarget);
        serviceIntent.putExtra("parentDir", parentDir);
        startService(serviceIntent);
        initScreen();
    }
}
