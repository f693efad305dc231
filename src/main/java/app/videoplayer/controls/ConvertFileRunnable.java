/*
 * Handles the convert action of the video player: it sends a "convert_file_tapped" analytics event
 * tagged with the video player as source, resolves the file name and a FileEntry for the URI, and
 * then passes the entry, fragment and dialog to ConvertDialogRunnable on the UI thread. This
 * runnable prepares the entry; the other one starts the conversion and dismisses the dialog.
 */
package app.videoplayer.controls;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.backup.FileOps;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.accounts.files.FileEntry;
import app.about.util.MimeUtils;

import com.fenlerel.video_player.VideoPlayerFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ConvertFileRunnable implements Runnable {

    public final Uri uri;

    public final FragmentActivity activity;

    public final VideoPlayerFragment fragment;

    public final DialogInterface dialog;

    public ConvertFileRunnable(Uri uri, FragmentActivity activity, VideoPlayerFragment fragment, DialogInterface dialog) {
        this.uri = uri;
        this.activity = activity;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;

        Intrinsics.checkNotNullParameter(activity, "$videoActivity");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "$dialog");

        FirebaseEvent event = Analytics.newEvent("convert_file_tapped");
        event.putParam("source", "video_player");
        event.send();

        String name = FileOps.getFileName(uri);
        // A URI without a resolvable name makes run() throw here, so nothing is posted and the
        // dialog stays open.
        Intrinsics.checkNotNull(name);
        // The extension is taken from the resolved display name, not from the URI path.
        FileEntry entry = FileOps.getEntry(uri, MimeUtils.getFileExtension(name));

        // runOnUiThread runs the dialog step at once when already on the UI thread and queues it
        // otherwise.
        activity.runOnUiThread(new ConvertDialogRunnable(entry,
                fragment, dialog));
    }
}
