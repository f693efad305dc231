/*
 * Click handler for a save or download dialog. A tag that disables client conversion shows
 * FileOpener's update dialog; a download over the size limit only dismisses the dialog. Otherwise,
 * for a download it first starts the save-location picker for the Downloads location, then opens
 * the entry in saveFormat through FileOpener's handler.
 */
package app.backup;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import app.files.Locations;
import app.tags.TagManager;

import com.fenlerel.office.FileSaver;

public final class SaveDialogClickListener implements View.OnClickListener {
    public final AppCompatDialog dialog;
    public final OpenRequest request;
    public final boolean download;
    public final String saveFormat;

    public SaveDialogClickListener(AppCompatDialog dialog, OpenRequest request, boolean download, String saveFormat) {
        this.dialog = dialog;
        this.request = request;
        this.download = download;
        this.saveFormat = saveFormat;
    }

    @Override
    public final void onClick(View view) {
        // The tag check runs first, so it also applies to downloads.
        if (TagManager.getBoolean("clientConvertDisabled")) {
            dialog.dismiss();
            FileOpener.showUpdateDialog(request.activity);
        } else if (download && FileOpener.exceedsMaxSize(request.entry, request.activity, true)) {
            dialog.dismiss();
        } else {
            if (download) {
                FileSaver.startSaveLocationPicker(Locations.getDownloadsUri(), null, request.activity, 65536);
            }
            // For downloads this runs right after the picker is started, not after a location has
            // been chosen.
            FileOpener.openHandler.open(request.activity, request.entry, request.fileUri, saveFormat);
            dialog.dismiss();
        }
    }
}
