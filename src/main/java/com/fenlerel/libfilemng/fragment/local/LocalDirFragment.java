/*
 * Shows a local-storage folder listing, and the same listing in a vault mode where folder names on
 * disk are encrypted and many actions are hidden or rerouted. Breadcrumbs come from
 * buildLocationList. It picks a root (the vault, a removable volume or a storage root) and adds
 * one entry for each path segment below it. Most overrides check isVaultMode or the backup-peek
 * argument first and otherwise fall back to DirFragment. The fragment listens for volume changes
 * between onResume and onPause, and queues refreshTask whenever a loader is created or the content
 * refreshes. Folder creation runs through NewFolderOp, which reports errors through the pending-op
 * activity and reloads at the new folder.
 */
package com.fenlerel.libfilemng.fragment.local;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.AutoConvertUtils;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.entry.FixedPathEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.chooser.ChooserArgs;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;
import com.fenlerel.office.FileSaver;
import com.fenlerel.office.exceptions.Message;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.registration2.types.PremiumFeatures;

import app.core2.BaseApplication;
import ui.fab.anchor.MenuCallbackDispatch;
import app.actions.OverlayManager;
import app.backup.BackupManager;
import app.backup.FileManagerUtils;
import app.backup.FileOpener;
import app.backup.PendingOpActivity;
import app.backup.PopupLauncher;
import app.backup.StorageReceiver;
import app.backup.UriOps;
import app.backup.WriteStoragePermissionPopup;
import e.k.navigation.open.KeyItem;
import e.k.navigation.open.VaultMenuHost;
import app.ribbon.viewoptions.DirLoader;
import app.main.filemng.fragment.local.LocalFileLoader;
import app.main.filemng.fragment.local.LocalPasteTask;
import app.main.filemng.fragment.local.LocalRefreshCallback;
import app.main.filemng.fragment.local.VaultDeleteTask;
import app.main.filemng.fragment.local.VaultFingerprintConfirm;
import app.main.filemng.fragment.local.VaultFingerprintListener;
import app.vault.crypto.VaultAlertDialog;
import app.vault.crypto.VaultState;
import app.vault.crypto.VaultUtils;
import app.ratedialog.RateDialog;
import app.overlay.api.OverlayConfig;
import app.prinevan.FileHelpers;
import e.k.navigation.open.AccessRules;
import app.storage.volumes.StorageChangeListener;
import app.storage.volumes.StorageVolumeManager;
import app.about.ClipboardUtils;
import app.analytics.events.Analytics;
import app.accounts.files.FileEntry;
import app.errors.ErrorUtils;
import net.ixrino.NetworkUtils;
import com.fenlerel.office.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * Implements StorageChangeListener so that a vanished volume sends the user back to the root, and
 * VaultMenuHost so the vault floating menu and its key items are routed through this fragment.
 */
public class LocalDirFragment extends DirFragment implements StorageChangeListener, VaultMenuHost {
    /**
     * A single shared instance, so createLoader posts the same runnable that refreshContent runs
     * directly.
     */
    public final Runnable refreshTask = new ActionRunnable();

    /** Asks for write access to storage; once granted, the listing reloads. */
    public final class ActionRunnable implements Runnable {
        /**
         * Gives code that holds only the runnable, such as the callback built in run, a handle on
         * the enclosing fragment.
         */
        public final LocalDirFragment fragment = LocalDirFragment.this;

        @Override
        public void run() {
            // The runnable may run from the main handler after the fragment is detached, when
            // requireActivity would throw, so it returns early then.
            if (!isAdded())
                return;

            // The popup is passed as a constructor reference instead of an instance, and the
            // callback receives this runnable.
            PopupLauncher.showPopup(
                    requireActivity(),
                    WriteStoragePermissionPopup::new,
                    new LocalRefreshCallback(this)
            );
        }
    }

