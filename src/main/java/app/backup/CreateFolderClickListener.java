package app.backup;

import android.view.View;

public final class CreateFolderClickListener implements View.OnClickListener {
    public final OfficeFilesActivity host;

    public CreateFolderClickListener(OfficeFilesActivity officeFilesActivity) {
        this.host = officeFilesActivity;
    }

    /**
     * Each click builds a new OfficeFilesAction for the host and performs it.
     */
    @Override
    public final void onClick(View view) {
        new OfficeFilesAction(this.host).perform();
    }
}
