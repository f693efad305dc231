/*
 * Closes the given activity when the dialog it listens to is cancelled, so backing out of the
 * dialog also leaves the screen.
 */
package app.videoplayer.controls;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CancelFinishListener implements DialogInterface.OnCancelListener {
    public final FragmentActivity activity;

    public CancelFinishListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Kotlin's null check throws before finish() is reached if no activity was given.
        Activity videoActivity = this.activity;
        Intrinsics.checkNotNullParameter(videoActivity, "$videoActivity");
        videoActivity.finish();
    }
}