    public static List<LocationInfo> buildLocationList(Uri fullUri) {
        ArrayList<LocationInfo> ret = new ArrayList<>();


        Uri.Builder builder = new Uri.Builder().scheme(fullUri.getScheme());

        Uri rootUri = null;

        String rootDisplayName = null;
        int rootIconId = 0;

        // Set only for the vault root. Segment labels are then taken from
        // VaultUtils.getDisplayName, because vault folder names on disk are encrypted names.
        boolean isMyDocumentsDisplayName = false;

        if (VaultState.isVaultUri(fullUri)) {
            rootUri = VaultUtils.getVaultUri();
        }
        if (rootUri != null) {
            rootDisplayName = BaseApplication.get().getString(R.string.fc_vault_title);
            rootIconId = R.drawable.ic_vault_colored;
            isMyDocumentsDisplayName = true;
        }


        // Removable storage: the app-name path prefix becomes the root uri, and the rest of the
        // current path after that prefix becomes the root display name.
        if (rootUri == null && VersionCompatibilityUtils.hasRemovableStorage()
                && fullUri.getPath().startsWith(VersionCompatibilityUtils.getInstance().getAppName())) {
            String externalPath = VersionCompatibilityUtils.getInstance().getAppName();
            String currentPath = fullUri.getPath();
            int endIndex = Math.max(currentPath.indexOf("/", externalPath.length()), currentPath.length());
            String storageName = currentPath.substring(externalPath.length(), endIndex);

            Uri storageRootUri = Uri.parse("file://" + externalPath);
            rootUri = storageRootUri;
            rootDisplayName = storageName;
        }


        // Otherwise the first storage root whose path prefixes the current path is used. Its uri
        // is rewritten to a file uri with an empty authority and no query, so its path can be cut
        // off the current path below. The entry's parent id is used as the label.
        if (rootUri == null) {
            FileEntry[] fileEntries = FileHelpers.getStorageRoots();
            String path = fullUri.getPath();
            for (FileEntry entry : fileEntries) {
                if (path != null && path.startsWith(entry.getUri().getPath())) {
                    if (rootUri == null) {
                        rootUri = entry.getUri().buildUpon().scheme("file").authority("").clearQuery().build();
                    }
                    rootDisplayName = entry.getParentId();
                    break;
                }
            }
        }


        if (rootUri == null) {
            Objects.requireNonNull((OverlayManager) FileManagerUtils.featureConfig);
            String docsUrl = null;
            if (!TextUtils.isEmpty(docsUrl)) {
                String documentsDir = null;
                String currentPath = "";
                try {
                    documentsDir = new File(docsUrl).getCanonicalPath();
                    currentPath = new File(fullUri.getPath()).getCanonicalPath();
                } catch (Exception e) {
                }
                if (currentPath.startsWith(documentsDir)) {
                    try {
                        Uri rootDocsUri = Uri.parse(documentsDir).buildUpon().scheme("file").authority("").clearQuery().build();
                        rootUri = rootDocsUri;
                        rootDisplayName = BaseApplication.get().getString(R.string.my_documents);
                    } catch (Exception e) {
                    }
                }
            }
        }

        // No root matched, so the breadcrumb shows one entry that points at the whole uri.
        if (rootUri == null) {
            String deviceName = BaseApplication.get().getString(R.string.unknown_storage_location);
            ret.add(new LocationInfo(deviceName, fullUri));
            return ret;
        }

        builder = rootUri.buildUpon();

        // When the root is the removable-storage prefix itself, no root entry is added and the
        // first segment below it names the volume.
        boolean isExternalStorage = VersionCompatibilityUtils.hasRemovableStorage() && rootUri.getPath().equals(VersionCompatibilityUtils.getInstance().getAppName());
        if (!isExternalStorage) {
            ret.add(new LocationInfo(rootDisplayName, rootUri, rootIconId));
        }

        String path = fullUri.getPath();
        int charsToDrop = rootUri.getPath().length();

        Debug.check(path.startsWith(rootUri.getPath()));

        // Drops the root prefix. Example: root /storage/emulated/0 and path
        // /storage/emulated/0/Music/Rock leave /Music/Rock. Splitting that on the separator gives
        // an empty first part, which the loop skips.
        path = path.substring(charsToDrop, path.length());
        if (path.length() > 0) {
            String[] splitPath = path.split(File.separator);
            for (String part : splitPath) {
                if (part == null || (part.length() <= 0))
                    continue;
                // appendEncodedPath keeps each segment as it is in the path, so the uri stays
                // encoded while the label is passed through Uri.decode below.
                builder = builder.appendEncodedPath(part);
                String name = part;
                Uri segmentUri = builder.build();

                if (isMyDocumentsDisplayName) {
                    name = VaultUtils.getDisplayName(segmentUri);
                }

                ret.add(new LocationInfo(Uri.decode(name), segmentUri));
            }
        }

        return ret;
    }

    /**
     * Only for premium vault users in vault mode who lack the folder-moving feature: listings then
     * default to the fixed vault uri. Null otherwise.
     */
    @Override
    public Uri getDefaultUri() {
        if (VaultUtils.isVaultPremium() && isVaultMode && !PremiumFeatures.VAULT_MOVE_FOLDERS.isAllowed()) {
            return FileEntry.vaultUri;
        }
        return null;
    }

    /**
     * The vault root gets its own empty text. Elsewhere the delegate's resource is used when it is
     * positive, and R.string.empty_folder when it is zero or negative.
     */
    @Override
    public int getEmptyStringRes() {
        if (isVaultMode && getUri2().equals(VaultUtils.getVaultUri()))
            return R.string.vault_empty;
        int res = delegate.getEmptyTextRes();
        return res <= 0 ? R.string.empty_folder : res;
    }

