/*
 * Adds library roots to the root list that a RootDirLoader builds. It adds one SpecialEntry per
 * requested library type, puts a Screenshots shortcut right after the image library, and, for
 * vault premium users in Move or CopyTo choosers, inserts a vault entry. A library URI is either
 * the type's own URI or, when only local storage is wanted and there is exactly one storage root,
 * that URI narrowed to the storage's path. The companion object supplies the list-item layout
 * shared by all entries and the base bundle copied into the screenshots entry's extra arguments.
 */
package app.actions.browse

import android.net.Uri
import android.os.Bundle
import app.core2.BaseApplication
import app.backup.UriOps
import e.k.p0.p3.rootlisteners.RootDirLoader
import app.vault.crypto.VaultUtils
import app.accounts.files.FileEntry
import app.prinevan.FileHelpers
import com.fenlerel.fc_common.library.LibraryType
import com.fenlerel.filemano.R
import com.fenlerel.libfilemng.entry.BaseEntry
import com.fenlerel.libfilemng.entry.FixedPathEntry
import com.fenlerel.libfilemng.entry.SpecialEntry
import com.fenlerel.libfilemng.fragment.base.DirSort
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode
import com.fenlerel.libfilemng.fragment.root.RootFragmentArgs
import java.util.Arrays

class LibraryRootsPopulator : RootDirLoader.Populator {
    override fun populate(loader: RootDirLoader, args: RootFragmentArgs, roots: MutableList<FileEntry>, excludedRoots: Set<Uri>) {
        // A file picker that asked for no libraries gets six default types; other chooser modes
        // with an empty list add no library roots.
        if (args.libs.isEmpty() && args.chooserMode.filePicker) {
            args.libs = Arrays.asList(
                LibraryType.image,
                LibraryType.audio, LibraryType.video,
                LibraryType.document, LibraryType.archive,
                LibraryType.apk
            )
        }

        for (lib in args.libs) {
            // Each element of args.libs must be a LibraryType, since anything else throws a
            // ClassCastException here.
            val type = lib as LibraryType
            var libUri: Uri? = null
            if (args.onlyLocal) {
                val uri = type.uri
                // With a single storage the library is narrowed to that storage's local path
                val storages = FileHelpers.getStorageRoots()
                if (storages.size == 1) {
                    val storage = storages[0]
                    // The storage URI must map to a file path, because a null path throws here.
                    // For example, a path of /storage/emulated/0 gains a trailing slash, and the
                    // library URI gets the segment local:/storage/emulated/0/.
                    var path = UriOps.getFilePath(storage.uri)!!
                    if (!path.endsWith("/")) path = "$path/"
                    libUri = uri.buildUpon().appendPath("local:$path").build()
                }
            }
            if (libUri == null) {
                libUri = type.uri
            }
            val root: BaseEntry =
                SpecialEntry(type.labelRid, type.iconRid, libUri, null, layoutRid)
            roots.add(root)

            if (type === LibraryType.image) {
                val screenshotsEntry: BaseEntry = FixedPathEntry(
                    FileEntry.screenshotsUri, BaseApplication.get().getString(
                        R.string.screenshots
                    ), R.drawable.ic_screenshots, null, layoutRid
                )
                // The shared shortcut bundle is copied so the sort settings stay on this entry and
                // do not change defaultArgs; screenshots are listed by modification time,
                // reversed.
                val args2 = Bundle(defaultArgs)
                args2.putSerializable("fileSort", DirSort.Modified)
                args2.putBoolean("fileSortReverse", true)
                screenshotsEntry.xargs = args2
                roots.add(screenshotsEntry)
            }
        }

        if (VaultUtils.isVaultPremium() &&
            (args.chooserMode === ChooserMode.Move || args.chooserMode === ChooserMode.CopyTo)
        ) {
            // Load the Vault
            var vaultRoot: BaseEntry = SpecialEntry(BaseApplication.get().getString(R.string.fc_vault_title), R.drawable.ic_vault_grey, FileEntry.vaultUri, BaseApplication.get().getString(R.string.fc_vault_picker_description), layoutRid)

            // add the vault only for accounts
            for (entry in roots) {
                if (UriOps.isAccountRoot(entry.uri)
                        && !args.addIfChildOfExcludedRoot(vaultRoot, excludedRoots)
                ) {
                    // The vault goes right after the first account root that is not under an
                    // excluded root, and the loop stops at once so it never keeps iterating a list
                    // it has just changed.
                    roots.add(roots.indexOf(entry) + 1, vaultRoot)
                    break
                }
            }
        }
    }

    companion object {
        private val layoutRid: Int
        private val defaultArgs: Bundle

        init {
            val defaultPopulator = RootDirLoader.defaultPopulator
            layoutRid = R.layout.icon_two_list_item
            defaultArgs = RootDirLoader.shortcutArgs
        }
    }
}
