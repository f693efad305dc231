/*
 * Lists the stored versions of one file in a directory-style fragment and lets the user restore
 * one of them. onCreate takes the folder URI from the arguments and sets sorting by modification
 * time in reverse order; createLoader and getLocations both build on that URI. A long press opens
 * a popup whose restore item asks for confirmation in a dialog and then hands the entry to
 * RestoreVersionClick. The popupMenu field is shared state: while it holds a popup, further long
 * presses are refused. The static openVersions starts FileSaver in versions mode for a URI that
 * FileSaver can take.
 */
package com.fenlerel.libfilemng.fragment.versions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.office.Component;
import com.fenlerel.office.FileSaver;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;

import app.vault.versions.DorleRiaVersionsLoader;
import app.vault.versions.RestoreVersionClick;
import app.vault.versions.VersionsPopupDismissListener;
import app.ribbon.viewoptions.DirLoader;
import app.backup.FileOps;
import app.core2.BaseApplication;
import app.menu.overflow.MenuActionListener;
import app.accounts.files.FileEntry;
import app.share.DropDownPopup;
import app.analytics.events.Analytics;
import net.ixrino.NetworkUtils;

import java.util.Collections;
import java.util.List;

public class VersionsFragment extends DirFragment {

    public static final int DEFAULT_CODE = 0;
    public DropDownPopup popupMenu;

    public Uri folderUri2;

    public TextView progressText;

    public View progressLayout;

    /**
     * True only when every check passes: the entry is not the root, its URI is saveable and it has
     * a file id. Cloud entries then qualify outright, while other entries need
     * Component.isSupported to accept their tag2, so a local entry with an unsupported tag2
     * returns false.
     */
    public static boolean isRestorable(FileEntry entry) {
        if (!entry.isRoot()) {
            if ((FileOps.isSaveableUri(entry.getUri())) && (entry.getFileId() != null)) {
                if (entry.isCloud())
                    return true;
                else if (Component.isSupported(entry.getTag2()))
                    return true;
            }
        }
        return false;
    }

    public static void openVersions(final @NonNull Activity activity, Uri uri) {
        ChooserMode mode = ChooserMode.ShowVersions;
        // The analytics event is sent before the URI is checked, so it is recorded even when no
        // activity starts.
        Analytics.newEvent("drive_manage_versions").send();
        if (FileOps.isSaveableUri(uri)) {
            //We can call FileSaver directly
            Intent intent = new Intent(activity, FileSaver.class);
            intent.putExtra("path", uri);
            intent.putExtra("mode", mode);
            activity.startActivity(intent);
        } else if ("content".equals(uri.getScheme())) {
            // A content URI is resolved to its full form and checked again. If it is still not
            // saveable, or the scheme is neither saveable nor content, the call returns without
            // starting anything.
            uri = FileOps.resolveContentUriFull(uri, true, true);
            if (FileOps.isSaveableUri(uri)) {
                //We can call FileSaver directly
                Intent intent = new Intent(activity, FileSaver.class);
                intent.putExtra("path", uri);
                intent.putExtra("mode", mode);
                activity.startActivity(intent);
            }
        }
    }

    @SuppressLint("RestrictedApi")
    public final void showVersionMenu(final View view, final FileEntry entry) {
        // Does nothing when the fragment is not attached, because the popup needs the lifecycle
        // activity.
        if (isAdded()) {
            DropDownPopup popup = DirFragment.createPopupMenu(getLifecycleActivity(), R.menu.versions_context_menu, null, view, new MenuActionListener() {
                @Override
                public void onMenuItemAction(MenuItem item, View view) {
                    if (R.id.restore_version == item.getItemId()) {
                        String message = BaseApplication.get()
                                .getString(R.string.versions_alert_dialog_message, BaseEntry.formatDateTime(entry.getTimestamp()));
                        new AlertDialog.Builder(VersionsFragment.this.getContext()).setTitle(R.string.versions_alert_dialog_title)
                                .setMessage(message)
                                .setPositiveButton(R.string.excel_shapes_action_bar_restore,
                                        new RestoreVersionClick(VersionsFragment.this, entry))
                                .setNegativeButton(R.string.cancel, null).create().show();
                    }
                }

                @Override
                public void populateMenu(Menu menu, int groupId) {
                    // Restore stays enabled unless the display path equals the summary. A null
                    // display path always leaves it enabled.
                    boolean enabled = entry.getDisplayPath(true) == null || !entry.getDisplayPath(true).equals(entry.getSummary());
                    MenuItem restore = menu.findItem(R.id.restore_version);
                    if (restore != null) {
                        restore.setEnabled(enabled);
                    }
                }
            });
            // Storing the popup here is what makes onEntryLongClick refuse a second popup.
            popupMenu = popup;
            popup.dismissListener = new VersionsPopupDismissListener(this);
            // The vertical offset is the negative of the view's measured height, so the popup is
            // shifted up by one row height from the gravity chosen for that view.
            popupMenu.showRelativeTo(DirFragment.getPopupGravity(view), 0, -view.getMeasuredHeight(), false);
        }
    }

    @Override
    public String resolveName(String fallback, String folder) {
        // The title is the same fixed string whatever the fallback and folder are.
        return "Versions";
    }

    @Override
    public boolean onEntryLongClick(@NonNull FileEntry entry, @NonNull View view) {
        // Returning false leaves the long press unhandled while an earlier popup is still stored.
        if (popupMenu != null)
            return false;

        view.getContext();
        showVersionMenu(view, entry);
        return true;
    }

    @Override
    public void openEntryInfo(String name, String folderUri, String label, long modTime, boolean local, String path) {
    }

    @Override
    public boolean supportsSelection() {
        // Selection is turned off, so a version can only be acted on through its popup.
        return false;
    }

    @Override
    public void onPrepareMenu(Menu menu, @Nullable final FileEntry entry) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArgumentsOrEmpty();
        // If the argument is absent this stays null, and both the loader and the location title
        // then receive null.
        folderUri2 = args.getParcelable("folder_uri");
        // The sort settings are written into the fragment's own argument bundle: modification
        // time, reversed.
        args.putSerializable("fileSort", DirSort.Modified);
        args.putBoolean("fileSortReverse", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        progressText = v.findViewById(R.id.progress_text);
        // The progress text takes the theme's colorPrimary.
        progressText.setTextColor(NetworkUtils.getThemeColor(getContext(), androidx.appcompat.R.attr.colorPrimary));
        progressLayout = v.findViewById(R.id.progress_layout);
        return v;
    }

    @Override
    public DirLoader createLoader() {
        return new DorleRiaVersionsLoader(folderUri2);
    }

    @Override
    public List<LocationInfo> getLocations() {
        // Only one location is shown: a title from the host for the source folder, pointing at
        // FileEntry.versionsUri.
        return Collections.singletonList(new LocationInfo(host.getTitleForUri(folderUri2), FileEntry.versionsUri));
    }

    public void onPathError(String s) throws Exception {
    }
}
