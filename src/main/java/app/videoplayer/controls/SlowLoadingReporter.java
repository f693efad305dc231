/*
 * Sends a "video_loading_too_slow" analytics event if, when it runs, the load it was created for
 * is still the current one, has not become ready and has not failed. The event carries the storage
 * location name of the original URI when that URI is known, and the MIME-derived file extension of
 * the current URI when it is non-empty.
 */
package app.videoplayer.controls;

import android.net.Uri;
import android.text.TextUtils;

import app.backup.FileOps;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.files.Locations;

import com.fenlerel.video_player.VideoPlayer;

public final class SlowLoadingReporter implements Runnable
{
    public final VideoPlayer player;
    public final int loadId;

    public SlowLoadingReporter(final VideoPlayer player, final int loadId)
    {
        this.player = player;
        this.loadId = loadId;
    }

    @Override
    public final void run()
    {
        // Matching loadId to currentRequestId drops reports for older loads: one created with id 3
        // does nothing once currentRequestId has become 4 for a newer load.
        if (!player.isReady && !player.hasError && player.currentRequestId == loadId)
        {
            FirebaseEvent event = Analytics.newEvent("video_loading_too_slow");

            Uri originalUri = player.originalUri;
            if (originalUri != null)
                event.putParam("storage", Locations.getLocationName(originalUri, false));

            String fileExtension = FileOps.getMimeExtension(player.currentUri);
            if (!TextUtils.isEmpty(fileExtension))
                event.putParam("file_extension", fileExtension);

            event.send();
        }
    }
}
