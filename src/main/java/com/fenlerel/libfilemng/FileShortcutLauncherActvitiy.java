/*
 * Opens a file from a shortcut intent. It reads the data URI, the ext extra and the parent and
 * entry URIs stored as strings, then builds an OpenRequest from them and passes it to FileOpener.
 * It finishes whether or not anything was opened.
 */
package com.fenlerel.libfilemng;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import app.core2.LaunchActivity;
import app.backup.FileOpener;
import app.backup.OpenRequest;
import app.backup.UriOps;

public class FileShortcutLauncherActvitiy extends LaunchActivity
{

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The base launch activity may already be finishing, in which case nothing is opened.
        if(isFinishing())
        {
            return;
        }
        Uri intentFileUri = getIntent().getData();
        String extension = getIntent().getStringExtra("ext");

        String parserUriStr = getIntent().getStringExtra("parent-str-uri");
        final Uri parentUri = parserUriStr != null ? Uri.parse(parserUriStr) : null;
        String entryStringUriStr = getIntent().getStringExtra("entry-string-uri");
        final Uri entryUri = entryStringUriStr != null ? Uri.parse(entryStringUriStr) : null;

        // The data URI, extension and entry URI are required, while the parent URI may be null;
        // the request's fileUri is the entry URI, not the data URI.
        if(Debug.check(intentFileUri != null && extension != null && entryUri != null))
        {
            OpenRequest openRequest = new OpenRequest(intentFileUri);
            openRequest.mimeType = getIntent().getType();
            openRequest.extension = extension;
            openRequest.parentUri = parentUri;
            openRequest.fileName = UriOps.getIntentFileName(getIntent());
            openRequest.fileUri = entryUri;
            openRequest.activity = this;
            openRequest.extras = getIntent().getExtras();

            FileOpener.openFile(openRequest);
        }

        finish();
    }
}
