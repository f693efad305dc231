/*
 * Opens, in the file browser, the backup folder that belongs to a clicked settings row. The row's
 * description is the key into the fragment's titleToPath map, and the resulting path is opened as
 * a file URI with peek mode, modified-time sorting reversed and a grid view.
 */
package app.actions;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.fenlerel.files.BackupDirSettingsFragment;
import com.fenlerel.libfilemng.PreferencesFragment;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;

import e.k.navigation.open.FileBrowserHost;
import app.helpers.AppHelpers;

import java.io.File;

public final class BackupDirClickListener implements View.OnClickListener {
    public final BackupDirSettingsFragment fragment;

    public final PreferencesFragment.SettingsItem entry;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A description missing from the map gives null here, and new File(null) then throws
        // NullPointerException.
        String path = fragment.titleToPath.get(entry.description);
        Bundle booleanBundle = AppHelpers.booleanBundle("backup_config_dir_peek_mode", true);
        booleanBundle.putSerializable("fileSort", DirSort.Modified);
        booleanBundle.putSerializable("viewMode", DirViewMode.Grid);
        // Together with viewMode, this flag goes into the bundle as well.
        booleanBundle.putSerializable("view_mode_transient", Boolean.TRUE);
        booleanBundle.putBoolean("fileSortReverse", true);
        ((FileBrowserHost) fragment.getActivity()).openUri(Uri.fromFile(new File(path)), null, booleanBundle);
    }

    /**
     * The hosting activity must implement FileBrowserHost, or the cast in onClick fails.
     */
    public BackupDirClickListener(BackupDirSettingsFragment backupDirSettingsFragment, PreferencesFragment.SettingsItem settingsItem) {
        fragment = backupDirSettingsFragment;
        entry = settingsItem;
    }
}
