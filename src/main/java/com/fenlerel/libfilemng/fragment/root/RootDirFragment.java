/*
 * Shows the top-level root location list, used for browsing and by directory choosers, and
 * configures it from a RootFragmentArgs stored in the arguments. onCreate repairs unusable
 * arguments, fixes the sort to none and loads rootArgs, then runs the base setup. On TV it also
 * registers a storage-change observer. A long press on an account entry asks for confirmation
 * before removal. Opening an entry may first require login; otherwise a RootConvertOp checks the
 * folder's SAF protection status and then asks the host to open the uri.
 */
package com.fenlerel.libfilemng.fragment.root;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.util.sdenv.SdEnvironmentPoll;

import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;
import app.accounts.files.FileEntry;
import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.backup.FileManagerUtils;
import app.backup.FileOps;
import app.backup.PendingOpActivity;
import e.k.navigation.open.FileBrowserHost;
import app.ribbon.viewoptions.DirLoader;
import e.k.p0.p3.rootlisteners.RootDeleteAccountListener;
import e.k.p0.p3.rootlisteners.RootDirLoader;
import e.k.p0.p3.rootlisteners.RootListChangedObserver;
import app.files.saf.SafFiles;
import app.login.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class RootDirFragment extends DirFragment {

    public RootFragmentArgs rootArgs;

    /**
     * Capacity 1 because exactly one location is added. Unlike the remote-shares builder, the
     * returned list can be changed.
     */
    public static List<LocationInfo> rootLocations() {
        final ArrayList<LocationInfo> locations = new ArrayList<>(1);
        final String name = BaseApplication.get().getString(R.string.root_fragment_title);
        LocationInfo li = new LocationInfo(name, FileEntry.rootUri);
        locations.add(li);
        return locations;
    }

    @Override
    public boolean isShowLinkArrows() {
        // Reads rootArgs, so it depends on onCreate having loaded it.
        return rootArgs.showLinkArrows;
    }

    @Override
    public boolean onEntryLongClick(@NonNull FileEntry fileEntry, View v) {

        Uri uri = fileEntry.getUri();

        // Only uris with the "account" scheme can be removed. For anything else the method returns
        // false, so the long press is not consumed.
        if (!uri.getScheme().equals("account")) {
            return false;
        }

        // The dorleria account is never offered for removal.
        if ("dorleria".equals(uri.getAuthority())){
            return false;
        }

        // The dialog is shown only while the activity is alive. Otherwise the method returns false
        // and the press is left unhandled.
        Activity activity = getLifecycleActivity();
        if (activity != null && !activity.isFinishing()) {

            // The message is formatted with the app name, and RootDeleteAccountListener receives
            // this fragment and the account uri for when the user confirms.
            DialogUtils.show(FileManagerUtils.createConfirmDialog(getLifecycleActivity(), R.string.delete_account_confirmation, getString(R.string.delete_account_message_format, getString(R.string.app_name)), new RootDeleteAccountListener(this, uri)));
            return true;

        } else {
            return false;
        }

    }

    /**
     * The body is empty and never calls super, so the single-entry menu is left exactly as given.
     */
    @Override
    public void applySingleEntryMenu(FileEntry fileEntry, Menu menu) {
    }

    @Override
    public void createFolder(String name) throws Exception {
        //disabled
    }

    @Override
    public List<LocationInfo> getLocations() {
        return rootLocations();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The method returns false for every key, so no key event is consumed here.
        if (keyCode == KeyEvent.KEYCODE_SPACE && !event.isCtrlPressed()) {
            // Space without Ctrl is left unhandled.
        }
        return false;
    }

    @Override
    public void onCreate(Bundle add) {

        try {
            // Reading a value probes whether the arguments are usable. On any Throwable they are
            // replaced by a new bundle that holds only folder_uri set to the root, which drops
            // every other key, including root-fragment-args.
            getArgumentsOrEmpty().getBoolean("key");
        }
        catch (Throwable thwb) {
            // Arguments are unusable: fall back to the root folder.
            Bundle args = new Bundle();
            args.putParcelable("folder_uri", FileEntry.rootUri);
            setArguments(args);
        }

        // Overwrites any caller-supplied sort, so this list is unsorted and never reversed.
        getArgumentsOrEmpty().putSerializable("fileSort", DirSort.Nothing);
        getArgumentsOrEmpty().putBoolean("fileSortReverse", false);

        // Must be set before super.onCreate, because createLoader, isShowLinkArrows and
        // openEntryDefault all read rootArgs.
        rootArgs = (RootFragmentArgs) ActivityUtils.getSerializable(getArgumentsOrEmpty(), "root-fragment-args");

        super.onCreate(add);

        // The storage-change observer is registered only in television mode.
        if (DeviceUtils.isTelevisionMode()) {
            SdEnvironmentPoll.INSTANCE.register(this, new RootListChangedObserver(this));
        }
    }

    @Override
    public DirLoader createLoader() {
        // The loader gets the same rootArgs, so the list contents follow the same flags.
        return new RootDirLoader(rootArgs);
    }

    /**
     * Asks for login before opening the vendor's drive; otherwise opens the entry once SAF access is granted.
     */
    @Override
    public void openEntryDefault(FileEntry fileEntry) {
        Uri fileUri = fileEntry.getUri();
        if (FileOps.isDorleRia(fileUri)) {
            if (!BaseApplication.getLoginService().isLoggedIn()) {
                // The value passed as the fourth login-dialog argument is 6 in SaveAs chooser mode
                // and 3 otherwise. The method then returns, so the entry is not opened here.
                int CLICK_LOGIN_MS_CLOUD_ITEM = ChooserMode.SaveAs == rootArgs.getChooserMode() ? 6 : 3;
                BaseApplication.getLoginService().showLoginDialog(false,
                        PrefUtils.isLoginMandatory(), "open_ms_cloud_on_login_key_directory_chooser",
                        CLICK_LOGIN_MS_CLOUD_ITEM, false);
                return;
            }
        }
        boolean checkSaveOutsideDrive = rootArgs.checkSaveOutsideDrive;
        Character[] illegalChars = DirectoryChooserFragment.FORBIDDEN_NAME_CHARS;

        Bundle extras = fileEntry.getExtras();
        // The host activity must be a PendingOpActivity, or the cast throws ClassCastException.
        new RootConvertOp(fileUri, container, extras).
                start2((PendingOpActivity) getLifecycleActivity());
    }


    @VisibleForTesting(otherwise = 2)
    public static class RootConvertOp extends FolderAndEntriesSafOp {

        /**
         * Being transient, these fields are skipped when the op is serialized and come back null
         * after deserialization, which is why execute checks callback.
         */
        public transient final FileBrowserHost callback;
        public transient final Bundle extras;

        public RootConvertOp(Uri folderUri, FileBrowserHost callback, Bundle extras) {
            this.folder.uri = folderUri;
            this.callback = callback;
            this.extras = extras;
        }

        @Override
        public SafStatus getSafStatus(Activity act) {
            // The SAF status depends only on the folder uri.
            return SafFiles.getProtectionStatus(folder.uri);
        }

        @Override
        public void execute(PendingOpActivity activity) {
            if (callback != null) {
                callback.openUri(folder.uri, null, extras);
            }
        }
    }

}
