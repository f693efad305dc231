/*
 * Resolves the activity's source file and checks whether a converted file with the target
 * extension already exists. doInBackground fills activity.entry from sourceUri when it is unset
 * and stores any found URI in resultUri. onPostExecute reads what doInBackground stored: with no
 * entry it posts FileNotFoundTask. Otherwise it sets the action bar title to the file name and
 * either shows the file-exists dialog or starts the conversion service.
 */
package app.convert.job;

import android.net.Uri;

import androidx.appcompat.app.ActionBar;

import com.fenlerel.fc_common.converter.ConverterActivity;

import app.accounts.files.FileEntries;
import app.accounts.files.FileEntry;
import app.tasks.VoidTask;

public class ConvertNameTask extends VoidTask {
    public final ConverterActivity activity;
    public Uri resultUri;

    public ConvertNameTask(ConverterActivity activit) {
        super();
        this.activity = activit;
    }

    @Override // app.tasks.VoidTask
    public void doInBackground() {
        ConverterActivity converterActivity = this.activity;
        FileEntry fileEntry = converterActivity.entry;
        // The entry is cached on the activity, so a later run reuses it instead of resolving
        // sourceUri again.
        if (fileEntry == null) {
            fileEntry = ConverterActivity.entryFromUri(converterActivity.sourceUri);
            converterActivity.entry = fileEntry;
        }
        // With no entry, resultUri stays null and onPostExecute takes the file-not-found path.
        if (fileEntry == null) {
            return;
        }
        // The searched name is the name without its extension, a dot, then convertedFileTarget. For
        // example, "report.docx" and "pdf" give "report.pdf".
        this.resultUri = ConverterActivity.findFileUri(this.activity, FileEntries.getNameWithoutExtension(fileEntry) + "." + this.activity.convertedFileTarget, null);
    }

    @Override // app.tasks.VoidTask
    public void onPostExecute() {
        ConverterActivity converterActivity = this.activity;
        FileEntry fileEntry = converterActivity.entry;
        if (fileEntry == null) {
            converterActivity.runOnUiThread(new FileNotFoundTask(this));
            return;
        }
        String displayName = fileEntry.getName();
        ActionBar supportActionBar = converterActivity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(displayName);
        }
        // A non-null resultUri means a file with the converted name was found. The user then sees
        // the file-exists dialog with that URI and the parent directory instead of a direct start.
        Uri uri = this.resultUri;
        if (uri != null) {
            ConverterActivity.showFileExistsDialog(this.activity, uri, this.activity.parentDir);
        } else {
            this.activity.startConversionService();
        }
    }
}
