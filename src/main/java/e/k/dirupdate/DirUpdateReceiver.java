/*
 * Forwards directory-update broadcasts to one DirUpdateListener, reading the uri from the intent
 * and passing the favorite and shared flags along exactly as they were sent.
 */
package e.k.dirupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class DirUpdateReceiver extends BroadcastReceiver
{
    public final Uri[] uris;
    public final DirUpdateListener listener;

    public DirUpdateReceiver(final Uri[] uris, final DirUpdateListener listener)
    {
        this.uris = uris;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Uri uri = intent.getParcelableExtra("dir-update-uri");
        // An empty uris array watches every directory; otherwise the uri must equal one entry by
        // Uri.equals, so an update for a child of a watched directory does not match.
        if (uris.length > 0)
        {
            // if update is not for any of the watched directories, skip it
            boolean isHierarchy = false;
            for (Uri hUri : uris)
            {
                if (hUri.equals(uri))
                {
                    isHierarchy = true;
                    break;
                }
            }
            if (!isHierarchy)
            {
                return;
            }
        }

        // These are read as serializable Booleans, so a missing extra stays null instead of
        // defaulting to false.
        Boolean isFavoriteBool = (Boolean) intent.getSerializableExtra("dir-update-fav");
        Boolean isShareBool = (Boolean) intent.getSerializableExtra("dir-update-shared");

        listener.onDirectoryUpdate(uri, isFavoriteBool, isShareBool);
    }
}
