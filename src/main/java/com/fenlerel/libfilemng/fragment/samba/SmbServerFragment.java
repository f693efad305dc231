/*
 * Lists SMB servers on the local network in a list-only directory view, backed by an
 * SmbNetworkLoader from createLoader. The scan menu item reads the local addresses and starts one
 * AuthProbe per address on a background thread. The scanning flag follows the loader's loading
 * flag, which is re-read in showContent and showError, and it drives updateScanMenu to swap the
 * scan and stop items and rotate the stop icon. Opening a server that is neither added nor guest
 * first asks for credentials, keeps its uri in currentUri and reopens it with the user info once
 * they are entered.
 */
package com.fenlerel.libfilemng.fragment.samba;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.NetworkServer;
import com.fenlerel.libfilemng.entry.SmbServerListEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.fragment.dialog.SmbServerDialog;
import com.fenlerel.networking.SmbImpl;

import app.core2.BaseApplication;
import app.ui.compat.dialog.CredentialsDialog;
import app.backup.DirActionModeController;
import app.backup.FileManagerUtils;
import e.k.navigation.open.FileFilterHost;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.LoadResult;
import app.dialogs.prompt.LoginDialog;
import e.k.p0.p3.smb.SmbNetworkLoader;
import e.k.p0.p3.smb.SmbTaskRunner;
import com.fenlerel.office.util.DialogUtils;
import app.accounts.files.FileEntry;
import net.ixrino.NetworkUtils;
import e.k.m0.smb.SmbFileWrapper;
import app.tasks.BgThread;

import java.util.ArrayList;
import java.util.List;

public class SmbServerFragment extends DirFragment implements CredentialsDialog.Listener {

    /**
     * True while the menu should show a running scan; set on scan start and reset from the
     * loader's loading flag in showContent and showError.
     */
    public boolean scanning;
    /**
     * Rotates the stop icon; replaced or ended in updateScanMenu, ended in onStop and restarted in
     * onResume while the reference remains.
     */
    public ObjectAnimator scanAnimator;
    /**
     * Uri of the server waiting for a login; set in openEntryDefault and joined with the entered
     * credentials in onCredentialsEntered.
     */
    public Uri currentUri = Uri.EMPTY;

    /**
     * A single location, the local network label pointing at FileEntry.smbUri; getLocations
     * returns this list.
     */
    public static List<LocationInfo> getDefaultLocations() {
        List<LocationInfo> list = new ArrayList<>(1);
        list.add(new LocationInfo(
            BaseApplication.get().getString(R.string.local_network),
            FileEntry.smbUri));
        return list;
    }

    @Override
    public DirLoader getDirLoader() {
        // The cast holds because createLoader always builds an SmbNetworkLoader; any other loader
        // would throw ClassCastException here.
        return (SmbNetworkLoader) super.getDirLoader();
    }

    @Override
    public boolean isRootLevel() {
        return false;
    }

