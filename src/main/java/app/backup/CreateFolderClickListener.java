package app.backup;

import android.view.View;

public final class CreateFolderClickListener implements View.OnClickListener {
    public final OfficeFilesActivity host;

    public CreateFolderClickListener(OfficeFilesActivity officeFilesActivity) {
        this.host = officeFilesActivity;
    }

    /**
     * Each click starts a new OpenIntentTask for the host (the store page of the companion app).
     */
    @Override
    public final void onClick(View view) {
        new OpenIntentTask(this.host).execute2();
    }
}
