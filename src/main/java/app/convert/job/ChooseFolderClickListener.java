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
        ConverterActivity this_ = this.activity;
        // Outside the nav-drawer flow the click starts conversion directly, with no folder picker.
        if (this_.fromNavDrawer) {
            ConverterActivity this_2 = this.activity;
            // If handleButtonClick consumes the click, no picker opens.
            if (!this_2.handleButtonClick()) {
                ChooserArgs args = new ChooserArgs();
                args.isMobiDriveDownloadPicker = false;
                args.onlyLocal = false;
                args.setChooserMode(ChooserMode.PickFolder);
                // Picker starts at the account root, picks a folder only, and has onlyDorleRia set.
                args.initialDir.uri = FileEntry.accountUri;
                args.onlyDorleRia = true;
                args.disableBackupToRootCross = true;
                args.subtitle = BaseApplication.get().getString(R.string.converter_subtitle_dest_picker);
                args.confirmButtonText = BaseApplication.get().getString(R.string.mobidrive_download_folder_chooser_confirm_button);
                DirectoryChooserFragment.newInstance(args).showFromActivity(this_2);
                return;
            }
            return;
        }
        this_.startConversion();
    }

    public ChooseFolderClickListener(ConverterActivity a) {
        this.activity = a;
    }
}