    @Override
    public void createFolder(String name) throws Exception {
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_lan_add:
                // A null server opens the dialog for entering a new server.
                SmbServerDialog.newInstance(null).showFromFragment(this);
                break;
            case R.id.menu_lan_scan:
                SmbNetworkLoader loader = (SmbNetworkLoader) dirLoader;
                // The scan starts only when Debug.check passes for a loader that is not already
                // loading.
                if (Debug.check(!loader.loading)) {
                    // The address list, noNetwork and loading are all changed while holding the
                    // loader's lock. Anything else that locks the loader sees them change
                    // together.
                    synchronized (loader) {
                        // With no local addresses (an array of length 0) noNetwork is true, so
                        // startLoading still runs but no probes are started.
                        loader.noNetwork = (loader.hosts = SmbImpl.getLocalAddresses()).length == 0;
                        loader.startLoading();
                        if (!loader.noNetwork) {
                            ArrayList<SmbNetworkLoader.AuthProbe> scanners = new ArrayList<>();
                            // Loading is checked again under the lock, so only one caller clears
                            // the server list and starts probes.
                            if (!loader.loading) {
                                loader.loading = true;
                                // The server list is static, so it is cleared here to drop servers
                                // found by an earlier scan.
                                SmbNetworkLoader.servers.clear();
                                // one scanner per local address, run on a background thread
                                for (String address : loader.hosts) {
                                    scanners.add(loader.new AuthProbe(address));
                                }
                                // SmbTaskRunner drives all probes on a BgThread, keeping network
                                // work off the UI thread.
                                new BgThread(new SmbTaskRunner(loader, scanners)).start();
                            }
                        }
                    }
                    // Set even when noNetwork is true; the next showContent or showError brings it
                    // back in line with loader.loading.
                    scanning = true;
                    refreshOptionsMenu(true);
                }
                break;
            case R.id.menu_lan_scan_stop:
                SmbNetworkLoader loader2 = (SmbNetworkLoader) dirLoader;
                if (Debug.check(loader2.loading)) {
                    // Loading is cleared before the reload, so the following showContent finds it
                    // false, resets scanning and shows the scan item again.
                    loader2.stopLoading();
                    loader2.loading = false;
                    BaseApplication.mainHandler.post(() -> loader2.refreshContent());
                    loader2.forceLoad();
                    loader2.startLoading();
                }
                break;
            default:
                // Only the add, scan and stop items are handled here; true is returned for those
                // three.
                return super.onMenuItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Scan is visible only while not scanning and stop only while scanning; the labelled block
     * exits early if the stop item is missing or its icon is not a RotateDrawable.
     */
    public void updateScanMenu(Menu menu) {
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_lan_scan, !scanning);

        boolean animate = scanning;

        animateScanButton:
        {
            MenuItem menuItem = menu.findItem(R.id.menu_lan_scan_stop);
            if (menuItem == null)
                break animateScanButton;

            menuItem.setVisible(animate);

            Drawable d = menuItem.getIcon();
            if (!(d instanceof RotateDrawable))
                break animateScanButton;

            if (animate) {
                ObjectAnimator animator = scanAnimator;
                // The old animator is ended first so two animators never drive the same drawable.
                if (animator != null)
                    animator.end();
                scanAnimator = animator =
                        ObjectAnimator.ofInt(d, "level", 0, 10000);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                // One turn every 2000 ms, repeating until ended.
                animator.setDuration(2000);
                animator.start();
            } else {
                ObjectAnimator animator = scanAnimator;
                if (animator != null) {
                    animator.end();
                    // Dropping the reference keeps onResume from restarting a finished scan
                    // animation.
                    scanAnimator = null;
                }
            }
        }
    }

    @Override
    public List<LocationInfo> getLocations() {
        return getDefaultLocations();
    }

    /**
     * With a host attached, the activity's options menu is invalidated through a cast to
     * DirActionModeController; otherwise a parent DirectoryChooserFragment, if any, is asked to
     * refresh.
     */
    public final void refreshOptionsMenu(boolean askForNewMenu) {
        FileFilterHost activity = viewModeListener;
        if (activity != null) {
            ((DirActionModeController) activity).activity.supportInvalidateOptionsMenu();
        } else {
            Fragment parent = getParentFragment();
            if (parent instanceof DirectoryChooserFragment)
                ((DirectoryChooserFragment) (parent)).refreshMenu();
        }
    }

