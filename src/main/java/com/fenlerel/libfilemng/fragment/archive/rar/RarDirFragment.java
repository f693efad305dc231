/*
 * Shows a RAR archive as a read-only folder: a RarLoader lists the entries for the fragment's Uri,
 * and the menus hide the editing actions and show extract. buildLocationList turns the current Uri
 * into the breadcrumb path, running from the archive's own location down through each folder
 * inside it. When loading fails with RarDummyThrowable, showError hands the archive off to be
 * converted and opened. shouldAutoConvert and a fragment argument, both reset through
 * refreshContent, decide whether that hand-off happens again.
 */
package com.fenlerel.libfilemng.fragment.archive.rar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.archive.rar.RarProvider;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.office.FileSaver;
import com.fenlerel.office.exceptions.RarDummyThrowable;

import app.cache3.FileCache;
import app.accounts.files.FileEntry;
import app.backup.FileBrowserActivity;
import app.backup.FileOpener;
import app.backup.OpenRequest;
import app.backup.UriOps;
import app.archive.rar.RarArchive;
import app.archive.rar.RarLoader;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.LoadResult;
import app.prinevan.FileHelpers;
import app.files.Locations;

import java.util.ArrayList;
import java.util.List;

public class RarDirFragment extends DirFragment {
    public final String tag = RarDirFragment.class.getName();
    /**
     * showError sets this to true after each hand-off, and a hard refresh sets it to false. While
     * it is false, showError hands off again even after the argument flag has been cleared.
     */
    public boolean shouldAutoConvert = true;

    @Override
    public boolean isDragEnabled() {
        return false;
    }

    /**
     * Throws instead of doing nothing, unlike the ZIP fragment, so callers must keep folder
     * creation out of reach; inflateMenu hides the menu entry for it.
     */
    @Override
    public void createFolder(String name) throws Exception {
        throw new UnsupportedOperationException(
                tag + " doesn't support creating new folders; please implement this method properly if you plan to support it, otherwise don't use it!");
    }

    @Override
    public boolean hasContainer() {
        return container.hasPermission();
    }

    @Override
    public String getTypeName(String fileType, String mimeType) {
        return "Rar archive";
    }

    @Override
    public List<LocationInfo> getLocations() {
        return buildLocationList(getUri());
    }

    /**
     * The Uri must have a scheme, because scheme.equals is called on it directly. Both branches
     * replace the last entry returned by UriOps.getLocationInfo2, so that list must not be empty,
     * or ll.get(-1) throws.
     */
    public static List<LocationInfo> buildLocationList(Uri uri) {
        String scheme = uri.getScheme();

        ArrayList<LocationInfo> ll = new ArrayList<>();

        if (scheme.equals("rar") || (scheme.equals("content") && RarProvider.AUTHORITY.equals(uri.getAuthority()))) {
            final Uri currUri = FileHelpers.normalizeRarUri(uri);

            // locations up to the archive itself, then one per path segment inside it
            final RarArchive savedArchive = RarArchive.findArchive(currUri);
            // When no archive is registered for the Uri, the current Uri is used instead. Both
            // segment counts are then equal, so the loop below adds nothing.
            final Uri archiveUri = (savedArchive != null)
                    ? savedArchive.archiveUri
                    : currUri;
            final List<LocationInfo> archiveLoc = UriOps.getLocationInfo2(archiveUri);
            ll.addAll(archiveLoc);

            final List<String> archiveSegments = archiveUri.getPathSegments();
            final List<String> uriSegments = currUri.getPathSegments();

            // point the last location at the archive
            LocationInfo last = ll.get(ll.size() - 1);
            ll.remove(ll.size() - 1);
            ll.add(new LocationInfo(last.name, archiveUri));

            Uri locUri = archiveUri;
            // Starts after the archive's own segments. For an archive Uri with 3 segments and a
            // current Uri with 5, segments 3 and 4 each add one entry, and each entry's Uri
            // extends the one before it and is converted back to a rar Uri.
            for (int i = archiveSegments.size(); i < uriSegments.size(); ++i) {
                String segm = uriSegments.get(i);
                locUri = locUri.buildUpon().appendPath(segm).build();
                LocationInfo li = new LocationInfo(segm, FileHelpers.toRarUri(locUri));
                ll.add(li);
            }
        } else {
            ll.addAll(UriOps.getLocationInfo2(uri));
            // point the last location at the given uri
            LocationInfo last = ll.get(ll.size() - 1);
            ll.remove(ll.size() - 1);
            ll.add(new LocationInfo(last.name, uri));
        }

        return ll;
    }

    /**
     * Hides every action that would change the archive's contents, after the base menu is built so
     * these settings take effect.
     */
    @Override
    public void inflateMenu(Menu menu) {
        super.inflateMenu(menu);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_create_new_file, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_new_folder, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_paste, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_cut, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_delete, false);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return super.onMenuItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected2(MenuItem item, FileEntry currentDir) {
        return super.onOptionsItemSelected2(item, currentDir);
    }

