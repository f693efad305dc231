/*
 * Bridges directory-update events into the bookmark table: when the home flag is present, it
 * becomes the shared flag of the bookmark with that exact uri.
 */
package app.favorites;

import android.net.Uri;

import e.k.dirupdate.DirUpdateListener;

public final class BookmarkSyncListener implements DirUpdateListener {

    public static final BookmarkSyncListener INSTANCE = new BookmarkSyncListener();

    @Override
    public final void onDirectoryUpdate(Uri dirUri, Boolean isFavorite, Boolean isHome) {
        if (isHome != null) {
            BookmarkManager.setShared(dirUri.toString(), isHome);
        }
    }
}