    /**
     * Outside the vault the base class handles everything. In vault mode, copy, paste, home,
     * password change, help, vault deletion and the fingerprint toggle are handled here. Any other
     * id falls through to the base class.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        if (!isVaultMode) {
            return super.onMenuItemSelected(item);
        }
        int id = item.getItemId();
        if (id == R.id.menu_copy) {
            startMoveOrCopy(null, ChooserMode.CopyTo);
            return true;
        }
        // Paste records its analytics source, and whether the clipboard holds folders, before
        // pasting into the current folder.
        if (id == R.id.menu_paste) {
            PasteArgs pasteArgs = new PasteArgs();
            pasteArgs.vaultAddAnalyticsSource = "paste";
            pasteArgs.hasDir = ClipboardUtils.hasDirsInClipboard();
            pasteHere(pasteArgs);

            return true;
        }
        // Up from inside the vault goes straight to FileEntry.rootUri, not to the parent folder.
        if (id == android.R.id.home) {
            container.openUri(FileEntry.rootUri, null, null);
            return true;
        }
        if (id == R.id.menu_change_password) {
            VaultLoginFullScreenDialog dialog = new VaultLoginFullScreenDialog();
            Bundle args = new Bundle();
            args.putBoolean("vault_change_password", true);
            dialog.setArguments(args);
            dialog.showFromFragment(this);

            return true;
        }
        if (id == R.id.menu_help) {
            RateDialog.showHelp(getLifecycleActivity(), "Vault.html");

            return true;
        }
        if (id == R.id.delete_vault) {
            VaultAlertDialog alertDialog = new VaultAlertDialog(getLifecycleActivity(), null, new VaultDeleteTask(this));
            alertDialog.show();

            return true;
        }

        // Fingerprint toggle. If the key is reported ready, only the wait toast shows. Otherwise a
        // stored encrypted password for this vault path means the feature is on, and clearing it
        // turns it off. With nothing stored, BiometricManager decides: no enrolled fingerprints
        // offers settings, success asks to enable it, and any other code shows nothing.
        if (id == R.id.menu_unlock_with_fingerprint) {
            boolean isFpEnabled = VaultUtils.isKeyReady();

            if (isFpEnabled) {
                BaseApplication.showLongToast(R.string.fc_vault_async_init_mkdir);
            } else {
                SharedPreferences preferences = VaultLoginFullScreenDialog.PREFS;
                // The key includes the vault path, so each vault location keeps its own stored
                // password. inflateMenu reads and clears the same key.
                String key = "fpKey-suffix-" + VaultUtils.getVaultPath();
                String encryptedPassword = preferences.getString(key, null);
                isFpEnabled = encryptedPassword != null;

                if (isFpEnabled) {
                    // Putting null through SharedPreferences.Editor removes the key, so the next
                    // check finds no stored password.
                    preferences.edit().putString(key, null).apply();
                    Analytics.sendEvent("fingerprint_unlock", "enabled", Boolean.FALSE);
                    BaseApplication.showLongToast(BaseApplication.get().getResources().getString(R.string.vault_unlock_with_fingerprint_deactivated));
                } else {
                    int canAuth = BiometricManager.from(getLifecycleActivity()).canAuthenticate();
                    // Launching new dialog
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getLifecycleActivity());
                    if (canAuth == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                        dialogBuilder.setTitle(BaseApplication.get().getResources().getString(R.string.vault_no_fingerprints_found_title));
                        dialogBuilder.setMessage(BaseApplication.get().getResources().getString(R.string.vault_no_fingerprints_found_descr));

                        VaultFingerprintListener listener = new VaultFingerprintListener(this);
                        dialogBuilder.setPositiveButton(BaseApplication.get().getResources().getString(R.string.settings), listener);
                        dialogBuilder.setNegativeButton(BaseApplication.get().getResources().getString(R.string.cancel), listener);
                        DialogUtils.showDialog(dialogBuilder.create());
                    } else if (canAuth == BiometricManager.BIOMETRIC_SUCCESS) {
                        dialogBuilder.setTitle(BaseApplication.get().getResources().getString(R.string.vault_activate_fingerprint_title));
                        dialogBuilder.setMessage(BaseApplication.get().getResources().getString(R.string.vault_activate_fingerprint_descr));

                        VaultFingerprintConfirm listener = VaultFingerprintConfirm.INSTANCE;
                        dialogBuilder.setPositiveButton(BaseApplication.get().getResources().getString(R.string.subscr_key_dlg_btn_text), listener);
                        dialogBuilder.setNegativeButton(BaseApplication.get().getResources().getString(R.string.cancel), listener);
                        DialogUtils.showDialog(dialogBuilder.create());
                    }
                }
            }

            return true;
        }

        return super.onMenuItemSelected(item);
    }

    /**
     * Handles the vault floating-menu items; every branch returns true, including unknown ids
     * after Debug.assertFailed. For new folder, createNewFolder runs only when canMoveFilesToVault
     * returns false and the key is not reported ready. A ready key shows the same wait toast as
     * the fingerprint toggle.
     */
    @Override
    public boolean canHandleKey(int itemId) {
        if (itemId == R.id.vault_fab_mkdir) {
            if (VaultUtils.canMoveFilesToVault(getLifecycleActivity(),
                    -1, true, getUri2())) {
                return true;
            } else if (VaultUtils.isKeyReady()) {
                boolean DEBUG_LOGGING = Analytics.DEBUG_LOGGING;
                Analytics.logParams("msevent", "name", "vault_async_mkdir");
                BaseApplication.showLongToast(R.string.fc_vault_async_init_mkdir);
                return true;
            } else {
                createNewFolder();
                return true;
            }
        } else if (itemId == R.id.vault_fab_pick_files) {
            String dirPath = "null";
            Uri dirUri = FileSaver.pathToUri(dirPath);
            ChooserMode mode = ChooserMode.PickFilesOrFolders;
            ChooserArgs args = DirectoryChooserFragment.createArgs(mode, dirUri, false, null, FileEntry.vaultUri);
            args.browseArchives = false;
            args.openFilesWithPerformSelect = true;
            args.isVault = true;
            DirectoryChooserFragment fragment = DirectoryChooserFragment.newInstance(args);
            fragment.showFromFragment(this);

            return true;
        } else if (itemId == R.id.vault_fab_new_file) {
            createNewFile();
            return true;
        } else {
            Debug.assertFailed();
            return true;
        }
    }