    @Override
    public void showError(@NonNull final LoadResult result) {
        // Set when a content Uri has no local file behind it. In that case no saver is started and
        // the base error view is shown.
        boolean isRemote = false;
        // Goes on only inside a FileBrowserActivity, for RarDummyThrowable, with a loaded folder
        // entry, and not when the screen came from auto conversion. While shouldAutoConvert is
        // true, the argument flag (default true) lets the first error through, and once it is
        // cleared below, later errors go to the base view.
        if (container instanceof FileBrowserActivity &&
                result.error instanceof RarDummyThrowable &&
                (!shouldAutoConvert || getArgumentsOrEmpty().getBoolean("shouldShowAutoConvertDialog", true)) &&
                !getArgumentsOrEmpty().getBoolean("fromAutoConvert", false) &&
                Debug.check(result.folder != null)) {
            // Cleared before the hand-off, so the next error is not handed off again unless a hard
            // refresh first sets shouldAutoConvert to false.
            getArgumentsOrEmpty().putBoolean("shouldShowAutoConvertDialog", false);
            shouldAutoConvert = true;
            getFragmentManager();
            Uri folderUri = UriOps.resolveContentUriOrSelf(getUri(), false);
            final Uri parentUri;

            // For a content Uri backed by a local file, both the folder and its parent come from
            // that file. Otherwise the Downloads location is used as the parent.
            if ("content".equals(folderUri.getScheme())) {
                Uri data = UriOps.getFileUriForContent(folderUri);
                // For things other than local. Show what we have.
                if (data == null) {
                    parentUri = Locations.getDownloadsUri();
                    isRemote = true;
                } else {
                    parentUri = UriOps.getParentDirUri(data);
                    folderUri = data;
                }
            } else {
                parentUri = UriOps.getParentDirUri(folderUri);
            }
            final Uri uri = folderUri;
            final OpenRequest openReq = new OpenRequest(uri, result.folder, null, null, getLifecycleActivity());
            openReq.fileUri = uri;
            openReq.entry = result.folder;
            openReq.extras = new Bundle();
            openReq.activity = getLifecycleActivity();

            openReq.extension = result.folder.getTag2();
            openReq.setUri(UriOps.getOpenableUri(uri, result.folder));
            openReq.mimeType = result.folder.getMimeType();
            if (!isRemote) {
                FileSaver.start(parentUri, uri, openReq.activity, Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } else {
                super.showError(result);
            }
            // Runs on both the local and the remote path, with isRemote passed along.
            FileOpener.openConverted(openReq, isRemote);
        } else {
            super.showError(result);
        }
    }

    @Override
    public void refreshContent(boolean hardRefresh) {
        // A hard refresh lets showError hand off again by clearing shouldAutoConvert.
        if (hardRefresh) {
            shouldAutoConvert = false;
        }
        super.refreshContent(hardRefresh);
    }

    /**
     * An archive nested inside this archive is not opened; a toast is shown instead.
     */
    @Override
    public void openEntryDefault(FileEntry entry) {
        if (BaseEntry.isArchiveEntry(entry)) {
            Toast.makeText(getContext(), R.string.nested_archive_toast, Toast.LENGTH_LONG).show();
        } else {
            super.openEntryDefault(entry);
        }
    }

    @Override
    public void openEntryInApp(FileEntry fe, Bundle extras) {
        final Uri uri = fe.getUri();

        final String rarCacheFolder = Uri.fromFile(FileCache.getCacheFile("rar_cache")).toString();
        final boolean isRarCache = uri.getPath().startsWith(rarCacheFolder, 1);

        // entries from the rar cache are not recorded
        if (!isRarCache) {
            openEntryInfo(uri.toString(), fe.getName(), fe.getTag2(), fe.getLastUsedTime(), fe.isSynced(), fe.getMimeType());
        }
        // add order by
        Bundle bundle = new Bundle();
        // Passes the current sort field and direction on, so the opened view lists entries in the
        // same order.
        bundle.putSerializable("EXTRA_SORT_BY", sortOrder);
        bundle.putBoolean("EXTRA_SORT_REVERSE", sortReverse);
        container.openUri(null, fe, null, bundle);
    }

    @Override
    public DirLoader createLoader() {
        return new RarLoader(getUri());
    }

    @Override
    public boolean supportsSorting() {
        return true;
    }

    /** Search filters the archive's rows shown, as in a ZIP (ZipDirFragment). */
    @Override
    public boolean shouldUseDeepSearch() {
        return false;
    }

    /**
     * Compress is hidden and extract is shown, for single selections here and for multiple
     * selections below.
     */
    @Override
    public void applySingleEntryMenu(FileEntry dirEntry, Menu menu) {
        super.applySingleEntryMenu(dirEntry, menu);
        BasicDirFragment.setMenuItemVisible(menu, R.id.compress, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.unzip, true);
    }

    @Override
    public void applyMultiSelectMenu(Menu menu) {
        super.applyMultiSelectMenu(menu);
        BasicDirFragment.setMenuItemVisible(menu, R.id.compress, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.unzip, true);
    }
}
