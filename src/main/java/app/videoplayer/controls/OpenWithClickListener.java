/*
 * Answers the two buttons of a dialog about a video. The positive button starts
 * ConvertFileRunnable on a BgThread, passing it the URI, activity, fragment and dialog. The
 * negative button hands the player's current URI to another app through a VIEW intent, copies the
 * extras that reached this activity, finishes the activity and dismisses the dialog.
 */
package app.videoplayer.controls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.os.TransactionTooLargeException;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fenlerel.filemano.R;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;
import com.fenlerel.video_player.VideoPlayer;
import com.fenlerel.video_player.VideoPlayerFragment;

import app.backup.FileBrowserActivity;
import app.backup.FileOps;
import app.core2.BaseApplication;
import app.tasks.BgThread;
import app.helpers.AppHelpers;

import kotlin.jvm.internal.Intrinsics;

public final class OpenWithClickListener implements DialogInterface.OnClickListener {
    public final VideoPlayerFragment videoFragment;
    public final Uri uri;
    public final FragmentActivity activity;

    public OpenWithClickListener(VideoPlayerFragment videoFragment, Uri uri, FragmentActivity activity) {
        this.videoFragment = videoFragment;
        this.uri = uri;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FragmentActivity videoActivity = this.activity;
        // Kotlin null checks throw NullPointerException before either branch runs if the fragment,
        // the activity or the dialog is null.
        Intrinsics.checkNotNullParameter(videoFragment, "this$0");
        Intrinsics.checkNotNullParameter(videoActivity, "$videoActivity");
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The dialog is passed along and is not dismissed here.
            new BgThread(new ConvertFileRunnable(uri, videoActivity, videoFragment, dialog)).start();
        }
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            VideoPlayer videoPlayer = videoFragment.videoPlayer;
            // Mirrors Kotlin's lateinit check: an unset player throws instead of letting the
            // method continue.
            if (videoPlayer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("videoPlayer");
                throw null;
            }
            Uri uri2 = videoPlayer.getPlayableUri();
            // If the fragment is no longer attached to an activity, no intent is sent, but the
            // dialog is still dismissed.
            Activity lifecycleActivity = videoFragment.getLifecycleActivity();
            if (lifecycleActivity != null) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setDataAndType(FileOps.getOpenableUri(uri2, null), "video/*");
                // Read, write and persistable URI permission let the receiving app open the
                // content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                Intent intent2 = lifecycleActivity.getIntent();
                // Forwards parent_uri and the converted-file key only when the launching intent
                // carried them, so the receiver gets the same context.
                if (intent2.hasExtra("parent_uri")) {
                    intent.putExtra("parent_uri", (Parcelable) intent2.getParcelableExtra("parent_uri"));
                }
                String str = FileBrowserActivity.convertedFileUriKey;
                if (intent2.hasExtra(str)) {
                    intent.putExtra(str, intent2.getStringExtra(str));
                }
                try {
                    videoFragment.startActivity(intent);
                } catch (ActivityNotFoundException unused) {
                    CommonUtils.showNoActivityError(-1);
                } catch (Exception e2) {
                    if (!(e2.getCause() instanceof TransactionTooLargeException)) {
                        throw e2;
                    }
                    AppHelpers.showToast(R.string.toast_too_many_files_selected, Toast.LENGTH_SHORT);
                }
                // The player activity closes once the hand-off has been tried, whether or not
                // another app opened the video.
                lifecycleActivity.finish();
            }
            dialog.dismiss();
        }
    }
}
