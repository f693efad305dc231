/*
 * Starts converting a file entry from the fragment's activity and closes the dialog afterwards;
 * ConvertFileRunnable posts it to the UI thread once the entry is known. A null entry or a missing
 * activity makes checkNotNull throw, and that, like any exception from the conversion, is only
 * logged, so the dialog then stays open.
 */
package app.videoplayer.controls;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import app.accounts.files.FileEntry;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.libfilemng.fragment.base.BasicFragment;
import com.fenlerel.video_player.VideoPlayerFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ConvertDialogRunnable implements Runnable {

    public final FileEntry converterItem;

    public final VideoPlayerFragment fragment;

    public final DialogInterface dialog;

    public ConvertDialogRunnable(FileEntry converterItem, VideoPlayerFragment fragment, DialogInterface dialog) {
        this.converterItem = converterItem;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        BasicFragment fragment = this.fragment;

        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "$dialog");

        try {
            Intrinsics.checkNotNull(converterItem);
            AppCompatActivity appCompatActivity = fragment.getAppCompatActivity();
            Intrinsics.checkNotNull(appCompatActivity);
            ConverterActivity.convertFile(converterItem, appCompatActivity, true);
            // Dismissal comes last, so it happens only when convertFile returned without throwing.
            dialog.dismiss();
        } catch (Exception e2) {
            Debug.logException(e2);
        }
    }
}
