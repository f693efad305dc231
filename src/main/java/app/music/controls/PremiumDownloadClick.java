/*
 * Click handler that adds the current song to favorites. It needs a current song with an entry URI
 * and access to the FAVORITES premium feature. It then starts one of two background tasks on
 * DialogUtils.ThreadPool, chosen by whether the URI is already bookmarked.
 */
package app.music.controls;

import android.net.Uri;
import android.view.View;

import app.favorites.BookmarkManager;
import com.fenlerel.office.util.DialogUtils;

import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.musicplayer.Song;
import com.fenlerel.registration2.types.PremiumFeatures;

public final class PremiumDownloadClick implements View.OnClickListener
{
    public final MusicController owner;
    public final NorveTroBrowserWithDrawer drawer;

    public PremiumDownloadClick(MusicController destination, NorveTroBrowserWithDrawer host)
    {
        this.owner = destination;
        this.drawer = host;
    }

    @Override
    public final void onClick(View view)
    {
        Song current = owner.currentSong;

        // Without a song, an entry URI or FAVORITES access, the click does nothing further here.
        if (current != null)
        {
            Uri uri = current.getEntryUri();

            if (uri != null)
            {
                boolean hasAccess = PremiumFeatures.isAvailable(drawer, PremiumFeatures.FAVORITES);

                if (hasAccess)
                {
                    // The URI is read again from owner.currentSong instead of reusing the local,
                    // so it follows the owner's field at this moment.
                    uri = owner.currentSong.getEntryUri();

                    boolean bookmarked = BookmarkManager.isBookmarked(uri);

                    if (!bookmarked)
                    {
                        ResolveAndShowTask task = new ResolveAndShowTask(owner, uri, drawer);
                        task.executeOnExecutor(DialogUtils.ThreadPool);
                    }
                    else
                    {
                        ResolveAndShowOtherTask task = new ResolveAndShowOtherTask(owner, uri, drawer);
                        task.executeOnExecutor(DialogUtils.ThreadPool);
                    }
                }
            }
        }
    }
}
