/*
 * Handles a click on the destination button. From the nav drawer it shows a folder-only chooser,
 * unless handleButtonClick() consumes the click; otherwise it starts the conversion directly.
 */
package app.convert.job;

import android.view.View;

import app.accounts.files.FileEntry;
import app.core2.BaseApplication;

import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.chooser.ChooserArgs;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;

public final class ChooseFolderClickListener implements View.OnClickListener {
    public final ConverterActivity activity;

    public final void onClick(View view) {
        ConverterActivity activity = this.activity;
        // The nav-drawer path has two exits. If handleButtonClick() returns true, the click counts
        // as handled and nothing else runs; if not, the chooser dialog is shown. Neither exit
        // starts the conversion here.
        if (activity.fromNavDrawer) {
            if (!activity.handleButtonClick()) {
                ChooserArgs args = new ChooserArgs();
                args.isMobiDriveDownloadPicker = false;
                args.onlyLocal = false;
                args.setChooserMode(ChooserMode.PickFolder);
                // Picker starts at the account root, picks a folder only, and has onlyDorleRia set.
                args.initialDir.uri = FileEntry.accountUri;
                args.onlyDorleRia = true;
                args.disableBackupToRootCross = true;
                // The subtitle and the confirm text come from application string resources, so the
                // dialog shows the labels set for the current locale.
                args.subtitle = BaseApplication.get().getString(R.string.converter_subtitle_dest_picker);
                args.confirmButtonText = BaseApplication.get().getString(R.string.mobidrive_download_folder_chooser_confirm_button);
                DirectoryChooserFragment.newInstance(args).showFromActivity(activity);
                return;
            }
            return;
        }
        activity.startConversion();
    }

    public ChooseFolderClickListener(ConverterActivity a) {
        this.activity = a;
    }
}
