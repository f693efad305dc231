package app.chat;

import android.view.View;

import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;

import app.accounts.files.FileEntry;

/**
 * The versions row of the file properties: closes the dialog and opens the file's versions.
 */
public class ShowVersionsClickListener implements View.OnClickListener {
    public final FilePropertiesDialog dialog;
    public final FileEntry entry;

    public ShowVersionsClickListener(FilePropertiesDialog dialog, FileEntry entry) {
        this.dialog = dialog;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        VersionsFragment.openVersions(dialog.activity, entry.getUri());
    }
}
