/*
 * Shows a ZIP archive as a read-only folder backed by a ZipLoader, with menus that hide the
 * editing actions and show extract. Opening an entry takes two steps: openEntryInApp stores the
 * entry in _fileToOpen and asks for a password if the entry is encrypted, then onPasswordEntered
 * builds the entry Uri, opens it and clears the field. When entry names cannot be decoded,
 * showError opens a text encoding dialog once. On dismissal, onDismiss either leaves the screen or
 * reloads with the chosen encoding in the Uri.
 */
package com.fenlerel.libfilemng.fragment.archive.zip;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.archive.zip.ZipProvider;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.ZipFileEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.dialog.PasswordDialogFragment;
import com.fenlerel.office.filesList.NeedZipEncodingException;
import com.fenlerel.office.ui.textenc.TextEncodingPreview;

import app.about.PendingCheckable;
import com.fenlerel.office.util.DialogUtils;
import app.accounts.files.FileEntry;
import app.errors.ErrorUtils;
import app.core.common.ui.textenc.TextEncodingDialog;
import app.backup.UriOps;
import app.archive.zip.ZipLoader;
import app.archive.zip.ZipFile;
import app.archive.zip.ZipNameReader;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.LoadResult;
import app.files.Locations;
import app.uri.ZipUris;

import java.util.ArrayList;
import java.util.List;


import org.apache.commons.compress.archivers.zip.ZipMethod;

public class ZipDirFragment extends DirFragment implements PasswordDialogFragment.PasswordListener, DialogInterface.OnDismissListener {

    public static final String tag = ZipDirFragment.class.getName();
    /**
     * Holds the entry between openEntryInApp and onPasswordEntered, which may be called later by
     * the password dialog.
     */
    public ZipFileEntry _fileToOpen = null;
    /**
     * Nothing in this class resets it, so the encoding dialog appears at most once per fragment
     * instance.
     */
    public boolean encodingDialogShown;

    @Override
    public boolean isDragEnabled() {
        return false;
    }

    /**
     * Casts the shared loader, so it throws ClassCastException if dirLoader holds anything other
     * than the ZipLoader from createLoader.
     */
    @Override
    public DirLoader getDirLoader() {
        return (ZipLoader) dirLoader;
    }

    /**
     * Does nothing and throws nothing, so a call seems to succeed without creating a folder.
     */
    @Override
    public void createFolder(String name) throws Exception {
        // no support for the moment
    }

    @Override
    public boolean hasContainer() {
        return container.hasPermission();
    }

    @Override
    public String getTypeName(String fileType, String mimeType) {
        return "Zip archive";
    }

    @Override
    public List<LocationInfo> getLocations() {
        return buildLocationList(getUri());
    }

    /**
     * The Uri must have a scheme. For ZIP Uris, a file name in path segment 2 gives the parent's
     * path plus one entry for that name. Without such a name, segment 0 is parsed as a Uri and its
     * last step is pointed at the given Uri.
     */
    public static List<LocationInfo> buildLocationList(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme.equals("zip") || (scheme.equals("content") && ZipProvider.AUTHORITY.equals(uri.getAuthority()))) {
            String currSegment = Locations.getPathSegment(uri, 2);
            String zipFile = Locations.getFileName(currSegment);
            if (!TextUtils.isEmpty(zipFile)) {
                List<LocationInfo> ll = UriOps.getLocationInfo2(ZipUris.getParentUri(uri));
                // A null list from UriOps becomes an empty one, so this branch always ends with
                // the zip file's entry.
                if (ll == null) {
                    ll = new ArrayList<>();
                }
                ll.add(new LocationInfo(zipFile, uri));
                return ll;
            } else {
                Uri uriNew = Uri.parse(
                        Locations.getPathSegment(uri, 0));
                List<LocationInfo> ll = UriOps.getLocationInfo2(uriNew);
                // Unlike the branch above, a null list is returned as null.
                if (ll != null) {
                    LocationInfo li = ll.get(ll.size() - 1);
                    ll.set(ll.size() - 1, new LocationInfo(li.name, uri));
                }
                return ll;
            }
        } else {
            return UriOps.getLocationInfo2(uri);
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return super.onMenuItemSelected(item);
    }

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
    public boolean onOptionsItemSelected2(MenuItem item, FileEntry currentDir) {
        return super.onOptionsItemSelected2(item, currentDir);
    }

