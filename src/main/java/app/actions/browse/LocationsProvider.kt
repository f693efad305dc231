/*
 * Answers UriOps resolver queries for virtual locations by checking the URI scheme. lib URIs map
 * to library types, srf to recent locations, bookmarks to favourites and trash to a single trash
 * location, while other schemes get null or false. It also keeps the recent-files store and the
 * library state in step when entries are deleted, moved or rescanned.
 */
package app.actions.browse

import android.net.Uri
import app.core2.BaseApplication
import app.backup.MimeTypeInfo
import app.backup.UriOps
import app.ribbon.viewoptions.OneShotResult
import app.recents.RecentFilesStore
import app.vault.crypto.VaultState
import app.accounts.files.FileEntry
import com.fenlerel.fc_common.library.LibraryFragment
import com.fenlerel.fc_common.library.LibraryLoader2
import com.fenlerel.fc_common.library.LibraryType
import com.fenlerel.filemano.R
import com.fenlerel.libfilemng.fragment.LocationInfo
import com.fenlerel.libfilemng.fragment.bookmarks.BookmarksFragment
import com.fenlerel.libfilemng.fragment.recent.FcRecentsFragment
import java.util.Collections

class LocationsProvider : OneShotResult(), UriOps.UriResolver {
    override fun getRootLocations(): List<LocationInfo> {
        return FcRecentsFragment.recentLocations()
    }

    override fun resolveIcon(uri: Uri): Boolean {
        return if (uri.scheme == "lib") {
            val rid = LibraryType.fromUri(uri).iconRid
            // The icon is passed back through the inherited OneShotResult fields, not the return
            // value, which only says whether this resolver handled the URI.
            intSet = true
            intValue = rid
            true
        } else false
    }

    override fun getLocationInfo(uri: Uri): MutableList<LocationInfo>? {
        val scheme = uri.scheme
        return if ("lib" == scheme) {
            LibraryFragment.buildLocations(uri)
        } else if ("srf" == uri.scheme) {
            FcRecentsFragment.recentLocations()
        } else if ("bookmarks" == scheme) {
            BookmarksFragment.getFavoriteLocations()
        } else if ("trash" == scheme) {
            Collections.singletonList(
                LocationInfo(
                    BaseApplication.get().getString(R.string.trash_bin),
                    FileEntry.trashUri
                )
            )
        } else null
    }

    override fun getLocationInfoFor(uri: Uri): MimeTypeInfo? {
        return if ("lib" == uri.scheme) {
            LibraryType.getMimeTypeInfo(uri)
        } else null
    }

    override fun enumChildren(
        uri: Uri,
        runInUi: Boolean,
        childType: String?
    ): Array<FileEntry>? {
        return if (uri.scheme == "lib") {
            val loader = LibraryLoader2(uri, false)
            // The library is loaded synchronously on the calling thread, and a loader error is
            // rethrown instead of returning a partial list.
            val result = loader.loadInBackground()!!
            val e = result.error
            if (e != null) throw e
            result.allEntries!!.toTypedArray()
        } else null
    }

    override fun onEntryDeleted(removedEntry: FileEntry) {
        // Roots are dropped from recents as whole folders and other entries by their URI; in both
        // cases the entry is then removed from the cached library state.
        if (removedEntry.isRoot) RecentFilesStore.removeFolder(removedEntry.uri.toString()) else RecentFilesStore.removeUri(
            removedEntry.uri
        )

        LibraryLoader2.removeEntryFromLibState(removedEntry)
    }

    override fun onEntryMoved(entryUri: Uri, newUri: Uri, newTitle: String?) {
        // Moving into the vault removes the entry from recents; any other move renames the recent
        // record from the old URI string to the new one.
        if (VaultState.isVaultUri(newUri)) RecentFilesStore.removeUri(entryUri) else {
            // Move the entry instead of removing it
            val oldUri = entryUri.toString()
            val title = newUri.toString()
            RecentFilesStore.renameRecent(oldUri, title, null)
        }
    }

    override fun rescanUri(entryUri: Uri) {
        // Rescanning drops the folder's recent records through removeFolder, the same call used
        // when a root is deleted.
        RecentFilesStore.removeFolder(entryUri.toString())
    }
}
