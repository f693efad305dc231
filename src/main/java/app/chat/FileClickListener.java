package app.chat;

import android.view.View;

import com.fenlerel.connect.common.files.FileId;

import app.accounts.files.FileEntry;

/**
 * A tap on the "could not load" text of the file properties loads the file's details again.
 */
public class FileClickListener implements View.OnClickListener {
    public final FilePropertiesDialog dialog;
    public final FileId fileId;
    public final FileEntry entry;

    public FileClickListener(FilePropertiesDialog dialog, FileId fileId, FileEntry entry) {
        this.dialog = dialog;
        this.fileId = fileId;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        if (fileId != null) {
            dialog.loadDetails(fileId, entry, true);
        }
    }
}