    @Override
    public void showError(@NonNull LoadResult result) {
        // Only NeedZipEncodingException is handled here. A repeat of it after the first dialog is
        // dropped rather than passed to the base view.
        if (result.error instanceof NeedZipEncodingException) {
            if (!encodingDialogShown) {
                encodingDialogShown = true;
                TextEncodingDialog ted = new TextEncodingDialog(getLifecycleActivity(),
                        getString(R.string.zip_encoding));
                // The reader serves as both the dialog listener and the preview listener, and
                // onDismiss later reads its entryName.
                ZipNameReader reader = new ZipNameReader(getLifecycleActivity(), ((ZipLoader) dirLoader).zipUri);
                ted.listener = reader;
                if (ted.created) {
                    ((TextEncodingPreview) ted.findViewById(R.id.tep)).setListener(reader);
                }
                ted.setOnDismissListener(this);
                DialogUtils.show(ted);
            }
        } else {
            super.showError(result);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Ignores other dialogs, and returns early without an activity, since both outcomes below
        // need one.
        if (!(dialogInterface instanceof TextEncodingDialog)) return;

        if (Debug.reportCondition(getLifecycleActivity() == null)) {
            return;
        }

        TextEncodingDialog ted = (TextEncodingDialog) dialogInterface;
        String unzipped = ((ZipNameReader) ted.listener).entryName;
        // Detaches the dismiss listener and the reader from the dialog, so the dialog no longer
        // holds this fragment or the reader.
        ted.setOnDismissListener(null);
        ted.listener = null;
        if (ted.created) {
            ((TextEncodingPreview) ted.findViewById(R.id.tep)).setListener(null);
        }
        if (unzipped == null) {
            // nothing to reload with, leave this fragment
            getLifecycleActivity().onBackPressed();
        } else {
            // just reload
            ZipLoader loader = (ZipLoader) dirLoader;
            // The chosen encoding goes into the uri's encoding segment (1), not its path.
            Uri actual = ZipUris.fromString(ZipUris.getArchiveUri(loader.zipUri), unzipped);
            actual = loader.normalizeUri(actual);
            // Reloads only when the normalized Uri differs from the loader's current one, so
            // choosing the same encoding again causes no reload.
            if (!actual.equals(loader.zipUri)) {
                loader.zipUri = actual;
                loader.onContentChanged();
            }
        }
    }

    @Override
    public void openEntryDefault(FileEntry entry) {

        // Root entries take the base path, and RAR entries inside a ZIP are refused with a toast.
        // Every other entry opens through openEntryInApp with no extras.
        if (entry.isRoot()) {
            super.openEntryDefault(entry);
            return;
        }

        if (BaseEntry.isRarEntry(entry)) {
            Toast.makeText(getContext(), R.string.nested_archive_toast, Toast.LENGTH_LONG).show();
            return;
        }
        openEntryInApp(entry, null);
    }

    @Override
    public void openEntryInApp(FileEntry fe, Bundle extras) {
        // Entries that are not ZipFileEntry are reported and skipped, and _fileToOpen is left
        // unchanged.
        if (Debug.reportCondition(!(fe instanceof ZipFileEntry))) {
            return;
        }

        _fileToOpen = (ZipFileEntry) fe;
        // An entry stored with a compression method that cannot be read gets a toast naming that
        // method and is not opened.
        if (!ZipFile.canHandleEntryData(_fileToOpen.getEntry())) {
            Toast.makeText(getContext(),
                    getString(R.string.compress_method_unsupported_toast,
                            ZipMethod.getMethodByCode(ZipFile.getDataMethod(_fileToOpen.getEntry()))),
                    Toast.LENGTH_LONG).show();
        } else {
            // For an encrypted entry, the dialog calls onPasswordEntered with the typed password;
            // other entries go straight there with null.
            if (_fileToOpen.isEncrypted()) {
                new PasswordDialogFragment().showFromFragment(ZipDirFragment.this);
            } else {
                onPasswordEntered(null);
            }
        }
    }

    @Override
    public DirLoader createLoader() {
        return new ZipLoader(getUri());
    }

    @Override
    public boolean supportsSorting() {
        return true;
    }

    /** Search filters the archive's rows shown: its top screen's address is the archive's own file:, which deep search cannot walk. */
    @Override
    public boolean shouldUseDeepSearch() {
        return false;
    }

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

    /**
     * Follows one of three paths. A ZIP entry that is not pinned opens through openEntry, using an
     * entry Uri built with the password; a pinned entry opens its own Uri; any other entry is
     * opened by the container with the current sort order. Errors are shown to the user, and
     * _fileToOpen is null once the call returns.
     */
    @Override
    public void onPasswordEntered(String password) {
        if (_fileToOpen == null) {
            Log.e(tag, "_fileToOpen must not be null when onPassword is called");
        } else {
            try {
                if (!Debug.check(_fileToOpen != null)) {
                    return;
                }
                if (BaseEntry.isZipEntry(_fileToOpen) && !_fileToOpen.isPinned()) {

                    openEntry(_fileToOpen.buildEntryUri(password), _fileToOpen, null);

                } else if (_fileToOpen.isPinned()) {
                    //just open pinned files
                    if (getLifecycleActivity() instanceof PendingCheckable) {
                        // openEntryInfo runs only when the activity is PendingCheckable and has no
                        // pending uploads.
                        if (!((PendingCheckable) getLifecycleActivity()).hasPendingUploads()) {
                            openEntryInfo(_fileToOpen.getUri().toString(), _fileToOpen.getName(), _fileToOpen.getTag2(), _fileToOpen.getLastUsedTime(), _fileToOpen.isSynced(), _fileToOpen.getMimeType());
                        }
                    }
                    container.openUri(null, _fileToOpen, null, null);
                } else {
                    Uri uri = _fileToOpen.buildEntryUri(password);
                    if (getLifecycleActivity() instanceof PendingCheckable) {
                        if (!((PendingCheckable) getLifecycleActivity()).hasPendingUploads()) {
                            openEntryInfo(uri.toString(), _fileToOpen.getName(), _fileToOpen.getTag2(), _fileToOpen.getLastUsedTime(), _fileToOpen.isSynced(), _fileToOpen.getMimeType());
                        }
                    } else {
                        // Activities that are not PendingCheckable call openEntryInfo only for
                        // entries opened without a password, using the entry's own Uri, which also
                        // replaces the Uri opened below. A wrapped content Uri counts only when it
                        // maps to a remote files account, while any non-content Uri counts.
                        if (password == null) {
                            uri = _fileToOpen.getUri();
                            Uri expectedUri = ZipUris.unwrapZipUri(uri);
                            String scheme = expectedUri.getScheme();
                            Uri remoteUri = "content".equals(scheme) ? UriOps.getRemoteFilesAccountUri(expectedUri, true) : null;

                            if (!"content".equals(scheme) || remoteUri != null) {
                                openEntryInfo(uri.toString(), _fileToOpen.getName(), _fileToOpen.getTag2(), _fileToOpen.getLastUsedTime(), _fileToOpen.isSynced(), _fileToOpen.getMimeType());
                            }
                        }
                    }
                    // add order by
                    Bundle bundle = new Bundle();
                    // Passes the current sort field and direction on to the opened view.
                    bundle.putSerializable("EXTRA_SORT_BY", sortOrder);
                    bundle.putBoolean("EXTRA_SORT_REVERSE", sortReverse);
                    container.openUri(uri, _fileToOpen, null, bundle);
                }
            } catch (Exception e) {
                // Anything thrown while opening is shown to the user instead of escaping the
                // callback.
                ErrorUtils.showThrowable(getLifecycleActivity(), e, null);
            } finally {
                _fileToOpen = null;
            }
        }
    }
}
