/*
 * Runs a full-screen picker dialog that browses folders and lists, and ends in a save, a folder
 * choice, or one or more picked files, all chosen by ChooserArgs.getChooserMode(). onCreateDialog
 * builds the FullscreenDialog and onCreateView wires its toolbar, footer buttons and breadcrumbs,
 * then opens the start location. Navigation goes openUriLegacy → showFragment → pushFragment,
 * which stacks DirFragment children in R.id.content_container_dir_chooser. setBreadcrumbs and
 * closeSearch then refresh the shared currentFragment, locations and selectedCount, the menu and
 * the confirm button. Confirmed results go to the host found as SaveTarget; local "file" targets
 * first run through a FolderAndEntriesSafOp.
 */
package com.fenlerel.libfilemng.fragment.chooser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.appbar.AppBarLayout;
import com.fenlerel.android.UriHolder;
import com.fenlerel.android.ui.BreadCrumbs;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.ContentEntry;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.libfilemng.filters.FalseFilter;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.LocalSearchEditText;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.archive.rar.RarDirFragment;
import com.fenlerel.libfilemng.fragment.archive.zip.ZipDirFragment;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.BasicFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.dialog.BaseDialogFragment;
import com.fenlerel.libfilemng.fragment.remoteshares.RemoteSharesFragment;
import com.fenlerel.libfilemng.fragment.root.RootDirFragment;
import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;
import com.fenlerel.login.AccountChangedLifecycleReceiver;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.FileSaver;
import com.fenlerel.office.exceptions.FolderNotFoundException;
import com.fenlerel.office.exceptions.NeedsStoragePermission;
import com.fenlerel.office.filesList.SDCardUnmountedException;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.core.KnownAppPackages;
import app.core.PermissionCallback;
import app.core2.BaseApplication;
import app.core2.SecureActivity;
import app.share.picker.ViewUtils;
import app.actions.OverlayManager;
import app.backup.AudioUriLoader;
import app.backup.BreadCrumbsNavigation;
import app.backup.DirActionModeController;
import app.backup.FileManagerUtils;
import app.backup.MenuDelegate;
import app.backup.PendingOpActivity;
import app.backup.UriOps;
import e.k.navigation.open.BooleanCallback;
import e.k.navigation.open.ContextMenuHandler;
import e.k.navigation.open.DirFragmentOpener;
import e.k.navigation.open.FileBrowserHost;
import e.k.navigation.open.FragmentHelper;
import e.k.navigation.open.MenuHost;
import e.k.navigation.open.ShortcutOpener;
import app.chooser.actions.ChooserClickListener;
import app.chooser.actions.LoginResultListener;
import app.chooser.actions.OpenAccountRunnable;
import app.main.filemng.fragment.ftp.FtpApi;
import e.k.p0.p3.smb.SmbFacade;
import app.paste.PasteOpListener;
import app.vault.crypto.VaultUtils;
import app.ratedialog.RateDialog;
import app.login.IntentCallbackAdapter;
import app.web.BackPressListener;
import app.about.AccountFileService;
import app.about.PendingCheckable;
import app.about.Restrictions;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.cloud.listing.CloudUris;
import app.share.FullscreenDialog;
import app.accounts.files.FileEntry;
import net.ixrino.NetworkUtils;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.about.util.MimeUtils;
import app.tags.TagManager;
import app.files.FileUtils2;
import app.files.Locations;
import app.files.PermissionUtils;
import app.files.TypefaceUtils;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class DirectoryChooserFragment extends BaseDialogFragment implements
        FileBrowserHost,
        BackPressListener,
        DialogInterface.OnKeyListener,
        BooleanCallback,
        MenuHost,
        PasteOpListener {
    /**
     * Characters a SaveAs name may not contain; isConfirmAllowed rejects a name holding any one of
     * them, so "a:b" or "x/y" keeps confirm disabled.
     */
    public static final Character[] FORBIDDEN_NAME_CHARS = {'/', '\\', '?', '*', '"', ':', '<', '>', '|'};
    private static final String ARGS_KEY = "args-key";
    /**
     * SharedPreferences file in which openUri records, per calling package, the folder a file was
     * last opened from.
     */
    private static final String DIR_CHOOSER_PREF_FILE = "PREFS_DIRECTORY_CHOOSER_APPS_OPENED_LOCATIONS";
    /**
     * Bundle key under which onSaveInstanceState stores the current folder and onCreate reads it
     * back into initialDir.
     */
    private static final String CURRENT_DIRECTORY = "CURRENT_DIRECTORY";
    public FullscreenDialog pickerDialog;
    public View searchLayout;
    public TextView searchResults;
    public TextView confirmView;
    public TextView fileNameExt;
    public LocalSearchEditText searchEdit;
    /**
     * Status bar color saved by onCreateDialog on non-large layouts; onDestroy restores it only
     * when it is nonzero, so 0 stands for "nothing saved".
     */
    public int originalStatusBarColor;
    /**
     * Number of entries selected in the current list, set only by showMessage; isConfirmAllowed
     * needs it above zero in pickMultiple modes.
     */
    public int selectedCount;
    /**
     * Breadcrumb chain set by setBreadcrumbs; its last element is the location now shown, and
     * getRootLocationUri, isConfirmAllowed and onResume all read that last element.
     */
    public List<LocationInfo> locations;
    /**
     * Listing now on screen; pushFragment sets it as soon as a commit is queued and setBreadcrumbs
     * sets it again when the child reports its path.
     */
    public DirFragment currentFragment;
    public Button cancelButton;
    public EditText fileNameEdit;
    public View fileNameWrapper;
    public PrivoViaManager privoViaManager;
    public ContextMenuHandler menuHelper;
    /**
     * Entry chosen for save_copy in ChooserMenuListener, kept until the request-1000 result copies
     * it and onOpCompleted clears it.
     */
    public FileEntry pendingEntry;
    public ChooserArgs chooserArgs;
    public BreadCrumbs breadCrumbs;

    /**
     * The arguments travel as a Serializable under ARGS_KEY; onCreate reads them back and throws
     * if the fragment was built without this factory.
     */
    public static DirectoryChooserFragment newInstance(ChooserArgs args) {
        DirectoryChooserFragment fragment = new DirectoryChooserFragment();
        Bundle b = new Bundle();
        b.putSerializable(ARGS_KEY, args);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Shorthand for createArgs with no enable filter, no excluded root and onlyDorleRia off.
     */
    public static DirectoryChooserFragment newPickerFragment(ChooserMode chooserMode, @Nullable Uri dir) {
        return newInstance(createArgs(chooserMode, dir, false, null, null));
    }

    /**
     * Builds ChooserArgs that always browse SD cards; PickFile additionally turns browseArchives
     * off, so hasFilter reports false in that mode.
     */
    public static ChooserArgs createArgs(ChooserMode chooserMode, @Nullable Uri dir, boolean onlyDorleRia, FileExtFilter enabledFilter, @Nullable Uri childOfExcludedRoot) {
        ChooserArgs args = new ChooserArgs();
        args.initialDir.uri = dir;
        args.childOfExcludedRoot.uri = childOfExcludedRoot;
        args.setChooserMode(chooserMode);
        args.useSdCards = true;
        args.onlyDorleRia = onlyDorleRia;
        args.enabledFilter = enabledFilter;
        if (chooserMode == ChooserMode.PickFile)
            args.browseArchives = false;
        return args;
    }

    /**
     * Asks the installed file manager's data provider whether it supports MS Cloud.
     * Returns true when no answer can be obtained.
     */
    public static boolean supportsDorleRia() {
        String appPackage = ActivityUtils.getFirstPackage(KnownAppPackages.getFileManagerPackages());
        if (TextUtils.isEmpty(appPackage) || TextUtils.isEmpty("support_ms_cloud")) {
            return true;
        }

        Cursor cursor = null;
        try {
            Uri contentUri = Uri.parse("content://" + appPackage + ".dataprovider");
            Uri.Builder builder = contentUri.buildUpon();
            Uri builtUri = builder.appendPath("support_ms_cloud").build();

            cursor = BaseApplication.get().getContentResolver().query(builtUri, null, null, null, null);

            // Only the first column of the first row counts. An empty value gives false and any
            // other value goes through Boolean.parseBoolean, so "true" (any case) gives true and
            // "yes" gives false. A null cursor or no rows gives true.
            if (cursor != null && cursor.moveToFirst()) {
                String value = cursor.getString(0);
                return TextUtils.isEmpty(value) ? false : Boolean.parseBoolean(value);
            }

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    @Override
    public void setCurrentFolder(String name, @Nullable String absoluteFile) {
        // name and absoluteFile are not used; the call only retunes the search hint, and does
        // nothing before onCreateView has found searchEdit.
        if (searchEdit == null)
            return;

        // Modes that end in choosing a folder get the folder-name hint; every other mode gets the
        // global search hint.
        boolean pickingFolder = chooserArgs.getChooserMode() == ChooserMode.Move ||
                chooserArgs.getChooserMode() == ChooserMode.Unzip ||
                chooserArgs.getChooserMode() == ChooserMode.UnzipMultiple ||
                chooserArgs.getChooserMode() == ChooserMode.PickFolder ||
                chooserArgs.getChooserMode() == ChooserMode.CopyTo;
        if (pickingFolder) {
            searchEdit.setHint(R.string.enter_folder_name);
        } else {
            searchEdit.setHint(R.string.global_search_hint);
        }
    }

    /**
     * Only a real folder that can take new files counts as writable. Virtual lists (root, remote
     * files, bookmarks, FTP or SMB server lists, deep search, a library's list of its sources or its
     * search of a cloud drive) and archive contents never do.
     */
    public final boolean isWritableFragment(BasicDirFragment fragment) {
        if (fragment == null)
            return false;

        Uri uri = fragment.getUri2();
        if (uri == null)
            return false;

        String scheme = uri.getScheme();

        // Any listed scheme, the FTP or SMB server list URIs, or a zip or rar fragment makes the
        // whole method return false before the checks below run.
        if (!"remotefiles".equals(scheme) && !"root".equals(scheme) && !"bookmarks".equals(scheme) && !"zip".equals(scheme) &&
                !"rar".equals(scheme) && !uri.equals(FileEntry.ftpUri) && !(fragment instanceof ZipDirFragment) && !uri.equals(FileEntry.smbUri) && !(fragment instanceof RarDirFragment) &&
                !"deepsearch".equals(scheme)) {
            // An account URI is writable only when the account bridge reports write support for
            // it.
            if ("account".equals(scheme)) {
                if (!UriOps.accountBridge.writeSupported(uri))
                    return false;
            }
            // In a library only a source on the device is a folder (LocalUriResolver turns it into one).
            if ("lib".equals(scheme) && (uri.getLastPathSegment() == null || !uri.getLastPathSegment().startsWith("local:")))
                return false;
            // A local path needs storage permission, otherwise a save there could not be written.
            if (uri.getScheme().equals("file") && !PermissionUtils.hasStoragePermission()) {
                return false;
            }

            // A DirFragment also fails while it shows an analyzer location or is in PullToRefresh,
            // Error or Loading view mode, so confirm stays off until a listing has loaded.
            if (fragment instanceof DirFragment) {
                if (((DirFragment) fragment).isAnalyzerLocation())
                    return false;

                final DirViewMode viewMode = ((DirFragment) fragment).viewMode;
                if (viewMode == DirViewMode.PullToRefresh || viewMode == DirViewMode.Error || viewMode == DirViewMode.Loading)
                    return false;
            }

            return true;
        } else
            return false;
    }

    @Override
    public boolean hasFilter() {
        // Reports the browseArchives flag, which createArgs clears for PickFile.
        return chooserArgs.browseArchives;
    }

    @Override
    public void setBackEnabled(final boolean isBackEnabled) {
        // The search field and its results label are shown or hidden together.
        final int searchLayoutVisibility = isBackEnabled ? View.VISIBLE : View.GONE;
        searchLayout.setVisibility(searchLayoutVisibility);
        searchResults.setVisibility(searchLayoutVisibility);
    }

    @Override
    public DirFragment getCurrentFragment() {
        // Reads the fragment manager directly, unlike the currentFragment field, so it reflects
        // only committed transactions.
        return (DirFragment) getChildFragmentManager().findFragmentById(
                R.id.content_container_dir_chooser);
    }

    public Uri getRootLocationUri() {
        // Returns the URI of the last breadcrumb, which is the current location despite the
        // method's name; null before the first setBreadcrumbs, and the list must not be empty.
        if (locations == null)
            return null;

        return locations.get(locations.size() - 1).uri;
    }

    /*===============================================
    |                   NOTIFIER                    |
    ===============================================*/

    public void logPickEvent(int count, @Nullable String ext, boolean folder, @Nullable FileEntry[] files, FragmentActivity activity, ChooserArgs chooserArgs) {
        // Event parameters are gathered in order: selection count, extension, host activity class,
        // caller details for FileSaver hosts, the directory-only flag, then mode and vault.
        FirebaseEvent event = Analytics.newEvent("file_picker");
        event.putParam("count", count);
        // When no extension is passed, the first picked file's tag is used; for example a null ext
        // with files {a.pdf, b.txt} logs a.pdf's tag.
        if (TextUtils.isEmpty(ext) && (files != null && files.length > 0))
            ext = files[0].getTag2();
        if (!TextUtils.isEmpty(ext)) {
            event.putParam("ext", ext);
        }
        event.putParam("activity", activity.getComponentName().getClassName());

        // FileSaver hosts also log the calling component, the current folder's location name and
        // the intent action, so currentFragment must be set here.
        if (activity instanceof FileSaver) {
            ComponentName componentName = activity.getCallingActivity();
            if (componentName != null) {
                event.putParam("callingPackage", componentName.getPackageName());
                event.putParam("callingActivity", componentName.getClassName());
            }
            event.putParam("pickedFrom", Locations.getLocationName(currentFragment.getUri2(), false));
            final String action = getLifecycleActivity().getIntent().getAction();
            event.putParam("action", action);
        }

        // A folder pick, or a single picked entry that is a root, is marked as directory-only.
        if (folder || (files != null && files.length == 1 && files[0].isRoot())) {
            event.putParam("pickedDirectoryOnly", Boolean.TRUE);
        }

        event.putParam("mode", chooserArgs.getChooserMode().name());
        event.putParam("vault", chooserArgs.isVault);
        event.sendAsExperiment();
    }

    /*===============================================
    |             FILE CHOOSER VIEW SETUP           |
    ===============================================*/

    @Override
    public void setBreadcrumbs(List<LocationInfo> locationInfos, Fragment currentFragment) {
        // Called by the child listing with its path; this field update is what lets later
        // navigation and closeSearch act on the newly shown fragment.
        this.currentFragment = (DirFragment) currentFragment;

        // Root locations are inserted in front of the passed list itself, unless the chooser is
        // limited to DorleRia, the child is the root list, or the path already starts at the root.
        if (!chooserArgs.onlyDorleRia && !(currentFragment instanceof RootDirFragment) && !FileEntry.rootUri.equals(locationInfos.get(0).uri)) {
            locationInfos.addAll(0, RootDirFragment.rootLocations());
        }

        // locations still holds the previous chain here, so this compares the new last URI with
        // the previous one; sort defaults are applied only when the location changed.
        boolean nowAtRootFragment = locationInfos.get(locationInfos.size() - 1).uri.equals(getRootLocationUri());

        this.locations = locationInfos;
        this.currentFragment.setVisibilityFilter(chooserArgs.visibilityFilter);

        if (!nowAtRootFragment)
            DirActionModeController.applySortDefaults(this.currentFragment, null);

        this.currentFragment.setViewMode(DirViewMode.List);

        // Only multi-pick modes listen for selection changes; these reach showMessage (the
        // fragment's MenuHost) and drive selectedCount.
        if (chooserArgs.getChooserMode().pickMultiple) {
            this.currentFragment.selectionListener = this;
            this.currentFragment.attachTo(this);
        }

        // The breadcrumbs get the extended list, and closeSearch then recomputes the menu items
        // and the confirm button for the new location.
        breadCrumbs.updateLocations(locationInfos);

        closeSearch();
    }

    public final SaveTarget getSaveTarget() {
        // The host is looked up through findHost with SaveTarget as the wanted type; callers use
        // its boolean results to decide whether to dismiss.
        return findHost(SaveTarget.class, false);
    }

    /**
     * SaveAs returns early. A hidden name field allows confirm; otherwise the name must be
     * non-empty, must not start with "." or a space, and must avoid FORBIDDEN_NAME_CHARS. ".doc",
     * " x" and "a|b" all fail. Move is refused while the current location equals initialDir, since
     * that is where the items already are. Only after that does a pickMultiple mode need
     * selectedCount above zero: PickMultipleFiles with nothing selected gives false.
     */
    public final boolean isConfirmAllowed() {
        if (chooserArgs.getChooserMode() == ChooserMode.SaveAs) {
            if (!fileNameEdit.isShown())
                return true;
            if (fileNameEdit.length() <= 0)
                return false;
            // check for forbidden file name characters
            String fileName = fileNameEdit.getText().toString();
            if (fileName.startsWith(".") || fileName.startsWith(" ")) {
                return false;
            }
            for (char forbiddenChar : FORBIDDEN_NAME_CHARS) {
                if (fileName.indexOf(forbiddenChar) >= 0)
                    return false;
            }
            return true;
        } else {
            if (chooserArgs.getChooserMode() == ChooserMode.Move && locations != null) {
                LocationInfo lastAddedPath = locations.get(locations.size() - 1);
                if (lastAddedPath.uri.equals(chooserArgs.initialDir.uri)) {
                    return false;
                }
            }
        }

        // check if at least one file or folder is selected if multiple files can be selected
        return !chooserArgs.getChooserMode().pickMultiple || (selectedCount > 0);
    }

    /**
     * Besides enabling the view, the text color is switched between the primary and the disabled
     * color.
     */
    public final void setConfirmEnabled(boolean enabled) {
        confirmView.setEnabled(enabled);
        if (enabled) {
            confirmView.setTextColor(ContextCompat.getColor(getContext(), R.color.ms_primaryColor));
        } else {
            confirmView.setTextColor(ContextCompat.getColor(getContext(), R.color.ms_disabledTextOnBackground));
        }
    }

    public final void goBackOrDismiss() {
        // popBackStackImmediate returns false when no child is on the back stack. Only then is the
        // cancel button clicked, so the host gets cancelPick before the dialog is dismissed.
        if (!getChildFragmentManager().popBackStackImmediate()) {
            if (cancelButton != null)
                cancelButton.performClick();

            dismiss();
        }
    }

    /*===============================================
    |                  NAVIGATING                   |
    ===============================================*/

    @Override
    public void openUri(@Nullable Uri uri, @NonNull final FileEntry entry, @Nullable String name, @Nullable final Bundle extras) {
        // An explicit uri wins over the entry's own URI.
        final Uri entryUri = uri != null ? uri : entry.getUri();
        String lastActivity = getLifecycleActivity().getCallingActivity() != null ? getLifecycleActivity().getCallingActivity().getPackageName() : "null";
        // The preference key is the calling package, "null" when there is no caller, or a fixed
        // handler class name when isSaveToDrive is set.
        lastActivity = chooserArgs.isSaveToDrive ? "com.fenlerel.files.SaveToDriveHandlerActivity" : lastActivity;
        final SharedPreferences prefs = BaseApplication.get().getSharedPreferences(
                DIR_CHOOSER_PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The stored value is the folder being shown, not the opened file.
        editor.putString(lastActivity, currentFragment.getUri2().toString()).apply();

        // In OpenFile mode the folder is also kept in FileSaver.lastOpenedLocation.
        if (chooserArgs.getChooserMode() == ChooserMode.OpenFile)
            FileSaver.lastOpenedLocation = currentFragment.getUri2().toString();

        // A ringtone picker intent is expected to use PickFile mode only; any other mode trips
        // Debug.check.
        final boolean isRingtone = RingtoneManager.ACTION_RINGTONE_PICKER.equals(getLifecycleActivity().getIntent().getAction());
        if (isRingtone) {
            Debug.check(chooserArgs.getChooserMode() == ChooserMode.PickFile);
        }

        // The wallpaper action skips URI resolution: the entry is logged and handed to the crop
        // step, and the chooser is not dismissed here.
        if (Intent.ACTION_SET_WALLPAPER.equals(getLifecycleActivity().getIntent().getAction())) {
            logPickEvent(1, entry.getTag2(), false, null, getLifecycleActivity(), chooserArgs);
            FileManagerUtils.cropAndSetWallpaper(this, entryUri, entry);
            return;
        }

        // Runs once the download URI is known. Its result decides between filling the SaveAs name
        // field and passing the file to the SaveTarget.
        UriOps.UriHandler listener = new UriOps.UriHandler() {
            @Override
            public void onUriResolved(@Nullable final Uri uri) {
                // A null result shows an error toast for ringtone picks only; other modes end
                // silently.
                if (uri == null) {
                    if (isRingtone)
                        Toast.makeText(BaseApplication.get(), R.string.dropbox_stderr, Toast.LENGTH_SHORT).show();
                    return;
                }

                // SaveAs only copies the tapped file's name, without its extension, into the name
                // field; the user still has to confirm.
                if (chooserArgs.getChooserMode() == ChooserMode.SaveAs) {
                    fileNameEdit.setText(FileUtils2.getFileNameWithoutExtension(entry.getName()));
                } else if (chooserArgs.getChooserMode() == ChooserMode.PickFile ||
                        chooserArgs.getChooserMode() == ChooserMode.BrowseArchive ||
                        chooserArgs.getChooserMode() == ChooserMode.BrowseFolder ||
                        chooserArgs.getChooserMode().pickMultiple ||
                        chooserArgs.getChooserMode() == ChooserMode.ShowVersions ||
                        chooserArgs.getChooserMode() == ChooserMode.OpenFile ||
                        chooserArgs.getChooserMode() == ChooserMode.PendingUploads) {
                    SaveTarget target = getSaveTarget();

                    if (Debug.checkSilently(target == null))
                        return;
                    // With openFilesWithPerformSelect the entry's own URI is used as both folder
                    // and file and goes through saveFile, so local files pass the SAF request
                    // first. Otherwise the resolved URI goes to saveTo with the current folder,
                    // and the chooser closes when the target accepts it.
                    boolean openWithPerformSelect = chooserArgs.openFilesWithPerformSelect;
                    if (openWithPerformSelect) {
                        saveFile(entry.getUri(), entry.getUri(), entry, entry.getMimeType(), entry.getTag2(), entry.getName());
                    } else {
                        if (target.saveTo(currentFragment.getUri2(), uri, entry, entry.getMimeType(), entry.getTag2(), entry.getName()))
                            dismissAllowingStateLoss();
                    }
                } else
                    Debug.assertFailed();
            }
        };

        logPickEvent(1, entry.getTag2(), false, null, getLifecycleActivity(), chooserArgs);
        // For a ringtone, a local file that is not pinned is resolved by AudioUriLoader on the
        // thread pool; every other case uses resolveDownloadUriAsync.
        if (isRingtone) {
            if ("file".equals(entryUri.getScheme()) && !entry.isPinned()) {
                new AudioUriLoader(entryUri, null, listener).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                UriOps.resolveDownloadUriAsync(entryUri, entry, listener, null);
            }
        } else {
            UriOps.resolveDownloadUriAsync(entryUri, entry, listener, null);
        }
    }

    public final void saveFile(Uri folderUri, Uri uri, @Nullable FileEntry entry, String mimeType, String ext, String fileName) {
        // A "file" URI hides the keyboard and starts SaveRequestOp, which needs the host activity
        // to be a PendingOpActivity. Other schemes are handed to the SaveTarget at once, and the
        // chooser closes when it returns true.
        if ("file".equals(uri.getScheme())) {
            hideSoftInput(getView());
            new SaveRequestOp(folderUri, uri, entry, mimeType, ext, fileName, this).start2((PendingOpActivity) getLifecycleActivity());
        } else {
            SaveTarget target = getSaveTarget();
            if (target.saveTo(folderUri, uri, entry, mimeType, ext, fileName))
                dismissAllowingStateLoss();
        }
    }

    public final void pushFragment(DirFragment navFragment) {
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        // The first listing is added without a back-stack entry. Backing out of it therefore finds
        // nothing to pop, and goBackOrDismiss closes the chooser.
        if (currentFragment == null) {
            trans.add(R.id.content_container_dir_chooser, navFragment);
        } else {
            navFragment.inheritLocationPrefix(currentFragment);
            // Later listings replace the current one and are put on the back stack, taking over
            // the current fragment's location prefix.
            trans.addToBackStack(null).replace(R.id.content_container_dir_chooser, navFragment);
        }
        trans.setReorderingAllowed(true);
        trans.commitAllowingStateLoss();

        // Set right away even though the commit is asynchronous, so a following push in the same
        // pass sees this fragment as the current one.
        currentFragment = navFragment;
    }

    @Override
    public void showFragment(Fragment in) {
        // Debug.check returns the tested condition, so a fragment that is not a BasicDirFragment
        // is dropped.
        if (!Debug.check(in instanceof BasicDirFragment))
            return;

        final DirFragment dir = ((DirFragment) in);
        dir.menuCallback = menuHelper;

        Bundle args = dir.getArguments();
        if (args == null)
            args = new Bundle();

        // These flags hide the context menu, the premium card and the floating button in listings
        // shown inside the chooser.
        args.putInt("hideContextMenu", 1);
        args.putInt("hideGoPremiumCard", 1);
        args.putInt("hideFAB", 1);

        // The root list gets the whole ChooserArgs so it can tailor its entries.
        if (dir.getUri2().equals(FileEntry.rootUri)) {
            args.putSerializable("root-fragment-args", chooserArgs);
            args.putInt("hideContextMenu", 1);
        }

        if (dir.getUri2().getScheme().equals("lib")) {
            args.putBoolean("ONLY_LOCAL", chooserArgs.onlyLocal);
        }

        args.putParcelable("fileEnableFilter", chooserArgs.enabledFilter);
        args.putParcelable("fileVisibilityFilter", chooserArgs.visibilityFilter);
        args.putBoolean("disable_backup_to_root_cross", chooserArgs.disableBackupToRootCross);

        dir.setArguments(args);
        // A library listing is pushed only after READ_EXTERNAL_STORAGE is granted; a refusal
        // leaves the current listing in place.
        if (dir.getUri2().getScheme().equals("lib")) {
            PermissionCallback permissionCallback = new PermissionCallback() {
                @Override
                public void handleResult(boolean success) {
                    if (success) {
                        pushFragment(dir);
                    }
                }
            };
            CommonUtils.requestPermission(getLifecycleActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, 1815426182, permissionCallback);
        } else {
            pushFragment(dir);
        }
    }

    @Override
    public void openUriLegacy(Uri uri, @Nullable Uri highlightUri, @Nullable Bundle extras) {
        // Opening the location already shown does nothing.
        if (currentFragment != null && uri.equals(currentFragment.getUri2())) {
            return;
        }

        // FTP and SMB URIs are refused by prefix when their restriction is active.
        if ((Restrictions.isRestricted("SupportFTP") && uri.toString().startsWith("ftp")) ||
                (Restrictions.isRestricted("SupportLocalNetwork") && uri.toString().startsWith("smb"))) {
            Restrictions.showAccessDenied(getLifecycleActivity());
            return;
        }

        // With premium vault, a locked vault disables saving in the host and closes the chooser;
        // an unlocked one is swapped for the real vault URI.
        if (VaultUtils.isVaultPremium() && uri.equals(FileEntry.vaultUri)) {
            // Click on vault - if the vault is not unlocked, just dismiss.
            if (!VaultUtils.isVaultReady()) {
                getSaveTarget().setSaveEnabled(false);
                dismiss();
                return;
            } else {
                uri = VaultUtils.getVaultUri();
            }
        }

        if (uri.getScheme().equals("screenshots")) {
            uri = Locations.getScreenshotsUri();
        }

        final boolean officeSuiteNow = Restrictions.isRestricted("SupportOfficeSuiteNow");
        final boolean dorleRia = UriOps.isDorleRia(uri);
        String uriString = uri.toString();
        // Restricted cloud support blocks remote-file and account URIs that are not DorleRia.
        // DorleRia URIs are blocked separately by the SupportOfficeSuiteNow restriction.
        if (Restrictions.isRestricted("SupportClouds") && !dorleRia && (uriString.startsWith("remotefiles") || uriString.startsWith("account"))){
            Restrictions.showAccessDenied(getLifecycleActivity());
            return;
        }
        if(dorleRia && officeSuiteNow){
            Restrictions.showAccessDenied(getLifecycleActivity());
            return;
        }
        final boolean isMediaUri = MediaStore.AUTHORITY.equals(uri.getAuthority());
        final boolean checkSaveOutsideDrive = chooserArgs.checkSaveOutsideDrive;

        // clearBackStack pops every child, marks the breadcrumbs for reset, and stops if the
        // surviving fragment already shows the target.
        if (extras != null && extras.getBoolean("clearBackStack")) {
            breadCrumbs.needsReset = true;

            try {
                getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Throwable t) {
                Debug.logException(t);
            }

            currentFragment = getCurrentFragment();
            if (currentFragment != null && currentFragment.getUri2().equals(uri))
                return;
        }

        // DirFragmentOpener picks the fragment class for the URI; null means the URI cannot be
        // browsed and nothing happens.
        final BasicFragment navFragment = DirFragmentOpener.openFragment(uri, null);
        if (navFragment == null)
            return;

        // ShowVersions passes only the initial folder as folder_uri and ignores highlightUri and
        // extras.
        if (chooserArgs.getChooserMode() == ChooserMode.ShowVersions) {
            navFragment.getArgumentsOrEmpty().putParcelable("folder_uri", chooserArgs.initialDir.uri);
        } else {
            if (highlightUri != null) {
                navFragment.getArgumentsOrEmpty().putParcelable("scrollToUri", highlightUri);
            }

            if (extras != null) {
                navFragment.getArgumentsOrEmpty().putAll(extras);
            }
        }

        showFragment(navFragment);
    }

    @Override
    public void setTitleRes(int titleRes) {
        // Delegates to FragmentHelper.onMenuItemSelected with this fragment; the next override
        // likewise delegates to onHomeNavigated.
        FragmentHelper.onMenuItemSelected(this, titleRes);
    }

    @Override
    public void clearSelection() {
        FragmentHelper.onHomeNavigated(this);
    }

    @Override
    public boolean isVisibleToUser() {
        DirFragment fragment = getCurrentFragment();
        return fragment != null && fragment.isVisibleToUser();
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public void openUri(Uri uri, Uri scrollTo, Bundle extras) {
        // Opening through ShortcutOpener.openWithBreadcrumbs is what onCreateView and the menu
        // handlers use for every start location.
        ShortcutOpener.openWithBreadcrumbs(this, uri, scrollTo, extras);
    }

    public View getRootView() {
        return searchLayout;
    }

    @Override
    public PrivoViaManager getTaskManager() {
        // Created on first use. An AppCompatActivity host is required; the PendingOpActivity
        // argument is null when the host is not one.
        if (privoViaManager == null) {
            AppCompatActivity activity = (AppCompatActivity) getLifecycleActivity();
            PendingOpActivity ma = activity instanceof PendingOpActivity ? (PendingOpActivity) activity : null;
            privoViaManager = new PrivoViaManager(activity, ma, null);
        }
        return privoViaManager;
    }

    @Override
    public boolean isRefreshing() {
        // True only in PickMultipleFiles mode.
        return chooserArgs.getChooserMode() == ChooserMode.PickMultipleFiles;
    }

    /*===============================================
    |                ACCOUNT CHANGE                 |
    ===============================================*/

    @Override
    public void onAccountAdded(final BaseAccount account) {
        // onAttach ensures the host is a SecureActivity. Opening the new account is posted through
        // postFragmentSafe and skipped once the activity is destroyed.
        if (((SecureActivity) getLifecycleActivity()).isDestroyed())
            return;

        ((SecureActivity) getLifecycleActivity()).postFragmentSafe(new OpenAccountRunnable(this, account));
    }

    /*===============================================
    |                   BACK PRESS                  |
    ===============================================*/

    @Override
    public boolean onBackPressed() {
        // The child listing may consume back first, for example to close its own search. The
        // method always reports the press as handled.
        DirFragment dir = getCurrentFragment();
        if (dir != null && dir.onBackPressed())
            return true;

        goBackOrDismiss();
        return true;
    }

    /*===============================================
    |                    RELOADING                  |
    ===============================================*/

    @Override
    public boolean isAutoLoad() {
        return true;
    }

    @Override
    public int indexOfEntry(FileEntry entry) {
        // Root entries get 4 unless the mode is PickFilesOrFolders; other entries get 2 in
        // pickMultiple modes and 1 otherwise. PickFolder on a root entry gives 4,
        // PickMultipleFiles on a plain file gives 2.
        if (entry.isRoot() && chooserArgs.getChooserMode() != ChooserMode.PickFilesOrFolders)
            return 4;

        return chooserArgs.getChooserMode().pickMultiple ? 2 : 1;
    }

    /*===============================================
    |                     PASTE OPS                 |
    ===============================================*/

    @Override
    public void onOpCompleted(PrivoViaManager.OpType opType, PrivoViaManager.OpResult result, List<FileEntry> entries, PasteArgs args) {
        // Drops the save_copy entry whatever the result, so a later request-1000 result has no
        // entry to copy.
        pendingEntry = null;
    }

    /** Deletes in the chooser are not counted for interstitials; nothing follows them here. */
    @Override
    public void onAfterDelete() {
    }

    @Override
    public void dismiss2() {
        // Goes through refresh2, which delegates to FragmentHelper.onPrepareMenu.
        refresh2();
    }

    /** Hides the keyboard before a local save hands over to the SAF request. */
    private static void hideSoftInput(@Nullable View view) {
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void showMessage(final int count, @Nullable String details) {
        // Receives the selection count from the child listing, which setBreadcrumbs attaches only
        // in pickMultiple modes. Confirm follows the count alone here, without the
        // writable-location check.
        Debug.check(chooserArgs.getChooserMode().pickMultiple);
        selectedCount = count;
        setConfirmEnabled(count > 0);
    }

    @Override
    public LocalSearchEditText getSearchBox() {
        return searchEdit;
    }

    @Override
    @NonNull
    public int getMenuResource() {
        // Menu resource 2 in pickMultiple modes, 1 otherwise.
        if (chooserArgs.getChooserMode().pickMultiple)
            return 2;

        return 1;
    }

    @Override
    public TextView getTitleView() {
        return searchResults;
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned tree URI gets persistable read and write grants before it is opened as a
        // ContentEntry.
        if (requestCode == 3331 && resultCode == Activity.RESULT_OK && data != null) {
            Uri extSdUri = data.getData();
            int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

            BaseApplication.get().getContentResolver().takePersistableUriPermission(extSdUri, takeFlags);
            FileEntry entry = new ContentEntry(extSdUri);
            openUri(extSdUri, entry, null, null);
        }

        // Request 3331 is tested on its own, so its result also falls into the final else below
        // and reaches super.onActivityResult.
        if (requestCode == 3332 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                BaseApplication.get().getContentResolver().takePersistableUriPermission(uri, takeFlags);
                String fileName = UriOps.getContentInfo(uri).name;
                String extension = FileUtils2.getFileExtension(fileName);
                String mimeType = MimeUtils.getMimeType(extension);
                saveFile(uri, uri, null, mimeType, extension, fileName);
            }
        } else if (requestCode == 6699 && resultCode == Activity.RESULT_OK) {
            // Request 6699 with RESULT_OK finishes the host activity.
            getLifecycleActivity().finish();
        } else if (requestCode == 1000) {
            // Result of the save_copy picker started from ChooserMenuListener. pendingEntry was
            // set there, and the entry is copied into the chosen folder, staying where it was.
            // onOpCompleted clears it.
            if (data != null) {
                final Uri[] src = {pendingEntry.getUri()};
                final Uri destDir = data.getData();
                // The copy runs on the PrivoViaManager with this fragment as listener; the false
                // flag keeps the source in place.
                getTaskManager().cutWithFlags(src, pendingEntry.getParentUri(), destDir, false, this, pendingEntry.isRoot());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*===============================================
    |                    OVERRIDES                  |
    ===============================================*/

    @Override
    public void onAttach(final Activity context) {
        // Any non-SecureActivity host fails this check, which onAccountAdded and the cast in
        // getTaskManager rely on.
        SecureActivity.assertSubclass(context);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // chooserArgs must be read before super.onCreate, because the mode checks below adjust it
        // first.
        chooserArgs = (ChooserArgs) ActivityUtils.getSerializable(getArguments(), ARGS_KEY);
        // Folder-choosing modes should get no enable filter or a FalseFilter; a missing one is
        // replaced by a FalseFilter.
        if ((chooserArgs.getChooserMode() == ChooserMode.Move) ||
                (chooserArgs.getChooserMode() == ChooserMode.Unzip) ||
                (chooserArgs.getChooserMode() == ChooserMode.PickFolder) ||
                (chooserArgs.getChooserMode() == ChooserMode.CopyTo) ||
                (chooserArgs.getChooserMode() == ChooserMode.UnzipMultiple)) {
            FileExtFilter fileExtFilter = chooserArgs.enabledFilter;
            Debug.check((fileExtFilter == null) ||
                    (fileExtFilter instanceof FalseFilter));
            if (chooserArgs.enabledFilter == null)
                chooserArgs.enabledFilter = new FalseFilter();
        }

        super.onCreate(savedInstanceState);

        if (getArguments() == null)
            throw new IllegalArgumentException("You must create DirectoryChooserFragment via newInstance().");

        // After recreation the start folder is whatever onSaveInstanceState stored. When nothing
        // was stored it becomes null, and onCreateView then picks a fallback.
        if (savedInstanceState != null) {
            chooserArgs.initialDir.uri = savedInstanceState.getParcelable(CURRENT_DIRECTORY);
        }

        // if we're launching Drive to save a file, and we're logged in, open its dorleria dir.
        if (chooserArgs.isSaveToDrive && (chooserArgs.initialDir.uri != null && !"dorleria".equals(chooserArgs.initialDir.uri.getAuthority()))) {
            ILogin login = BaseApplication.getLoginService();
            if (login.isSignedIn()) {
                Uri home = CloudUris.buildRootUri(login.getUserName());
                chooserArgs.initialDir.uri = home;
            }
        }

        // A leading dot is stripped, so ".docx" becomes "docx" before onCreateView compares it
        // with extArr.
        if (chooserArgs.extOriginal != null && chooserArgs.extOriginal.startsWith(".")) {
            chooserArgs.extOriginal = chooserArgs.extOriginal.substring(1);
        }

        // When embedded rather than shown as a dialog, the fragment takes part in the options
        // menu.
        if (!getShowsDialog()) {
            setHasOptionsMenu(true);
        }

        // The receiver is tied to ON_START of this fragment and reports account changes to
        // LoginResultListener.
        final LoginResultListener loginResultListener = new LoginResultListener(this);
        new AccountChangedLifecycleReceiver(this, Lifecycle.Event.ON_START, new IntentCallbackAdapter(loginResultListener));
    }

    @Override
    public void onDestroy() {
        // Global new-account notifications go back to a host that implements AccountListener;
        // otherwise this fragment's registration from onResume is removed.
        FragmentActivity activity = getLifecycleActivity();
        AccountFileService.AccountListener listener = activity instanceof AccountFileService.AccountListener ? (AccountFileService.AccountListener) activity : null;
        if (listener != null) {
            UriOps.accountBridge.replaceGlobalNewAccountListener(listener);
        } else {
            UriOps.accountBridge.removeGlobalNewAccountListener(this);
        }

        // Restores the status bar color that onCreateDialog replaced on non-large layouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (originalStatusBarColor != 0) {
                FragmentActivity activity2 = getLifecycleActivity();
                Window window = activity2.getWindow();
                window.setStatusBarColor(originalStatusBarColor);
            }
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This fragment receives new-account notifications while it is resumed.
        UriOps.accountBridge.replaceGlobalNewAccountListener(this);

        // A signed-out user cannot stay on a DorleRia location, so the chooser goes back to the
        // root and clears the back stack.
        if (locations != null && !locations.isEmpty()) {
            LocationInfo prevLoc = locations.get(locations.size() - 1);
            if (UriOps.isDorleRia(prevLoc.uri) && !BaseApplication.getLoginService().isSignedIn()) {
                Bundle extras = new Bundle();
                extras.putBoolean("clearBackStack", true);
                openUri(FileEntry.rootUri, null, extras);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pickerDialog must already exist here; the dialog fragment creates it in onCreateDialog
        // before the view is built.
        LayoutInflater localInflater = LayoutInflater.from(getLifecycleActivity());
        final View rootView = localInflater.inflate(R.layout.directory_chooser, container, false);

        confirmView = (TextView) rootView.findViewById(R.id.btnConfirm);
        cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        menuHelper = new ChooserMenuListener();
        fileNameEdit = (EditText) rootView.findViewById(R.id.file_name_edit);
        fileNameExt = (TextView) rootView.findViewById(R.id.file_name_ext);
        View footer = rootView.findViewById(R.id.footer);
        View footerBorder = rootView.findViewById(R.id.footer_border);
        breadCrumbs = (BreadCrumbs) rootView.findViewById(R.id.breadcrumbs);
        breadCrumbs.setFcTabletToolbar(false);
        ViewUtils.show2(rootView.findViewById(R.id.breadcrumb_layout));
        final BreadCrumbsNavigation crumbsNav = new BreadCrumbsNavigation(breadCrumbs, getChildFragmentManager(), this);
        breadCrumbs.setBreadCrumbsListener(crumbsNav);
        breadCrumbs.setViewsFocusable(true);
        breadCrumbs.setFocusable(true);
        // The last breadcrumb icon gets 0 in DorleRia-only mode and 1 otherwise.
        breadCrumbs.setPhoneBreadcrumbLastIcon(chooserArgs.onlyDorleRia ? 0 : 1);

        // The search views sit in the dialog's toolbar, inflated by onCreateDialog from
        // fc_inline_search, so they are looked up on the dialog rather than rootView.
        searchEdit = (LocalSearchEditText) pickerDialog.findViewById(R.id.searchTextToolbar);
        searchLayout = pickerDialog.findViewById(R.id.search_layout);
        searchResults = (TextView) pickerDialog.findViewById(R.id.searchTextToolbarResults);
        fileNameWrapper = rootView.findViewById(R.id.file_name_wrapper);

        if (searchEdit != null)
            searchEdit.setHintTextColor(ContextCompat.getColor(getContext(), R.color.color_50242424_b3ffffff));

        TypefaceUtils.applyTypeface(cancelButton, "Roboto-Medium");
        TypefaceUtils.applyTypeface(confirmView, "Roboto-Medium");

        // OPEN LOCATION
        if (chooserArgs.initialDir.uri == null ||
                chooserArgs.initialDir.uri.getScheme().equals("templates") ||
                chooserArgs.initialDir.uri.toString().startsWith("file://" + BaseApplication.get().getCacheDir().getAbsolutePath()) ||
                chooserArgs.initialDir.uri.toString().startsWith("file://" + Environment.getDataDirectory().getAbsolutePath()) ||
                chooserArgs.initialDir.uri.getScheme().equals("account") && !CloudUris.isRootUri(chooserArgs.initialDir.uri) && !UriOps.accountBridge.accountExist(chooserArgs.initialDir.uri)) {

            // A missing start folder, templates, the app's cache or data directory, or a non-root
            // account URI whose account is gone is replaced in order by saveAsDir, myDocuments,
            // then the root. saveAsDir is dropped first when it is DorleRia and the user is signed
            // out.
            if (UriOps.isDorleRia(chooserArgs.saveAsDir.uri) && !BaseApplication.getLoginService().isSignedIn())
                chooserArgs.saveAsDir.uri = null;

            if (chooserArgs.saveAsDir.uri != null)
                chooserArgs.initialDir.uri = chooserArgs.saveAsDir.uri;
            else if (chooserArgs.myDocuments.uri != null)
                chooserArgs.initialDir.uri = chooserArgs.myDocuments.uri;
            else
                chooserArgs.initialDir.uri = FileEntry.rootUri;
        }

        // if no initial filename is set for FileSaver, set it to "Untitled"
        if (TextUtils.isEmpty(chooserArgs.fileName)) {
            chooserArgs.fileName = getResources().getString(R.string.untitled_file_name);
        }

        // Attach listeners to actions buttons.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SaveAs builds the file name from the trimmed field text plus the extension
                // label. "Report " with ".docx" gives "Report.docx", and from that the extension
                // and MIME type.
                if (chooserArgs.getChooserMode() == ChooserMode.SaveAs) {
                    final String name = fileNameEdit.getText().toString().trim();
                    final String fileName = name + fileNameExt.getText().toString();
                    final String ext = FileUtils2.getFileExtension(fileName);
                    final String mimeType = MimeUtils.getMimeType(ext);

                    // A match by name in the current listing means the file exists, so the user is
                    // asked before its URI is overwritten. Otherwise the name is appended to the
                    // folder URI as a new path segment.
                    final Uri oldUri = currentFragment.findUriByName(fileName, null);
                    final boolean exists = (oldUri != null);
                    final Uri newUri = currentFragment.getUri2().buildUpon().appendPath(fileName).build();
                    final Uri finalOldUri = oldUri;
                    if (exists) {
                        new AlertDialog.Builder(getLifecycleActivity()).setTitle(getString(R.string.overwrite_dialog_title)).setMessage(getString(R.string.overwrite_dialog_message, fileName)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                saveFile(currentFragment.getUri2(), finalOldUri, null, mimeType, ext, fileName);
                            }
                        }).setNegativeButton(getString(R.string.cancel), null).show();
                    } else {
                        saveFile(currentFragment.getUri2(), newUri, null, mimeType, ext, fileName);
                    }

                    // The save is logged when confirm is pressed, before any overwrite answer.
                    logPickEvent(1, ext, true, null, getLifecycleActivity(), chooserArgs);
                } else if (chooserArgs.getChooserMode() == ChooserMode.PickFile ||
                        chooserArgs.getChooserMode() == ChooserMode.OpenFile) {
                    // Ignore click to confirm button
                } else if (chooserArgs.getChooserMode().pickMultiple) {
                    // Confirm is enabled in these modes only when showMessage has reported at
                    // least one selected entry.
                    FileEntry[] files = currentFragment.getSelectedEntries();
                    boolean openWithPerformSelect = chooserArgs.openFilesWithPerformSelect;
                    // With openFilesWithPerformSelect, the first entry's scheme decides the route
                    // for all of them: "file" goes through SaveMultipleOp, anything else straight
                    // to saveEntries. The pick is logged either way; the path without
                    // performSelect logs only when the target accepts.
                    if (openWithPerformSelect) {
                        FileEntry file = files[0];
                        final Uri uri = file.getUri();
                        if ("file".equals(uri.getScheme())) {
                            hideSoftInput(getView());
                            new SaveMultipleOp(files, DirectoryChooserFragment.this).start2((PendingOpActivity) getLifecycleActivity());
                        } else {
                            SaveTarget target = getSaveTarget();
                            if (target.saveEntries(files))
                                dismissAllowingStateLoss();
                        }
                        logPickEvent(files.length, null, false, files, getLifecycleActivity(), chooserArgs);
                    } else {
                        SaveTarget target = getSaveTarget();
                        if (target.saveEntries(files)) {
                            dismissAllowingStateLoss();
                            logPickEvent(files.length, null, false, files, getLifecycleActivity(), chooserArgs);
                        }
                    }
                } else if (currentFragment != null) {
                    // Folder modes hand the shown folder to the host and close when it accepts.
                    final SaveTarget target = getSaveTarget();
                    if (target.onFolderSelected(currentFragment.getUri2())) {
                        dismissAllowingStateLoss();
                        logPickEvent(1, null, true, null, getLifecycleActivity(), chooserArgs);
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is told the pick was cancelled before the dialog goes away.
                getSaveTarget().cancelPick();
                dismissAllowingStateLoss();
            }
        });

        // Toolbar navigation clicks are handled by ChooserClickListener.
        ChooserClickListener listener = new ChooserClickListener(this);
        pickerDialog.toolbar.setNavigationOnClickListener(listener);
        Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // fc_item opens the current folder in the file manager, only while the host
                // activity is alive.
                if (item.getItemId() == R.id.fc_item) {
                    BasicDirFragment fc = currentFragment;
                    if ((fc != null) && (fc.getUri2() != null)){
                        Uri tempUri = currentFragment.getUri2();
                        Activity lifeActivity = getLifecycleActivity();
                        if (lifeActivity != null && !lifeActivity.isFinishing()) {
                            FileSaver.openInFileManager(tempUri, null, lifeActivity, 2);
                        }

                        return true;
                    }
                }

                if (item.getItemId() == R.id.new_folder_item) {
                    // At the root the new-folder item opens the remote files list instead, or
                    // shows the restriction notice. In the remote files list it does nothing;
                    // elsewhere it creates a folder in the current listing.
                    if (currentFragment.getUri2().equals(FileEntry.rootUri)){
                        FileManagerUtils.isAdFree();
                        if (Restrictions.isRestricted("SupportClouds")) {
                            Restrictions.showAccessDenied(getLifecycleActivity());
                        } else {
                            openUri(FileEntry.remoteFilesUri, null, null);
                        }
                    } else if (!currentFragment.getUri2().equals(FileEntry.remoteFilesUri)) {
                        currentFragment.createNewFolder();
                    }
                } else if (item.getItemId() == R.id.remote_add_item) {
                    BasicDirFragment fc = currentFragment;
                    // Adding a server works only on the FTP, SMB or remote shares lists; elsewhere
                    // the click is left unhandled.
                    if ((fc == null) || (fc.getUri2() == null)) {
                        return false;
                    } else if (currentFragment.getUri2().equals(FileEntry.ftpUri)) {
                        FileManagerUtils.isCloudEnabled();
                        FtpApi.INST.addServer(currentFragment);
                    } else if (currentFragment.getUri2().equals(FileEntry.smbUri)) {
                        FileManagerUtils.isCloudEnabled();
                        SmbFacade.INST.addServer(currentFragment);
                    } else if (currentFragment.getUri2().equals(FileEntry.rsharesUri)) {
                        Objects.requireNonNull(FileManagerUtils.featureConfig);
                        RemoteSharesFragment.launchRemoteFileAccess(getLifecycleActivity());
                    } else
                        return false;
                } else if (item.getItemId() == R.id.menu_find) {
                    currentFragment.toggleSearch();
                } else if (item.getItemId() == R.id.menu_sort ||
                        item.getItemId() == R.id.menu_lan_scan ||
                        item.getItemId() == R.id.menu_lan_scan_stop) {
                    // currentFragment is typed DirFragment, so this test only rules out null.
                    if (currentFragment instanceof DirFragment) {
                        currentFragment.onMenuItemSelected(item);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
                return true;
            }
        };
        pickerDialog.toolbar.inflateMenu(R.menu.directory_chooser_menu);
        pickerDialog.toolbar.setOnMenuItemClickListener(menuItemListener);
        // These starting menu states are revised by closeSearch each time a listing reports its
        // breadcrumbs.
        pickerDialog.setMenuItemVisible(R.id.fc_item, false);
        pickerDialog.setMenuItemVisible(R.id.new_folder_item, true);
        confirmView.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        if (footer != null)
            footer.setVisibility(View.VISIBLE);
        if (footerBorder != null)
            footerBorder.setVisibility(View.VISIBLE);
        // Depending on the mode, change the title.
        if (chooserArgs.getChooserMode() == ChooserMode.Move) {
            pickerDialog.setTitle(R.string.fc_move_to);
            confirmView.setText(R.string.move_here);
        } else if (chooserArgs.getChooserMode() == ChooserMode.CopyTo) {
            pickerDialog.setTitle(R.string.fc_copy_to);
            confirmView.setText(R.string.copy_here);
        } else if ((chooserArgs.getChooserMode() == ChooserMode.Unzip) ||
                (chooserArgs.getChooserMode() == ChooserMode.UnzipMultiple)) {
            pickerDialog.setTitle(R.string.fc_unzip_to);
        } else if (chooserArgs.getChooserMode() == ChooserMode.SaveAs) {
            pickerDialog.setTitle(R.string.save_as_menu);
            fileNameEdit.setVisibility(View.VISIBLE);
            fileNameExt.setVisibility(View.VISIBLE);
            fileNameWrapper.setVisibility(View.VISIBLE);
            confirmView.setText(R.string.save_menu);
            String ext = "";
            // The preferred extension is used only when it is in extArr and extArr has more than
            // one entry; otherwise the first entry wins. [docx, doc] with "doc" gives ".doc",
            // [pdf, docx] with "txt" gives ".pdf", and an empty or missing extArr gives "".
            if (chooserArgs.extArr != null && chooserArgs.extArr.size() > 0) {
                if ((chooserArgs.extOriginal != null)
                        && (chooserArgs.extArr.contains(chooserArgs.extOriginal))
                        && (chooserArgs.extArr.size() > 1)) {
                    ext = "." + chooserArgs.extOriginal;
                } else {
                    ext = "." + chooserArgs.extArr.get(0);
                }
            }
            // Each edit re-checks that the folder is writable and the name acceptable, keeping
            // confirm in step with the text.
            fileNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    setConfirmEnabled(isWritableFragment(currentFragment) && isConfirmAllowed());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            // The watcher is already attached, so this first fill runs the check too. With no
            // listing yet isWritableFragment(null) gives false, and closeSearch re-enables confirm
            // later.
            fileNameEdit.setText(chooserArgs.fileName);
            fileNameExt.setText(ext);
            fileNameEdit.setSelection(fileNameEdit.getText().length());

            fileNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textview, int actionID, @Nullable KeyEvent event) {
                    FragmentActivity activity = getLifecycleActivity();
                    if (activity == null)
                        return false;

                    // Done or Enter submits through the confirm button, but only when confirm
                    // would be allowed. Returning false lets the keyboard action proceed normally.
                    if ((actionID == EditorInfo.IME_ACTION_DONE ||
                            ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) &&
                            (isWritableFragment(currentFragment)) && isConfirmAllowed()) {
                        InputMethodManager imm = (InputMethodManager) activity.
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                        confirmView.performClick();
                    }
                    return false;
                }
            });
        } else if (chooserArgs.getChooserMode() == ChooserMode.PickFolder) {
            pickerDialog.setTitle(R.string.my_documents_setting);
        } else if (chooserArgs.getChooserMode() == ChooserMode.PickMultipleFiles) {
            pickerDialog.setTitle(R.string.select_one_or_more_files_prompt);
        } else if (chooserArgs.getChooserMode() == ChooserMode.PickFilesOrFolders) {
            pickerDialog.setTitle(R.string.select_one_or_more_files_prompt);
            confirmView.setText(R.string.fc_vault_move_to_vault);
        } else if (chooserArgs.getChooserMode() == ChooserMode.PickFile ||
                chooserArgs.getChooserMode() == ChooserMode.OpenFile ||
                chooserArgs.getChooserMode() == ChooserMode.BrowseArchive ||
                chooserArgs.getChooserMode() == ChooserMode.BrowseFolder) {
            pickerDialog.setTitle(R.string.select_file_prompt);
            // In these modes a tap on a file completes the pick through openUri, so confirm is
            // hidden and cancel becomes a Close button in the accent color.
            confirmView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.close);
            if (footer != null)
                footer.setVisibility(View.VISIBLE);

            //Set the text color for the cancel button programatically
            int accentColor = NetworkUtils.getThemeColor(getLifecycleActivity(), androidx.appcompat.R.attr.colorAccent);
            cancelButton.setTextColor(accentColor);
        } else if (chooserArgs.getChooserMode() == ChooserMode.PendingUploads) {
            pickerDialog.setTitle(R.string.drive_uploading_screen_title_v2);
            // Pending uploads show a single list, so the footer and breadcrumbs are hidden.
            footer.setVisibility(View.GONE);
            breadCrumbs.setVisibility(View.GONE);
            ViewUtils.hideGone(rootView.findViewById(R.id.breadcrumb_layout));
        } else if (chooserArgs.getChooserMode() == ChooserMode.ShowVersions) {
            pickerDialog.setTitle(R.string.versions_dialog_title);

            final String fileName = UriOps.getFileName(chooserArgs.initialDir.uri);
            pickerDialog.toolbar.setSubtitle(fileName);

            ViewUtils.hideGone(rootView.findViewById(R.id.breadcrumb_layout));
            ViewUtils.hideGone(footer);
        }

        // A caller-supplied title overrides the per-mode one.
        if (!TextUtils.isEmpty(chooserArgs.title)) {
            pickerDialog.setTitle(chooserArgs.title);
        }

        // A deep search start is unwrapped in DorleRia-only mode; otherwise the chooser starts at
        // the root.
        if (chooserArgs.initialDir.uri != null && chooserArgs.initialDir.uri.getScheme().equals("deepsearch")) {
            if (chooserArgs.onlyDorleRia)
                chooserArgs.initialDir.uri = UriOps.unwrapDeepSearchUri(chooserArgs.initialDir.uri);
            else
                chooserArgs.initialDir.uri = FileEntry.rootUri;
        }

        // if we were asked for a dorleria dir that is excluded or not accessible, open the root instead
        if (UriOps.isDorleRia(chooserArgs.initialDir.uri) && (chooserArgs.collectExcludedRootUri(null) || !BaseApplication.getLoginService().isSignedIn())) {
            chooserArgs.initialDir.uri = FileEntry.rootUri;
        }

        if (savedInstanceState != null) {
            // After recreation the child fragment manager has already restored the listing, so
            // only the field is refreshed.
            currentFragment = (DirFragment) getChildFragmentManager().findFragmentById(R.id.content_container_dir_chooser);
        } else if (ChooserMode.ShowVersions == chooserArgs.getChooserMode()) {
            openUri(FileEntry.versionsUri, null, null);
        } else {
            // The root goes in first, outside the back stack, so backing out of the deepest opened
            // level ends at the root.
            if (!chooserArgs.onlyDorleRia) {
                openUri(FileEntry.rootUri, null, null);
            }

            // With pending uploads the start folder is opened on its own, without its parent
            // chain.
            final boolean hasPendingUploads = getLifecycleActivity() instanceof PendingCheckable && ((PendingCheckable) getLifecycleActivity()).hasPendingUploads();
            if (hasPendingUploads) {
                openUri(chooserArgs.initialDir.uri, null, null);
            } else {
                // find initial locations and scroll to those that the user may have come from.
                final List<LocationInfo> list = UriOps.getLocationInfo2(chooserArgs.initialDir.uri);
                Bundle extras = null;
                if (chooserArgs.highlightScrollTo) {
                    extras = new Bundle();
                    extras.putBoolean("highlightWhenScrolledTo", chooserArgs.highlightScrollTo);
                }

                if (list != null) {
                    // Each ancestor from getLocationInfo2 is opened in order, one back-stack level
                    // apiece. With disableBackupToRootCross and a backups start folder, entries
                    // that are not backups folders, or that are the DorleRia root, are skipped so
                    // back cannot climb above the backups folder.
                    boolean disableBackupCross = chooserArgs.disableBackupToRootCross && UriOps.isBackupsFolder(chooserArgs.initialDir.uri);
                    for (LocationInfo locationInfo : list) {
                        if ((locationInfo.uri != null) && // have Uri
                                (!disableBackupCross || // cross to Backups Folder of Account (or to Root) is allowed
                                        (UriOps.isBackupsFolder(locationInfo.uri) && !UriOps.isDorleRiaRoot(locationInfo.uri)))) { // Backups Folder to Root cross is forbidden
                            final Uri scrollToUri = chooserArgs.scrollToUri != null ? chooserArgs.scrollToUri.uri : null;
                            // Every opened level gets the same scroll target and extras.
                            openUri(locationInfo.uri, scrollToUri, extras);
                        }
                    }
                }
            }
        }

        // The keyboard stays hidden when the dialog appears, even with the SaveAs name field
        // visible.
        if (pickerDialog.getWindow() != null) {
            pickerDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        pickerDialog.setOnKeyListener(this);
        return rootView;
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only key releases are acted on, so each press triggers at most once.
        if (event == null) {
            return false;
        }

        if (event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }

        // Space goes to the listing. Escape goes back, and so does Delete unless the name field
        // has focus, where Delete must erase text.
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            if (currentFragment != null) {
                currentFragment.onKeyDown(keyCode, event);
            }
        } else if ((keyCode == KeyEvent.KEYCODE_ESCAPE) ||
                (keyCode == KeyEvent.KEYCODE_DEL)) {
            // We avoid delete key to interfere with editText delete key.
            if ((keyCode != KeyEvent.KEYCODE_DEL) || (!fileNameEdit.isFocused())) {
                // Reports the key as handled after navigating back.
                onBackPressed();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_F1) {
            Analytics.logEvent("help_opened");
            FragmentActivity lifeActivity = getLifecycleActivity();
            Objects.requireNonNull((OverlayManager) FileManagerUtils.featureConfig);
            RateDialog.showHelp(lifeActivity, null);
            return true;
        }

        return false;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is stored before a listing exists, so onCreate then reads null for the start
        // folder.
        if (currentFragment != null) {
            outState.putParcelable(CURRENT_DIRECTORY, currentFragment.getUri2());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is kept in pickerDialog, which onCreateView, closeSearch and getContentArea
        // use; it reports back presses to this fragment.
        FullscreenDialog dialog = new FullscreenDialog(getLifecycleActivity());

        pickerDialog = dialog;
        pickerDialog.title = "picker";
        pickerDialog.backPressListener = this;

        pickerDialog.configureToolbar(true);

        // Large layouts keep a fixed dialog height.
        pickerDialog.heightFixed = DialogUtils.isLargeLayout(pickerDialog.getContext(), false);
        pickerDialog.setCanceledOnTouchOutside(true);
        // The inline search layout goes into the dialog's toolbar, where onCreateView finds
        // searchEdit and searchResults by id.
        View.inflate(getContext(), R.layout.fc_inline_search, pickerDialog.toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On smaller layouts the activity's status bar is recolored to the theme's
            // statusBarColor, and the old color is kept for onDestroy.
            if (!DialogUtils.isLargeLayout(getLifecycleActivity(), false)) {
                FragmentActivity activity = getLifecycleActivity();
                Window window = activity.getWindow();

                // Store the original color of the statusBar in order to set it back later.
                originalStatusBarColor = window.getStatusBarColor();

                // Get the value of the new status bar color.
                FragmentActivity activity2 = getLifecycleActivity();
                TypedValue typedValue = new TypedValue();
                activity2.getTheme().resolveAttribute(android.R.attr.statusBarColor, typedValue, true);
                int statusBarColor = typedValue.data;
                activity2.getWindow().setStatusBarColor(statusBarColor);
            }
        }

        return pickerDialog;
    }

    @Override
    public void onValueChanged(boolean b) {
        // A true value closes the chooser and finishes the host activity with RESULT_OK; the host
        // is expected to be a FileSaver.
        if (b == false) {
            return;
        }

        dismiss();
        Debug.check(getLifecycleActivity() instanceof FileSaver);
        getLifecycleActivity().setResult(Activity.RESULT_OK);
        getLifecycleActivity().finish();
    }

    @Override
    public void closeSearch() {
        // Called from setBreadcrumbs after each navigation and expects currentFragment to be set.
        // It recomputes confirm, the new-folder and remote-add items, the navigation icon, the
        // context-menu target, and find and sort.
        Uri uri = currentFragment.getUri2();
        String scheme = uri.getScheme();

        // Confirm needs both a writable location and an acceptable name or selection.
        boolean hideAdd = isWritableFragment(currentFragment);
        setConfirmEnabled(hideAdd && isConfirmAllowed());
        boolean isRoot = false;

        // isRoot marks every location where folders cannot be created: the root, virtual lists,
        // archives, deep search, pending uploads, modes without canCreateNewFolder, and analyzer
        // locations.
        if ("root".equals(scheme)) {
            isRoot = true;
            boolean a = chooserArgs.onlyLocal;
            pickerDialog.setMenuItemVisible(R.id.new_folder_item, false);
        } else if ("remotefiles".equals(scheme) || "bookmarks".equals(scheme) ||
                (currentFragment instanceof ZipDirFragment) || (currentFragment instanceof RarDirFragment) ||
                "zip".equals(scheme) || "rar".equals(scheme) ||
                ("deepsearch".equals(scheme)) ||
                ("pending_uploads".equals(scheme)) ||
                !chooserArgs.getChooserMode().canCreateNewFolder ||
                currentFragment.isAnalyzerLocation()) {
            isRoot = true;
            pickerDialog.setMenuItemVisible(R.id.new_folder_item, false);
        } else {
            pickerDialog.setMenuItemVisible(R.id.new_folder_item, true);
        }

        // Pending uploads and versions show a close icon because they are single-level views;
        // other modes show a back arrow.
        final ChooserMode chooserMode = chooserArgs.getChooserMode();
        if (chooserMode == ChooserMode.PendingUploads || ChooserMode.ShowVersions == chooserArgs.getChooserMode()) {
            pickerDialog.setNavigationIconRes(R.drawable.ic_close_white);
        } else {
            pickerDialog.setNavigationIconRes(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        }

        if (currentFragment instanceof ContextMenuHandler.ContextMenuListener) {
            ((MenuDelegate) menuHelper).setListener((ContextMenuHandler.ContextMenuListener) currentFragment);
        } else {
            ((MenuDelegate) menuHelper).setListener(null);
        }

        // Remote-add starts hidden and is shown only on the FTP, SMB and remote shares lists.
        // Every branch below keeps fc_item hidden.
        pickerDialog.setMenuItemVisible(R.id.remote_add_item, false);

        if ("remotefiles".equals(scheme)) {
            pickerDialog.setMenuItemVisible(R.id.fc_item, false);
            pickerDialog.setMenuItemVisible(R.id.new_folder_item, false);
        } else if (FileEntry.ftpUri.equals(uri) || FileEntry.smbUri.equals(uri) || FileEntry.rsharesUri.equals(uri)) {
            pickerDialog.setMenuItemVisible(R.id.fc_item, false);
            pickerDialog.setMenuItemVisible(R.id.new_folder_item, false);
            pickerDialog.setMenuItemVisible(R.id.remote_add_item, true);
        } else if ("dorleria".equals(uri.getAuthority()) || "versions".equals(scheme)) {
            pickerDialog.setMenuItemVisible(R.id.fc_item, false);
        } else {
            pickerDialog.setMenuItemVisible(R.id.fc_item, false);
            if (!isRoot) {
                pickerDialog.setMenuItemVisible(R.id.new_folder_item, true);
            }
        }

        //Lan Scan options
        pickerDialog.setMenuItemVisible(R.id.menu_lan_scan, false);
        // On the SMB list the listing gets the dialog menu so it can manage the LAN scan items.
        pickerDialog.setMenuItemVisible(R.id.menu_lan_scan_stop, false);
        if (FileEntry.smbUri.equals(uri)) {
            currentFragment.attachMenu(pickerDialog.getMenu());
        }

        //Find & sort
        boolean isDrawerInactive = (!FileEntry.rootUri.equals(getRootLocationUri()) &&
                !FileEntry.remoteFilesUri.equals(getRootLocationUri()) &&
                !FileEntry.ftpUri.equals(getRootLocationUri()) && !FileEntry.smbUri.equals(getRootLocationUri()) &&
                !FileEntry.pendingUploadsUri.equals(getRootLocationUri()) &&
                !FileEntry.versionsUri.equals(getRootLocationUri()));
        // A library location whose URI has no last path segment also hides sort.
        boolean isDeepSearchOrNetworkMode = ("lib".equals(getRootLocationUri().getScheme()) &&
                currentFragment.getUri2().getLastPathSegment() == null);

        // Find and sort appear only when the current location is none of the root, remote, FTP,
        // SMB, pending-upload or versions lists. Find also depends on
        // FragmentHelper.isToolbarVisible through isDrawerOpen2.
        pickerDialog.setMenuItemVisible(R.id.menu_find, isDrawerInactive && !isDrawerOpen2());
        pickerDialog.setMenuItemVisible(R.id.menu_sort, isDrawerInactive && !isDeepSearchOrNetworkMode);
    }

    @Override
    public View getContentArea() {
        // The progress area lives in the dialog, not in the fragment's own view.
        return pickerDialog.findViewById(R.id.progress_layout);
    }

    @Override
    public String getDialogTag() {
        return "com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment.TAG";
    }

    @Override
    public int getTitleRes() {
        // This and each override below down to updateViews forward to a FragmentHelper static
        // method with this fragment. The helper's name, not the override's, says what is computed,
        // for example isSearchOpen asks isRootFolder.
        return FragmentHelper.getTitleRes(this);
    }

    @Override
    public boolean isMultiSelect() {
        return FragmentHelper.isDrawerFragment(this);
    }

    @Override
    public boolean isSearchOpen() {
        return FragmentHelper.isRootFolder(this);
    }

    @Override
    public boolean isEntrySelected(FileEntry entry) {
        return FragmentHelper.canSelectEntry(this, entry);
    }

    @Override
    public boolean hasPermission() {
        return FragmentHelper.isEditable(this);
    }

    @Override
    public AppBarLayout getAppBar() {
        return FragmentHelper.getAppBar(this);
    }

    @Override
    public Button getActionButton() {
        return FragmentHelper.getPrimaryButton(this);
    }

    @Override
    public void setTitleText(CharSequence name) {
        FragmentHelper.setSubtitle(this, name);
    }

    @Override
    public void setMode(int newMode) {
        FragmentHelper.onOptionsSelected(this, newMode);
    }

    @Override
    public void refresh2() {
        FragmentHelper.onPrepareMenu(this);
    }

    @Override
    public void setLoading(boolean isStarted) {
        FragmentHelper.setDrawerEnabled(this, isStarted);
    }

    @Override
    public boolean isDrawerOpen2() {
        return FragmentHelper.isToolbarVisible(this);
    }

    @Override
    public boolean isEmptyState() {
        return FragmentHelper.isDrawerBrowser(this);
    }

    @Override
    public boolean isTabsShown() {
        return FragmentHelper.canGoBack(this);
    }

    @Override
    public Button getPrimaryButton() {
        return FragmentHelper.getSecondaryButton(this);
    }

    @Override
    public boolean isSaving() {
        return FragmentHelper.hasPendingTask(this);
    }

    @Override
    public void saveState(Bundle state) {
        FragmentHelper.onRestoreState(this, state);
    }

    @Override
    public boolean hasSearchResults() {
        return FragmentHelper.hasSearchResults(this);
    }

    @Override
    public boolean isBackAllowed() {
        return FragmentHelper.isLoading(this);
    }

    public void onContentChanged() {
    }

    @Override
    public void updateViews() {
        FragmentHelper.updateViews(this);
    }

    @Override
    public void showError(Throwable exception) {
        // Confirm is disabled for any error; only the three listed exceptions also move the
        // chooser elsewhere.
        setConfirmEnabled(false);

        if (exception instanceof FolderNotFoundException ||
                exception instanceof NeedsStoragePermission ||
                exception instanceof SDCardUnmountedException) {
            // Folder does not exist (been removed).
            // Go to My Documents if accessible.
            Uri myDocuments = chooserArgs.myDocuments.uri;
            // myDocuments counts as reachable when a DorleRia location has a signed-in user, or a
            // local path can be read.
            boolean isMyDocumentsAccessible = false;
            if (myDocuments != null) {
                if (UriOps.isDorleRia(myDocuments)) {
                    // check if we're still logged in
                    isMyDocumentsAccessible = BaseApplication.getLoginService().isSignedIn();
                } else {
                    Debug.check("file".equals(myDocuments.getScheme()));
                    isMyDocumentsAccessible = new File(myDocuments.getPath()).canRead();
                }
            }

            // A reachable myDocuments that is not already shown is opened as a shortcut.
            if (isMyDocumentsAccessible &&
                    !getCurrentFragment().getUri2().equals(chooserArgs.myDocuments.uri)) {
                Bundle arguments = new Bundle();
                arguments.putBoolean("xargs-shortcut", true);

                // deal with -initialUri and not being logged in
                Uri initialUri = chooserArgs.initialDir.uri;
                // A start folder in another DorleRia account stops here without navigating.
                if ((initialUri != null) && UriOps.isOtherDorleRiaAccount(initialUri))
                    return;

                openUri(chooserArgs.myDocuments.uri, null, arguments);
            } else {
                // reset bread crumbs, as there's no proper path
                breadCrumbs.locationInfos = null;
                // With no reachable fallback the breadcrumbs are emptied and every child listing
                // is popped.
                LinearLayout linearLayout = breadCrumbs.crumbsContainer;
                if (linearLayout != null) {
                    linearLayout.removeAllViews();
                }
                getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            return;
        }
    }


    @VisibleForTesting
    public static class SaveMultipleOp extends FolderAndEntriesSafOp {
        /**
         * transient keeps the fragment out of Java serialization, so an op rebuilt that way has a
         * null fragment and execute does nothing.
         */
        public final transient DirectoryChooserFragment fragment;

        public SaveMultipleOp(FileEntry[] entries, DirectoryChooserFragment fragment) {
            super();
            // The first entry's own URI serves as the folder for the SAF request.
            folder.uri = entries[0].getUri();
            this.entries = entries;
            this.fragment = fragment;
        }

        @Override
        public void execute(PendingOpActivity act) {
            DirectoryChooserFragment fr = fragment;
            if (fr == null)
                return;

            SaveTarget target = fr.getSaveTarget();
            // Runs after the SAF request; the chooser closes only when the host accepts the
            // entries.
            if (target.saveEntries(entries))
                fragment.dismissAllowingStateLoss();
        }
    }

    @VisibleForTesting
    public static class SaveRequestOp extends FolderAndEntriesSafOp {
        private String _mimeType;
        private String _ext;
        private String _name;
        private final UriHolder _intentUri = new UriHolder();

        public final transient DirectoryChooserFragment fragment;

        public SaveRequestOp(Uri folderUri, Uri intentUri, @Nullable FileEntry fileEntry, String mimeType, String ext, String name, DirectoryChooserFragment fragment) {
            super();

            folder.uri = folderUri;
            // The target file URI is kept apart from the folder used for the SAF request.
            this._intentUri.uri = intentUri;

            // keep the selected file in case we need it after the SAF operation is finished
            if (fileEntry != null)
                this.entries = new FileEntry[]{fileEntry};

            this._mimeType = mimeType;
            this._ext = ext;
            this._name = name;
            this.fragment = fragment;
        }

        @Override
        public void execute(PendingOpActivity act) {
            DirectoryChooserFragment fr = fragment;
            if (fr == null)
                return;

            // The file entry is present only when the constructor was given one; saveFile from the
            // confirm button passes null.
            FileEntry fileEntry = entries != null ? entries[0] : null;

            SaveTarget target = fr.getSaveTarget();
            if (target.saveTo(folder.uri, _intentUri.uri, fileEntry, _mimeType, _ext, _name))
                fragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Context menu for entries in the chooser: the listing prepares the menu first, then most of
     * its items are hidden.
     */
    public class ChooserMenuListener extends MenuDelegate {
        @Override
        public void onCreateMenu(Menu menu, FileEntry entry) {
            if (listener != null)
                listener.onPrepareMenu(menu, entry);

            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                int id = menuItem.getItemId();
                // Items kept as the listing set them: bookmark add and delete, show-in-folder,
                // edit and delete on offline-available entries, create-shortcut on entries that
                // cannot be browsed, revert on busy pending uploads, and retry on pending uploads
                // with a status.
                boolean leaveUnchanged =
                    (id == R.id.add_bookmark) ||
                    (id == R.id.delete_bookmark) ||
                    (id == R.id.show_in_folder) ||
                    (((id == R.id.edit) || (id == R.id.delete)) && entry.isOfflineAvailable()) ||
                    ((id == R.id.create_shortcut) &&
                       !BaseEntry.canBrowse(entry, null)) ||
                    ((id == R.id.revert) &&
                        entry instanceof PendingUploadEntry &&
                        !((PendingUploadEntry) entry).isIdle()) ||
                    ((id == R.id.retry) &&
                        entry instanceof PendingUploadEntry &&
                        ((PendingUploadEntry) entry).hasStatus());
                if (!leaveUnchanged) {
                    // Versions shows only for restorable entries, properties is left alone, and
                    // save_copy shows only for containers. All else, manage_in_fc included, is
                    // hidden here.
                    if (id == R.id.versions) {
                        menuItem.setVisible(VersionsFragment.isRestorable(entry));
                    } else if (id != R.id.properties) {
                        if ((id == R.id.save_copy) &&
                                entry.isContainer()) {
                            menuItem.setVisible(true);
                        } else {
                            // Hides the default options
                            menuItem.setVisible(false);
                        }
                    }
                }
            }

            // Add customized 'Manage in FC' menu
            final MenuItem item = menu.findItem(R.id.manage_in_fc);
            // manage_in_fc is decided last, overriding the hiding above: it needs a local offer,
            // and for DorleRia entries also the OfficeSuiteDriveEnableFC tag.
            if (item == null)
                return;

            boolean visible;
            if (UriOps.isDorleRia(entry.getUri())) {
                visible = MonetizationUtils.isLocalOfferAvailable() && TagManager.getBooleanOrDefault("OfficeSuiteDriveEnableFC", false);
            } else {
                visible = MonetizationUtils.isLocalOfferAvailable();
            }

            item.setVisible(visible);
        }

        @Override
        public boolean onMenuItemSelected(MenuItem menuItem, final FileEntry fileEntry) {
            // The current listing's handler runs first; only items it does not process reach the
            // cases below.
            boolean processed = false;
            if (listener != null) {
                processed = listener.onOptionsItemSelected2(menuItem, fileEntry);
            }

            if (processed) {
                return true;
            }

            int id = menuItem.getItemId();
            if (id == R.id.manage_in_fc) {
                // The entry opens in the file manager unless it is DorleRia, a file manager is
                // installed, and supportsDorleRia says no. Then an update prompt is shown.
                if ((UriOps.isDorleRia(fileEntry.getUri())) == false ||
                        (ActivityUtils.findInstalledPackage(KnownAppPackages.getFileManagerPackages(), -1) == null) ||
                        DirectoryChooserFragment.supportsDorleRia()) {
                    // Offline-available entries are opened themselves; others open their parent
                    // folder, with the entry's URI passed as the second argument.
                    Uri selectedUri = fileEntry.isOfflineAvailable() ? fileEntry.getUri() : fileEntry.getParentUri();
                    final Uri uri = fileEntry.getUri();
                    Activity lifeActivity = getLifecycleActivity();
                    if (lifeActivity != null && !lifeActivity.isFinishing()) {
                        FileSaver.openInFileManager(selectedUri, uri, lifeActivity, 3);
                    }
                } else {
                    // Offer an update of the file manager application
                    FileSaver.showUpdateDialog(getLifecycleActivity(), R.string.update_fc_title, R.string.update_fc_prompt_text_ms_cloud_v2, R.string.button_update, -1);
                }
                return true;
            } else if (id == R.id.save_copy) {
                // save_copy starts a FileSaver in PickFolder mode at the signed-in user's cloud
                // root, with the save-as title.
                Intent intent = new Intent(getLifecycleActivity(), FileSaver.class);
                intent.putExtra("onlyLocalFiles", false);
                Uri uri = CloudUris.buildRootUri(BaseApplication.getLoginService().getUserName());
                intent.putExtra("path", uri);
                intent.putExtra("mode", ChooserMode.PickFolder);
                intent.putExtra("title", BaseApplication.get().getString(R.string.save_as_menu));
                // The entry is kept for the request-1000 result, which copies it into the chosen
                // folder.
                pendingEntry = fileEntry;
                PermissionUtils.startFragmentActivitySafe(DirectoryChooserFragment.this, intent, 1000);
            }

            // save_copy and unknown ids report false even after starting the picker.
            return false;
        }
    }

    /**
     * Host of the chooser, found through getSaveTarget. Every caller here dismisses the chooser
     * when a boolean method returns true; setSaveEnabled(false) is used when a locked vault is
     * tapped.
     */
    public interface SaveTarget {
        void setSaveEnabled(boolean set);

        boolean onFolderSelected(Uri folder);

        void cancelPick();

        boolean saveTo(Uri folder, Uri localUri, @Nullable FileEntry uriTag, String mimeType, String ext, String fileName);

        boolean saveEntries(FileEntry[] entries);
    }
}