    /**
     * Backup peek mode shows a single breadcrumb with the backup-folders title instead of the real
     * path.
     */
    @Override
    public List<LocationInfo> getLocations() {
        if (isBackupPeekMode()) {
            ArrayList<LocationInfo> ret = new ArrayList<>();
            String name = BaseApplication.get().getString(R.string.fc_settings_back_up_folders_title);
            ret.add(new LocationInfo(name, getUri2()));
            return ret;
        } else {
            return buildLocationList(getUri2());
        }
    }

    /**
     * Without the folder-moving feature, vault mode reports FileEntry.rootUri as the current uri
     * instead of the real folder.
     */
    @Override
    public Uri getCurrentUri() {
        if (isVaultMode && !PremiumFeatures.VAULT_MOVE_FOLDERS.isAllowed())
            return FileEntry.rootUri;
        return getUri2();
    }

    @Override
    public boolean isNavigationUp() {
        if (isBackupPeekMode())
            return true;
        return super.isNavigationUp();
    }

    /**
     * Read from the fragment arguments; a missing key reads as false.
     */
    public final boolean isBackupPeekMode() {
        return getArgumentsOrEmpty().getBoolean("backup_config_dir_peek_mode");
    }

    /**
     * Hides new folder, compress and paste, and shows the show-all-files item, in the menus built
     * while peeking at backup folders.
     */
    public final void hideBackupMenuItems(final Menu menu) {
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_new_folder, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.compress, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_paste, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_show_all_files, true);
    }

    @Override
    public boolean isEditing() {
        // Answered by the shared vault access rules, as for the chats screen.
        return AccessRules.isAccessAllowed(this);
    }

    /**
     * Received only while resumed. If the current path is no longer a known volume, the switch to
     * the root is posted to the main thread instead of running inside the listener call.
     */
    @Override
    public void onStorageChanged() {
        Uri currentUri = getUri2();
        if (!StorageVolumeManager.isKnownVolume(currentUri.getPath())) {
            BaseApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    container.openUri(FileEntry.rootUri, null, null);
                }
            });
        }
    }

    /**
     * The base menu is inflated first. Backup peek mode then hides its items and returns before
     * any vault changes are made.
     */
    @Override
    public void inflateMenu(final Menu menu) {
        super.inflateMenu(menu);

        if (isBackupPeekMode()) {
            hideBackupMenuItems(menu);
            return;
        }

        if (!isVaultMode)
            return;

        setMenuItemVisible(menu, R.id.menu_new_folder, false);

        setMenuItemVisible(menu, R.id.menu_change_password, true);
        setMenuItemVisible(menu, R.id.delete_vault, true);
        OverlayConfig.isOfficeEnabled();
        setMenuItemVisible(menu, R.id.menu_help, true);
        int Build_VERSION_SDK_INT = Build.VERSION.SDK_INT;

        // The fingerprint item is visible on API level M and above unless the hardware is missing
        // or unavailable. For example, a device with no enrolled fingerprints still shows it.
        boolean fpEnabled = false;
        if (Build_VERSION_SDK_INT >= Build.VERSION_CODES.M) {
            BiometricManager biometricManager = BiometricManager.from(BaseApplication.get());
            int code = biometricManager.canAuthenticate();
            fpEnabled = code != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE && code != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
        }
        setMenuItemVisible(menu, R.id.menu_unlock_with_fingerprint, fpEnabled);
        if (Build_VERSION_SDK_INT >= Build.VERSION_CODES.M) {
            BiometricManager biometricManager = BiometricManager.from(BaseApplication.get());
            fpEnabled = biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
        }
        // The checked state needs full biometric success. In that case it mirrors whether a
        // password is stored. Otherwise the stored password is cleared and the item is unchecked,
        // so a device whose fingerprints were removed loses the saved unlock.
        if (fpEnabled) {
            String key = "fpKey-suffix-" + VaultUtils.getVaultPath();
            String encryptedPassword = VaultLoginFullScreenDialog.PREFS.getString(key, null);
            setMenuItemChecked(menu, R.id.menu_unlock_with_fingerprint, encryptedPassword != null);
        } else {
            VaultLoginFullScreenDialog.PREFS.edit().putString("fpKey-suffix-" + VaultUtils.getVaultPath(), null).apply();
            setMenuItemChecked(menu, R.id.menu_unlock_with_fingerprint, false);
        }
    }

    /**
     * Storage-scheme entries are replaced in place by FileListEntry objects over their display
     * path first, so both the vault branch and the base class see file entries.
     */
    @Override
    public void onOpCompleted(PrivoViaManager.OpType type, PrivoViaManager.OpResult
            result, List<FileEntry> selectedEntries, PasteArgs pasteArgs) {
        if (selectedEntries != null) {
            for (int i = 0; i < selectedEntries.size(); i++) {
                String scheme = selectedEntries.get(i).getUri().getScheme();
                if ("storage".equals(scheme)) {
                    selectedEntries.set(i, new FileListEntry(new File(FileManagerUtils.getDisplayPath(selectedEntries.get(i).getUri()))));
                }
            }
        }

        // A successful paste in vault mode is handled here. Pasting into this very folder shows a
        // count toast and reloads. Pasting elsewhere runs LocalPasteTask on the pool when there
        // are entries, and the base handler is skipped in both cases.
        if (isVaultMode && result == PrivoViaManager.OpResult.Success && type == PrivoViaManager.OpType.Paste) {
            Uri myUri = getUri2();
            Uri targetFolderUri = pasteArgs.targetFolder.uri;

            // Storage uris are compared by their file paths
            Uri myFileUri = "storage".equals(myUri.getScheme())
                    ? Uri.fromFile(new File(FileManagerUtils.getDisplayPath(myUri))) : myUri;
            Uri targetFileUri = "storage".equals(targetFolderUri.getScheme())
                    ? Uri.fromFile(new File(FileManagerUtils.getDisplayPath(targetFolderUri))) : targetFolderUri;

            // Example: the current folder given as a storage uri and a target given as a file uri
            // for the same folder both map to the same file uri, so the paste counts as into this
            // folder.
            if (myFileUri.equals(targetFileUri)) {
                // The count is passed twice to getQuantityString: once to pick the plural form and
                // once as the format argument.
                int message = pasteArgs.isCut ? R.plurals.fc_vault_items_moved_to : R.plurals.fc_vault_items_copied_to;

                BaseApplication.showLongToast(BaseApplication.get().getResources().getQuantityString(message, selectedEntries.size(), selectedEntries.size()));

                // When exactly one item arrived, the loader is told to target its uri on the
                // reload.
                if (selectedEntries.size() == 1) {
                    Uri uri = selectedEntries.get(0).getUri();
                    getDirLoader().setOpenTarget(uri, false, true);
                }

                // The selection listener is invalidated, reloadRunnable is queued on the UI
                // thread, and the UI is refreshed.
                selectionListener.invalidate();
                NetworkUtils.runOnUiThread(reloadRunnable);
                refreshUi();
                return;
            }

            if (!selectedEntries.isEmpty())
                new LocalPasteTask(LocalDirFragment.this, selectedEntries, pasteArgs).executeOnExecutor(DialogUtils.ThreadPool);
            return;
        }

        super.onOpCompleted(type, result, selectedEntries, pasteArgs);
    }

    /**
     * In vault mode only the copy action on a single entry is redirected to the copy-to chooser.
     * Every other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected2(final MenuItem item, @Nullable final FileEntry entry) {
        final int itemId = item.getItemId();
        if (!isVaultMode) {
            return super.onOptionsItemSelected2(item, entry);
        }

        if (itemId == R.id.copy) {
            startMoveOrCopy(entry, ChooserMode.CopyTo);
            return true;
        }

        return super.onOptionsItemSelected2(item, entry);
    }

    /**
     * Backup peek mode never sorts. Otherwise a delegate override decides, and the default is
     * true.
     */
    @Override
    public boolean supportsSorting() {
        if (isBackupPeekMode())
            return false;

        if (delegate.hasSortOverride()) {
            return delegate.isSortingSupported();
        }
        return true;
    }

    /**
     * In the vault, saving moves the source into the current folder: it is cut silently and then
     * pasted here, with hasDir taken from sourceFile.isRoot(). True is returned without waiting
     * for the paste.
     */
    @Override
    public boolean saveTo(final Uri toFolder, final Uri toFile, final FileEntry sourceFile, final String displayName, final String mimeType, final String extension) {
        if (!isVaultMode) {
            return super.saveTo(toFolder, toFile, sourceFile, displayName, mimeType, extension);
        }
        cutSelection(sourceFile);
        PasteArgs pasteArgs = new PasteArgs();
        pasteArgs.vaultAddAnalyticsSource = "fab";
        pasteArgs.hasDir = sourceFile.isRoot();
        pasteHere(pasteArgs);

        return true;
    }

    /**
     * Breadcrumbs are set first, then the permission runnable runs synchronously, then the base
     * refresh happens.
     */
    @Override
    public void refreshContent(boolean dataSetChanged) {
        container.setBreadcrumbs(getLocationPrefix(), this);

        refreshTask.run();
        super.refreshContent(dataSetChanged);
    }

    /**
     * updateVaultMode(null) runs right after super.onCreate, before the rest of this method.
     */
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateVaultMode(null);

        // When VersionCompatibilityUtils.isKddiPremium() is true and the current path matches the
        // default storage entry's path, a method is looked up by reflection and called with the
        // activity. Any Throwable, including a missing class, is reported and ignored.
        if (VersionCompatibilityUtils.isKddiPremium()) {
            FileEntry entry = StorageReceiver.getInstance().findDefaultEntry();
            if (entry != null) {
                Uri left = ((FixedPathEntry) entry).getUri();
                Uri right = getUri2();
                if (left != null && right != null) {
                    String leftPath = left.getPath();
                    String rightPath = right.getPath();
                    if (DialogUtils.pathMatches(leftPath, rightPath)) {
                        FragmentActivity activity = getLifecycleActivity();
                        boolean isKddi = VersionCompatibilityUtils.isKddiPro() || VersionCompatibilityUtils.isKddiPremium();
                        if (isKddi) {
                            try {
                                Class.forName("jp.upswell.upswausp.UPSWMethods").getMethod("launchGreeAdsReward", Activity.class).invoke(null, activity);
                            } catch (Throwable e) {
                                Debug.reportException(e, "UPSWMethods.launchGreeAdsReward not found");
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Together with onResume, this keeps the storage listener registered only while the
        // fragment is resumed.
        StorageVolumeManager.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StorageVolumeManager.addListener(this);
    }

    /**
     * Backup peek listings are limited to BackupManager.mediaFilter. The filter is set before it
     * is enabled.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isBackupPeekMode()) {
            getDirLoader().setFilter(BackupManager.mediaFilter);
            getDirLoader().setFilterEnabled(true);
        }
    }

    /**
     * The vault floating menu is offered only in vault mode with nothing selected. Null hides it.
     */
    @Override
    public KeyItem getOptions() {
        if (!isVaultMode)
            return null;
        if (selection.size() > 0)
            return null;
        return VAULT_FAB_MENU;
    }

    /**
     * In the vault, archives and any extension with an auto-convert mapping except ac3 are refused
     * with the archive toast and not opened.
     */
    @Override
    public void openEntryInApp(FileEntry entry, @Nullable Bundle bundle) {
        if (isVaultMode) {
            // Show toast on unsupported archives.
            if (BaseEntry.isArchiveEntry(entry)) {
                Toast.makeText(BaseApplication.get(), R.string.fc_vault_archives_toast, Toast.LENGTH_LONG).show();
                return;
            }
            String ext2 = entry.getTag2();
            if (AutoConvertUtils.getAutoConvertExtensions().containsKey(ext2) && !ext2.equals("ac3")) {
                Toast.makeText(BaseApplication.get(), R.string.fc_vault_archives_toast, Toast.LENGTH_LONG).show();
                return;
            }
        }
        super.openEntryInApp(entry, bundle);
    }

    @Override
    public boolean isLocked() {
        // True (the + menu may open) outside the vault, or while VaultUtils lets files move into it;
        // a full vault of a free user gets the premium screen instead.
        return !VaultState.isVaultUri(getUri2()) || !VaultUtils.canMoveFilesToVault(getLifecycleActivity(), 0, false, getUri2());
    }

    /**
     * The loader reads the uri path as a plain File. refreshTask is posted rather than run, so the
     * permission popup comes after the loader is returned.
     */
    @Override
    public DirLoader createLoader() {
        Uri uri = getUri2();
        String path = uri.getPath();
        File dir = new File(path);

        BaseApplication.mainHandler.post(refreshTask);

        return new LocalFileLoader(dir, this);
    }

    /**
     * The base menu is applied first, then the backup peek or vault changes. In the vault, rename
     * shows only when entry.isRoot() is true. Open-with shows only for non-archive entries whose
     * isRoot() is false.
     */
    @Override
    public void applySingleEntryMenu(@NonNull FileEntry entry, Menu menu) {
        super.applySingleEntryMenu(entry, menu);
        if (isBackupPeekMode()) {
            hideBackupMenuItems(menu);
            return;
        }
        if (isVaultMode) {
            hideVaultMenuItems(menu);
            setMenuItemVisible(menu, R.id.rename, entry.isRoot());
            setMenuItemVisible(menu, R.id.open_with2, !BaseEntry.isArchiveEntry(entry) && !entry.isRoot());
        }
    }

    @Override
    public void applyMultiSelectMenu(Menu menu) {
        super.applyMultiSelectMenu(menu);
        if (isVaultMode) {
            hideVaultMenuItems(menu);
        }
    }

    /**
     * Shared by the single-entry and multi-select menus in vault mode. Hides conversion,
     * bookmarks, both cut items, compression and move to vault.
     */
    public static void hideVaultMenuItems(Menu menu) {
        setMenuItemVisible(menu, R.id.convert, false);
        setMenuItemVisible(menu, R.id.add_bookmark, false);
        setMenuItemVisible(menu, R.id.cut, false);
        setMenuItemVisible(menu, R.id.compress, false);
        setMenuItemVisible(menu, R.id.menu_cut, false);
        setMenuItemVisible(menu, R.id.move_to_vault, false);
    }

    /**
     * Only meaningful in vault mode; otherwise Debug.check(false) flags it and false is returned.
     * The entries become a selection tagged vault, with duplicate uris merged in the set while the
     * list keeps every entry. That selection is then cut silently and pasted here.
     */
    @Override
    public boolean saveEntries(FileEntry[] fileEntries) {
        if (!isVaultMode) {
            Debug.check(false);
            return false;
        }
        List<FileEntry> savedEntries = Arrays.asList(fileEntries);
        HashSet<Uri> uris = new HashSet<>();

        for (FileEntry entry : savedEntries) {
            uris.add(entry.getUri());
        }

        selection = DirLoader.createSelection(savedEntries, null, uris, "vault");

        PasteArgs pasteArgs = new PasteArgs();
        pasteArgs.vaultAddAnalyticsSource = "fab";
        pasteArgs.hasDir = selection.containsDirectory();
        // cutSelection(null) cuts the whole current selection, so the new selection has to be
        // assigned above first.
        cutSelection(null);
        pasteHere(pasteArgs);
        return true;
    }

    /**
     * Starts the op through the pending-op activity. In vault mode the analytics event, carrying
     * the storage label and folder depth, is sent without waiting for a result from the op.
     */
    @Override
    public void createFolder(String name) {
        new NewFolderOp(name, this, isVaultMode).start2((PendingOpActivity) getLifecycleActivity());
        if (isVaultMode) {
            Analytics.sendNamedEventTriple("vault_mkdir", "storage", VaultUtils.getStorageLabel(false), "source", "fab", "depth", VaultUtils.getVaultPathDepth(getUri2()));
        }
    }

    /**
     * In vault mode the cut is silent, through the container's task manager, with this folder as
     * the source. A null entry means the whole selection; otherwise only that entry's uri is cut.
     */
    @Override
    public void cutSelection(FileEntry entry) {
        if (!isVaultMode) {
            super.cutSelection(entry);
            return;
        }
        Uri[] uris = entry == null ? selection.getSelectedUris() : (new Uri[]{entry.getUri()});
        container.getTaskManager().cutSilently(uris, getUri2());
        refreshUi();
        selectionListener.invalidate();
    }

    /**
     * In the vault the result is always Vault. Otherwise the two built-in volume names are kept
     * and any other current name becomes OTG.
     */
    @Override
    public String resolveName(String currentName, String newName) {
        if (isVaultMode) {
            return "Vault";
        }
        return "Internal storage".equals(currentName) || "SD Card".equals(currentName) ? currentName : "OTG";
    }

    /**
     * Each of the four menu callbacks is forwarded to MenuCallbackDispatch with this fragment as
     * the host.
     */
    @Override
    public void onMenuReady(Menu menu) {
        MenuCallbackDispatch.dispatchCreateMenu(this, menu);
    }

    @Override
    public void onMenuSyncing(Menu menu) {
        MenuCallbackDispatch.dispatchMenuClosed(this, menu);
    }

    @Override
    public void onMenuInflating(Menu menu) {
        MenuCallbackDispatch.dispatchMenuOpened(this, menu);
    }

    @Override
    public void onFabMenuItemSelected(MenuItem item) {
        MenuCallbackDispatch.dispatchMenuItemSelected(this, item);
    }

    @VisibleForTesting(otherwise = 3)
    public static class NewFolderOp extends FolderAndEntriesSafOp {
        private static final long serialVersionUID = 913520341709667658L;
        private String _name;

        /**
         * Transient, so it is not serialized with the op. After deserialization it is null, and
         * execute returns at the instanceof check.
         */
        public transient DirFragment fragment;

        /**
         * Non-null exactly when the op was built in vault mode; execute uses it as the vault flag.
         */
        @Nullable
        private final File vaultParentDir;
        /**
         * Built once in the constructor. For storage uris it is used only for the media scan and
         * the reload uri.
         */
        private final File newFolderFile;

        public NewFolderOp(String name, DirFragment fragment, boolean isVaultMode) {
            _name = name;
            this.fragment = fragment;

            // folder comes from the base op. Its uri is fixed here, so later navigation in the
            // fragment does not move the target.
            folder.uri = fragment.getUri2();
            if (isVaultMode) {
                vaultParentDir = new File(folder.uri.getPath());
                newFolderFile = new File(vaultParentDir, VaultUtils.encryptName(_name));
            } else {
                vaultParentDir = null;
                newFolderFile = new File(folder.uri.getPath(), _name);
            }
        }

        @Override
        public void execute(PendingOpActivity activity) {
            String scheme = folder.uri.getScheme();
            // Only file and storage schemes are handled. For any other scheme Debug.check returns
            // false and the op stops.
            if (!(fragment instanceof LocalDirFragment) ||
                    !Debug.check("file".equals(scheme) || "storage".equals(scheme)))
                return;

            boolean ok;
            LocalDirFragment fragment = (LocalDirFragment) this.fragment;
            try {
                if ("storage".equals(scheme)) {
                    if (vaultParentDir == null) {
                        // Storage uris go through DocumentFile. The named child is checked first,
                        // so an existing item raises FileAlreadyExistsException with its directory
                        // flag; then the parent creates the directory, and a null result means
                        // failure.
                        DocumentFile documentFile = FileManagerUtils.findDocumentFile(folder.uri, null);

                        DocumentFile docForCreation = FileManagerUtils.findDocumentFile(folder.uri, _name);
                        if (docForCreation.exists())
                            throw new FileAlreadyExistsException(docForCreation.isDirectory());

                        ok = documentFile.createDirectory(_name) != null;
                    } else {
                        // Vault on a storage uri: existence is checked under the encrypted name,
                        // but creation goes through createMetaFile with the plain name.
                        DocumentFile docForCreation = FileManagerUtils.findDocumentFile(folder.uri, VaultUtils.encryptName(_name));
                        if (docForCreation.exists())
                            throw new FileAlreadyExistsException(docForCreation.isDirectory());

                        ok = VaultUtils.createMetaFile(vaultParentDir, _name) != null;
                    }
                } else {
                    // For file uris the error carries the full path outside the vault, but only
                    // the plain name inside it, so the encrypted name stays out of the message.
                    if (newFolderFile.exists()) {
                        FileAlreadyExistsException exception = new FileAlreadyExistsException(newFolderFile.isDirectory());
                        if (vaultParentDir == null)
                            exception.setFileName(newFolderFile.getPath());
                        else
                            exception.setFileName(_name);
                        throw exception;
                    }
                    if (vaultParentDir == null)
                        ok = newFolderFile.mkdir();
                    else
                        ok = VaultUtils.createMetaFile(vaultParentDir, _name) != null;
                }

                // A false result from either route becomes a Message error naming the folder,
                // which the catch below shows.
                if (!ok)
                    throw new Message(BaseApplication.getFormattedString(R.string.cannot_create_folder, _name), false, false);

                // On success the new folder is passed to the media scan and the fragment reloads
                // at the new folder's uri.
                UriOps.scanFileAsync(newFolderFile);

                Uri uri = new FileListEntry(newFolderFile).getUri();
                KeyItem fabMenu = LocalDirFragment.VAULT_FAB_MENU;
                fragment.reloadAt(null, uri);
            } catch (Throwable e) {
                ErrorUtils.showThrowable(activity, e, null);
            }
        }
    }

    /**
     * The floating menu resource that getOptions returns in vault mode, created once when the
     * class loads.
     */
    public static final KeyItem VAULT_FAB_MENU = new KeyItem(R.menu.vault_fab_menu, 0, false);
}
