/*
 * Acts as the folder-and-entries SAF operation of the converter screen, sending the conversion
 * either to background tasks or to ConverterService. The target folder starts as the activity's
 * parentDir and is copied back into it on execute; a read-only folder restarts the operation with
 * the Downloads folder. With auto conversion, a missing strict network connection routes through
 * ConnectionCheckTask, otherwise ConvertNameTask starts at once; without it, the selected target
 * format, source URI and folder go to ConverterService as intent extras. When sendEvent is set,
 * both paths log a convert_file analytics event.
 */
package com.fenlerel.fc_common.converter;

import app.backup.FileBrowserActivity;
import android.content.Intent;

import androidx.annotation.VisibleForTesting;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;

import app.core2.BaseApplication;
import app.files.FileUtils2;
import app.files.Locations;
import app.convert.job.ActivityUpdateTask;
import app.convert.job.ConnectionCheckTask;
import app.convert.job.ConvertNameTask;
import app.convert.job.FinishActivityQuietlyTask;
import app.backup.PendingOpActivity;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import net.ixrino.NetworkUtils;
import com.fenlerel.office.util.DialogUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.Executor;

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public final class ConvertOp extends FolderAndEntriesSafOp {
    /**
     * Either "video_player" or "convert_from_list", taken from the activity's intent; sent as the
     * event's "source" parameter.
     */
    private final String src;
    private final boolean sendEvent;

    public ConvertOp(ConverterActivity activity, boolean sendEvent) {
        super();
        this.folder.uri = activity.parentDir;
        src = activity.getIntent().getBooleanExtra("video_player", false) ? "video_player" : "convert_from_list";
        this.sendEvent = sendEvent;
    }

    @Override
    public void onPrepared(PendingOpActivity pendingOpActivity) {
        ConverterActivity converterActivity = (ConverterActivity) pendingOpActivity;
        try {
            // Errors from finishing the activity are ignored.
            converterActivity.finish();
        } catch (Exception unused) {
        }
    }

    @Override
    public void failReadOnly(PendingOpActivity pendingOpActivity) {
        Debug.assertFailed();
        ConverterActivity converterActivity = (ConverterActivity) pendingOpActivity;
        // After Debug.assertFailed flags the read-only case, the Downloads folder becomes the
        // target and a fresh operation with sendEvent true is started.
        converterActivity.parentDir = Locations.getDownloadsUri();
        new ConvertOp(converterActivity, true).start2(converterActivity);
    }

    @Override
    public void execute(PendingOpActivity pendingOpActivity) {
        ConverterActivity converterActivity = (ConverterActivity) pendingOpActivity;
        // Copies the operation's folder back so both paths below read the folder this operation
        // holds.
        converterActivity.parentDir = this.folder.uri;
        if (converterActivity.autoConversion) {
            Executor executor = DialogUtils.ThreadPool;
            // Without a strict network connection, ConnectionCheckTask gets an update task and a
            // quiet-finish task for the activity; with one, ConvertNameTask starts directly.
            if (!NetworkUtils.isStrictNetworkAvailable()) {
                ActivityUpdateTask activityUpdateTask = new ActivityUpdateTask(converterActivity);
                FinishActivityQuietlyTask finishActivityQuietlyTask = new FinishActivityQuietlyTask(converterActivity);
                ConnectionCheckTask.Companion.checkAndRun(converterActivity, activityUpdateTask, finishActivityQuietlyTask);
            } else {
                new ConvertNameTask(converterActivity).start();
            }

            if (sendEvent) {
                String srcType = converterActivity.srcType;
                String target = converterActivity.convertedFileTarget;
                // Auto conversion has no source size here, so -1 is logged as the size.
                this.logConvertEvent(-1L, srcType, target, true);
                return;
            }
        } else {
            String target = converterActivity.adapter.getSelectedItem();
            // Throws NullPointerException when no target format is selected, before the service is
            // started.
            Intrinsics.checkNotNull(target);
            // This local src shadows the field; the field still supplies the "source" parameter in
            // logConvertEvent.
            String src = converterActivity.entry.getTag2();
            Intent serviceIntent = new Intent(BaseApplication.get(), ConverterService.class);
            serviceIntent.putExtra("video_player", pendingOpActivity.getIntent().getBooleanExtra("video_player", false));
            serviceIntent.putExtra(FileBrowserActivity.convertedFileUriKey, converterActivity.sourceUri.toString());
            serviceIntent.putExtra("parentDir", converterActivity.parentDir);
            serviceIntent.putExtra("converted_file_target", target);
            // The service gets the video-player flag, the source URI as a string, the destination
            // folder and the target format.
            converterActivity.startService(serviceIntent);
            if (sendEvent) {
                long sourceSize = converterActivity.entry.getQuotaUsed();
                this.logConvertEvent(sourceSize, src, target, false);
            }
        }

    }

    /**
     * Sends one convert_file event; file_size is a range label of sourceSize while input_size
     * keeps the raw value, and loggedin is read at send time.
     */
    public final void logConvertEvent(long sourceSize, String src, String target, boolean autoConversion) {
        FirebaseEvent event = Analytics.newEvent("convert_file");
        event.putParam("file_size", FileUtils2.getSizeRangeLabel(sourceSize));
        event.putParam("input_size", sourceSize);
        event.putParam("input_ext", src);
        event.putParam("output_ext", target);
        event.putParam("source", this.src);
        event.putParam("loggedin", BaseApplication.getLoginService().isLoggedIn());
        event.putParam("is_from_auto_converter", autoConversion);
        event.send();
    }

}