    @Override
    public boolean isNameAvailable(final @Nullable Uri folderUri,
                                   final String name,
                                   @Nullable boolean[] abortedHolder) {
        boolean toRet = false;
        try {
            // The name is checked against the fragment's current uri; the name counts as free only
            // when no such SMB file exists, and any exception gives false.
            String serverPath = getUri2().toString();
            SmbFileWrapper file = new SmbFileWrapper(serverPath, name);
            toRet = !file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toRet;
    }

    @Override
    public void inflateMenu(Menu menu) {
        // Creation, sort, filter and editing items are hidden. With a selection, copy and cut are
        // hidden; with none, paste is hidden and the add and scan items are shown.
        super.inflateMenu(menu);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_new_folder, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_sort, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_filter, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_overflow, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.properties, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.share, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.compress, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.rename, false);

        if (!selection.isEmpty()) {
            BasicDirFragment.setMenuItemVisible(menu, R.id.menu_copy, false);
            BasicDirFragment.setMenuItemVisible(menu, R.id.menu_cut, false);
        } else {
            BasicDirFragment.setMenuItemVisible(menu, R.id.menu_paste, false);
            BasicDirFragment.setMenuItemVisible(menu, R.id.menu_lan_add, true);
            updateScanMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected2(MenuItem item, FileEntry fileEntry) {
        final int id = item.getItemId();
        // Edit and add both open SmbServerDialog filled with the selected entry's server; other
        // ids go to the base class.
        if (id != R.id.edit && id != R.id.add_server)
            return super.onOptionsItemSelected2(item, fileEntry);

        SmbServerListEntry sae = (SmbServerListEntry) fileEntry;
        SmbServerDialog.newInstance(sae.getServer()).showFromFragment(this);

        return true;
    }

    @Override
    public void showContent(@Nullable LoadResult content) {
        if (content != null) {
            // Before the base shows the result, the open uri is set to the first visible uri and
            // both open flags are cleared.
            content.state.openUri = getFirstVisibleUri();
            content.state.openFlagA = false;
            content.state.openFlagB = false;
        }
        super.showContent(content);
        if (content == null)
            return;

        // The menu is refreshed only when the loader's loading state differs from scanning.
        boolean live = ((SmbNetworkLoader) dirLoader).loading;
        if (live != scanning) {
            scanning = live;
            refreshOptionsMenu(live);
        }
    }

    /** A failed load (no network) ends the scan too: the menu offers Scan network again. */
    @Override
    public void showError(@NonNull LoadResult result) {
        super.showError(result);
        scanning = ((SmbNetworkLoader) dirLoader).loading;
        refreshOptionsMenu(scanning);
    }

    @Override
    public void onCredentialsEntered(String username, String pass, String[] extraData) {
        // Username and password are put into the stored server uri, and that uri is opened.
        Uri smbUri = FileManagerUtils.withUserInfo(username, pass, currentUri);
        openEntry(smbUri, null, null);
    }

    @Override
    public void attach(FileFilterHost host) {
        // refreshOptionsMenu reads this host to reach the activity's menu.
        viewModeListener = host;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A true SHOW_ADD_DIALOG argument opens the add-server dialog as soon as the fragment
        // attaches.
        if (getArgumentsOrEmpty().getBoolean("SHOW_ADD_DIALOG", false))
            SmbServerDialog.newInstance(null).showFromFragment(this);
    }

    @Override
    public void onCreate(Bundle state) {
        // Set before super.onCreate so the base sees the forced list mode during creation.
        forcedViewMode = DirViewMode.List;
        super.onCreate(state);

        // Only a fresh creation clears the static server list; a restore from saved state keeps
        // it.
        if (state == null) {
            SmbNetworkLoader.servers.clear();
        }
    }

    @Override
    public void onResume() {
        ObjectAnimator anim = scanAnimator;
        // onStop ends the animator but keeps the reference, so a scan still running is animated
        // again here.
        if ((anim != null) && !anim.isStarted())
            anim.start();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // SMB connect timeout in milliseconds
        System.setProperty("jcifs.smb.client.connTimeout", String.valueOf(5_000));
    }

    @Override
    public void onStop() {
        ObjectAnimator anim = scanAnimator;
        if (anim != null)
            anim.end();
        super.onStop();
    }

    @Override
    public void openEntryDefault(FileEntry fe) {
        SmbServerListEntry entry = (SmbServerListEntry) fe;
        NetworkServer server = entry.getServer();
        // Added servers and guest servers open directly; others go through the login dialog first.
        if (entry.isAdded() || server.guest) {
            super.openEntryDefault(fe);
        } else {
            currentUri = fe.getUri();
            // This fragment is the dialog's listener, so onCredentialsEntered or onCancelled
            // follows.
            DialogUtils.showDialog(new LoginDialog("", this, getLifecycleActivity()));
        }
    }

    @Override
    public DirLoader createLoader() {
        return new SmbNetworkLoader();
    }

    @Override
    public void applySingleEntryMenu(FileEntry selection, Menu menu) {
        super.applySingleEntryMenu(selection, menu);

        BasicDirFragment.setMenuItemVisible(menu, R.id.copy, false);

        SmbServerListEntry entry = (SmbServerListEntry) selection;

        // Edit is offered for servers already added, add_server for discovered ones not yet added.
        BasicDirFragment.setMenuItemVisible(menu, R.id.edit, entry.isAdded());
        BasicDirFragment.setMenuItemVisible(menu, R.id.add_server, !entry.isAdded());
        BasicDirFragment.setMenuItemVisible(menu, R.id.compress, false);
    }

    @Override
    public void applyMultiSelectMenu(Menu menu) {
        super.applyMultiSelectMenu(menu);
        // Edit and add act on one server, so they are hidden for multiple selection.
        BasicDirFragment.setMenuItemVisible(menu, R.id.edit, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.compress, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.add_server, false);
        BasicDirFragment.setMenuItemVisible(menu, R.id.move, false);
    }

    @Override
    public boolean supportsSorting() {
        return false;
    }

    @Override
    public void deleteEntries(FileEntry[] entries) {
        // Each entry is only invalidated, then the list is reloaded and reloadRunnable is posted
        // to the UI thread.
        for (FileEntry e : entries){
            e.invalidate();
        }
        reloadContent();
        NetworkUtils.runOnUiThread(reloadRunnable);
    }

    /** A cancelled login prompt leaves the server list as it is. */
    @Override
    public void onCancelled() {
    }

    @Override
    public int getEmptyStringRes() {
        return R.string.local_network_empty_message;
    }
}
