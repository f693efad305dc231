package e.k.dirupdate;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Implemented by whoever registers a DirUpdateReceiver. It is called once for each broadcast that
 * passes the receiver's uri filter.
 */
public interface DirUpdateListener
{
    /**
     * Called when a directory update broadcast is received.
     * The Favorite/Shared status is provided with the message when known; otherwise these parameters are null.
     *
     * @param parentUri  The parent directory uri
     * @param isFavorite boolean indicating whether the parent directory is/isn't favorite. Could be null if unknown (was not set when update was send)
     * @param isShared  boolean indicating whether the parent directory is/isn't share. Could be null if unknown (was not set when update was send)
     */
    void onDirectoryUpdate(@NonNull Uri parentUri, @Nullable Boolean isFavorite, @Nullable Boolean isShared);
}
