package app.backup;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import app.files.Locations;
import app.tags.TagManager;

import com.fenlerel.office.FileSaver;

/**
 * Click handler for the save dialog. Every branch ends by dismissing the dialog.
 */
public final class SaveDialogClickListener implements View.OnClickListener {
    public final AppCompatDialog dialog;
    public final OpenRequest request;
    public final boolean download;
    public final String saveFormat;

    public SaveDialogClickListener(AppCompatDialog appCompatDialog, OpenRequest openRequest, boolean z, String str) {
        this.dialog = appCompatDialog;
        this.request = openRequest;
        this.download = z;
        this.saveFormat = str;
    }

    @Override
    public final void onClick(View view) {
        AppCompatDialog appCompatDialog = this.dialog;
        OpenRequest openRequest = this.request;
        boolean z = this.download;
        String saveFormat = this.saveFormat;
        // When the remote flag disables client-side conversion, the update dialog is shown instead
        // of saving.
        if (TagManager.getBoolean("clientConvertDisabled")) {
            appCompatDialog.dismiss();
            FileOpener.showUpdateDialog(openRequest.activity);
        } else if (z && FileOpener.exceedsMaxSize(openRequest.entry, openRequest.activity, true)) {
            appCompatDialog.dismiss();
        } else {
            if (z) {
                // For downloads, the location picker is started, seeded with the Downloads folder,
                // before the open handler runs.
                FileSaver.startSaveLocationPicker(Locations.getDownloadsUri(), null, openRequest.activity, 65536);
            }
            FileOpener.openHandler.open(openRequest.activity, openRequest.entry, openRequest.fileUri, saveFormat);
            appCompatDialog.dismiss();
        }
    }
}
