/*
 * Loads the contents of a local folder for a LocalDirFragment. loadData2 checks storage
 * permission, resolves symbolic links and checks that the folder lies on a mounted storage root.
 * It then calls loadFiles, which builds one entry per visible file. While loading is started the
 * loader is registered with StorageReceiver, and storage changes or media mounts force a reload.
 */
package app.main.filemng.fragment.local;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.local.BackupSettingsFileEntry;
import com.fenlerel.libfilemng.fragment.local.LocalDirFragment;
import com.fenlerel.office.exceptions.FolderNotFoundException;
import com.fenlerel.office.exceptions.NeedsStoragePermission;
import com.fenlerel.office.filesList.SDCardUnmountedException;

import app.about.utils.ActivityUtils;
import app.accounts.files.FileEntry;
import app.errors.ErrorUtils;
import app.sharing.ShareToken;
import app.backup.FileManagerUtils;
import app.backup.FileOps;
import app.backup.StorageReceiver;
import app.favorites.BookmarkManager;
import app.files.misc.FileFilters;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.ListingState;
import app.ribbon.viewoptions.LoadResult;
import app.vault.crypto.VaultState;
import app.files.FileUtils2;
import app.files.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LocalFileLoader extends DirLoader implements StorageReceiver.StorageListener {
    public final File file;
    public LocalDirFragment fragment;
    /**
     * Static and replaceable, so an assignment affects every loader. The annotation requires that
     * it never be set to null.
     */
    @NonNull
    public static FileEntryFactory defaultFactory = FileEntryFactory.DEFAULT;

    public LocalFileLoader(File file, LocalDirFragment fragment) {
        this.file = file;
        this.fragment = fragment;
    }

    @Override
    public void onStorageChanged(String path) {
        forceLoad();
    }

    @Override
    public void onMediaMounted(String path) {
        forceLoad();
    }

    /**
     * Returns a result with a null list, not an empty one, when the folder has no files or cannot
     * be listed. listFiles gives null for an unreadable path or a non-directory.
     */
    public LoadResult loadFiles(DirState dirState, File file) throws Throwable {
        File[] list = file.listFiles();
        if (list == null || list.length <= 0) {
            return new LoadResult((List) null);
        }

        boolean allowThumbnails = dirState.useFactory;
        List<FileEntry> arrayList = new ArrayList<>(list.length);
        List<ShareToken> tokens = new ArrayList<>();
        Map<String, ShareToken> persistentMap = new HashMap<>();

        FileListEntry fileListEntry;
        for (ShareToken shareToken : tokens) {
            persistentMap.put(null, shareToken);
        }

        for (File file2 : list) {
            if (FileFilters.isVisibleFile(file2)) {
                ShareToken token = persistentMap.get(Uri.fromFile(file2).toString());

                // Entry type choice: with useFactory set, the factory builds the entry for this
                // fragment. Otherwise the entry is a backup-settings entry when showBackupEntries
                // is set, else a plain FileListEntry.
                if (allowThumbnails) {
                    fileListEntry = defaultFactory.createEntry(this.fragment, file2);
                } else if (dirState.showBackupEntries) {
                    fileListEntry = new BackupSettingsFileEntry(file2);
                } else {
                    fileListEntry = new FileListEntry(file2);
                }
                if (token != null) {
                    fileListEntry.setShareInfo(null, null);
                }
                arrayList.add(fileListEntry);
            }
        }

        // The factory may append further entries after the visible files, but only when it also
        // built them.
        if (allowThumbnails) {
            defaultFactory.addEntries(arrayList, file);
        }

        BookmarkManager.refreshCache(Uri.fromFile(file));
        return new LoadResult(arrayList);
    }

    @Override
    public void onStartLoading() {
        // The listener is added before the base start and removed after the base stop, so storage
        // events reach this loader for the whole time it is started.
        StorageReceiver.getInstance().addListener(this);
        super.onStartLoading();
    }

    @Override
    public void onStopLoading() {
        super.onStopLoading();
        StorageReceiver.getInstance().removeListener(this);
    }

    @Override
    public boolean isSlowLoad() {
        // Folders inside the vault are reported as slow loads.
        return VaultState.isVaultUri(Uri.fromFile(this.file));
    }

    @Override
    public LoadResult loadData2(DirState dirState) throws Throwable {
        // Without storage permission the load fails by exception rather than by returning an error
        // result.
        if (!PermissionUtils.hasStoragePermission()) {
            throw new NeedsStoragePermission();
        }
        File file = this.file;
        String str = FileUtils2.androidDir;
        // Resolve symbolic links in the path before listing
        File file3 = file.getParent() == null ? file : new File(file.getParentFile().getCanonicalFile(), file.getName());
        // file3 is the path with only its parent made canonical. If making all of it canonical
        // changes nothing, the last component is not a link and the original file is kept;
        // otherwise the fully canonical file is used. Example: /a/link pointing to /b/dir gives
        // file3 /a/link, whose canonical form /b/dir differs, so file2 becomes /b/dir.
        File file2 = file3.getCanonicalFile().equals(file3.getAbsoluteFile()) ? file : this.file.getCanonicalFile();
        // The path is checked against the storage roots unless removable storage exists and the
        // path starts with getAppName(). In that case only the folder's existence is checked.
        boolean shouldCheckAvailability = !VersionCompatibilityUtils.hasRemovableStorage() || !this.file.getPath().startsWith(VersionCompatibilityUtils.getInstance().getAppName());
        if (shouldCheckAvailability) {
            FileManagerUtils.isPremiumDisabled();
            int i = ActivityUtils.unusedState;
            StorageReceiver storageReceiver = StorageReceiver.getInstance();
            String path = file2.getPath();
            Objects.requireNonNull(storageReceiver);
            List arrayList = new ArrayList();
            List<FileEntry> list = storageReceiver.entries;
            // The receiver's cached root list is used only when it exists and the receiver is
            // registered. Otherwise a fresh root list is built into the local list.
            if (list == null || !storageReceiver.registered) {
                storageReceiver.addRootEntries(arrayList);
            } else {
                arrayList.addAll(list);
            }

            // The folder must lie on one of the mounted storage roots
            boolean c = false;
            Iterator it = arrayList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                String bookmarkPath = FileOps.getEntryPath((FileEntry) it.next());
                // A trailing slash is removed before the prefix test, so root /storage/1234/
                // matches path /storage/1234/Music. The test is a plain string prefix.
                int lastIndex = bookmarkPath.length() - 1;
                if (bookmarkPath.charAt(lastIndex) == '/') {
                    bookmarkPath = bookmarkPath.substring(0, lastIndex);
                }
                if (path.startsWith(bookmarkPath)) {
                    c = true;
                    break;
                }
            }
            if (!c) {
                // An unmounted root is returned as an error result rather than thrown.
                return new LoadResult(new SDCardUnmountedException());
            }
        } else if (!this.file.exists()) {
            Throwable th = new SDCardUnmountedException(this.getContext().getString(R.string.sd_card_removed_msg));
            ErrorUtils.showThrowable(this.fragment.getLifecycleActivity(), th, null);
            return new LoadResult((List<FileEntry>) null);
        }

        // Reached after either branch. A resolved folder that does not exist throws
        // FolderNotFoundException.
        if (!file2.exists()) {
            throw new FolderNotFoundException();
        }
        return loadFiles(dirState, file2);
    }

    /**
     * Used when DirState.useFactory is set. createEntry builds the entry for one visible file, and
     * addEntries may append more entries for the folder after the loop.
     */
    public interface FileEntryFactory {
        /**
         * DEFAULT forwards both calls to LocalEntryFactory, passing itself as the factory.
         */
        FileEntryFactory DEFAULT = new FileEntryFactory() {
            @Override
            public void addEntries(List<FileEntry> list, File file) {
                LocalEntryFactory.addEntries(this, list, file);
            }

            @Override
            public FileListEntry createEntry(DirFragment dirFragment, File file) {
                return LocalEntryFactory.createEntry(this, dirFragment, file);
            }
        };

        void addEntries(List<FileEntry> list, File file);

        FileListEntry createEntry(DirFragment dirFragment, File file);
    }
}
