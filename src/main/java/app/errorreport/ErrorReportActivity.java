/*
 * Hosts the error dialog in an activity of its own. onCreate reads the throwable, report
 * directory, opened document, native dump and a state string from intent extras. It hands them to
 * ErrorUtils.showErrorReport with a DismissFinisher, so closing the dialog finishes the activity.
 * The stored state is exposed through StateProvider, which ErrorReportButtonListener adds as
 * state.xml when this activity is its context.
 */
package app.errorreport;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.errors.ErrorUtils;

import java.io.File;
import java.io.Serializable;

/**
 * Activity for showing the error dialog and collecting the reports
 */
public class ErrorReportActivity extends AppCompatActivity implements StateProvider {

    public Throwable throwable;
    public File tempDir;
    public File openedDoc;
    public String openedDocName;
    public String state;
    public File nativeDump;

    @Override
    public String getState() {
        return state;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        throwable = (Throwable) intent.getSerializableExtra("com.fenlerel.office.exceptions.extra.throwable");

        // The optional extras are checked with instanceof, so a missing or wrong-typed value
        // leaves the field null instead of throwing ClassCastException; only the throwable is cast
        // directly.
        Serializable s = intent.getSerializableExtra("com.fenlerel.office.exceptions.extra.temp_dir");
        if (s instanceof File)
            tempDir = (File) s;

        s = intent.getSerializableExtra("com.fenlerel.office.exceptions.extra.opened_doc");
        if (s instanceof File)
            openedDoc = (File) s;

        s = intent.getSerializableExtra("com.fenlerel.office.exceptions.extra.native_dump");
        if (s instanceof File)
            nativeDump = (File) s;

        s = intent.getSerializableExtra("com.fenlerel.office.exceptions.extra.state");
        if (s instanceof String)
            state = (String) s;

        openedDocName = intent.getStringExtra("com.fenlerel.office.exceptions.extra.opened_doc_name");

        ErrorUtils.showErrorReport(this, throwable, new DismissFinisher(this), tempDir, openedDoc, openedDocName, nativeDump);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Below API 21, stopping the activity finishes it, which also ends the dialog it hosts.
        if (Build.VERSION.SDK_INT < 21)
            finish();
    }

}
