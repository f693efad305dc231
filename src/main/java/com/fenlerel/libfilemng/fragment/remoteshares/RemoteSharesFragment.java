/*
 * Shows remote shares as a list view with a single location, with most file actions hidden. Add,
 * single-entry edit and delete requests all go to launchRemoteFileAccess, which starts an external
 * remote-file-access activity. If that activity cannot be started, it opens the system settings
 * screen instead. The view mode is forced to list before the base setup runs, and entries are
 * loaded by a LocalRootLoader. The breadcrumb bar gets its one entry from remoteSharesLocations.
 */
package com.fenlerel.libfilemng.fragment.remoteshares;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.core2.BaseApplication;
import app.accounts.files.FileEntry;
import app.ribbon.viewoptions.DirLoader;
import e.k.p0.p3.root.LocalRootLoader;

import java.util.Collections;
import java.util.List;

public class RemoteSharesFragment extends DirFragment {

    @Override
    public String getFolderTitle(String path, String authority) {
        return "Remote shares";
    }

    @Override
    public List<LocationInfo> getLocations() {
        // Uses the same static builder that other code can call without a fragment, so both get
        // the same single breadcrumb.
        List<LocationInfo> locations = remoteSharesLocations();
        return locations;
    }

    @Override
    public void applyMultiSelectMenu(Menu menu) {
        super.applyMultiSelectMenu(menu);
        // Multi-select keeps the base menu but removes edit, compress and move.
        BasicDirFragment.setMenuItemVisible(menu, R.id.edit, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.compress, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.move, false);
    }

    @Override
    public void applySingleEntryMenu(FileEntry entry, Menu menu) {
        super.applySingleEntryMenu(entry, menu);
        // Hides every item first, including any the base method added, and then turns three back
        // on. The loop must run before the three calls, or it would hide them again.
        for (int i = 0; i < menu.size(); ++i)
            BasicDirFragment.setMenuItemVisible(menu, menu.getItem(i).getItemId(), false);

        BasicDirFragment.setMenuItemVisible(menu, R.id.edit, true);
        BasicDirFragment.setMenuItemVisible(menu, R.id.add_bookmark, true);
        BasicDirFragment.setMenuItemVisible(menu, R.id.properties, true);
    }

    @Override
    public void inflateMenu(Menu menu) {
        super.inflateMenu(menu);

        // Creation and clipboard actions are hidden. The add item is shown and is handled in
        // onMenuItemSelected.
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_new_folder, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_copy, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_cut, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_paste, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_add, true);
    }

    @Override
    public void createFolder(String name) throws Exception {
        // Nothing to do here.
    }

    @Override
    public int getEmptyStringRes() {
        return R.string.no_remote_shares;
    }

    @Override
    public void onCreate(Bundle add) {
        // Set before super.onCreate so the forced list mode is already in place when the base
        // setup runs.
        forcedViewMode = DirViewMode.List;
        super.onCreate(add);
    }

    public static List<LocationInfo> remoteSharesLocations() {
        // The title is read through the application singleton, so a static caller needs no
        // fragment or activity.
        final String name = BaseApplication.get().getString(R.string.remote_shares);
        final Uri uri = FileEntry.rsharesUri;
        LocationInfo li = new LocationInfo(name, uri);
        // Returns an immutable one-element list, so callers cannot add locations to it.
        return Collections.singletonList(li);
    }

    @Override
    public DirLoader createLoader() {
        return new LocalRootLoader();
    }

    @Override
    public boolean onOptionsItemSelected2(MenuItem item, FileEntry fileEntry) {
        int id = item.getItemId();
        // The edit item is one of the three single-entry items left visible. It opens the external
        // app, and every other item is handled by the base class.
        if (id == R.id.edit) {
            launchRemoteFileAccess(getLifecycleActivity());
            return true;
        }
        return super.onOptionsItemSelected2(item, fileEntry);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar add item does the same as single-entry edit and consumes the event.
        if (id == R.id.menu_add) {
            launchRemoteFileAccess(getLifecycleActivity());
            return true;
        }
        return super.onMenuItemSelected(item);
    }

    public static void launchRemoteFileAccess(Activity activity) {
        // The explicit component targets one package's entry activity. If it is not installed,
        // startActivity throws ActivityNotFoundException, and catching Throwable also covers other
        // launch failures.
        ComponentName cn = new ComponentName("com.sonymobile.remotefileaccess","com.sonymobile.remotefileaccess.ui.activity.RemoteFileAccessEntry");
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            activity.startActivity(intent);
        } catch (Throwable th) {
            // Fall back to the system settings when the remote access app is missing
            Intent i = new Intent(Settings.ACTION_SETTINGS);
            CommonUtils.startActivitySafely(activity, i);
        }
    }

    @Override
    public void deleteEntries(FileEntry[] files) {
        // Nothing is deleted here. The external app is opened, the content is reloaded at once,
        // and a second reload is queued on the main handler so it runs after the current
        // main-thread message.
        launchRemoteFileAccess(getLifecycleActivity());
        reloadContent();
        BaseApplication.mainHandler.post(reloadRunnable);
    }
}
