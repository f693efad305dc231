/*
 * Background task that resolves an incoming intent's data uri to a file entry and builds an open
 * request hosted by the browser activity. The intent must carry data, because compute reads
 * getData() without a null check.
 */
package app.backup;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenlerel.libfilemng.entry.ContentEntry;

import app.accounts.files.FileEntry;
import app.tasks.ResultTask;

/**
 * compute() turns the intent's data uri into an OpenRequest, and onPostExecute hands it to
 * FileOpener.openConverted.
 */
public class ParseIntentTask extends ResultTask {
    public final Intent intent;

    public final FileBrowserActivity browser;

    public ParseIntentTask(FileBrowserActivity browser, boolean onUi, Intent intent) {
        super(onUi);
        this.browser = browser;
        this.intent = intent;
    }

    @Override
    public Object compute() {
        FileEntry entry;
        Uri intentUri;

        // For content uris a backing file uri is preferred; if none is found, the content uri
        // itself is wrapped in a ContentEntry.
        if (ContentResolver.SCHEME_CONTENT.equals(intent.getData().getScheme())) {
            Uri fileUri = FileOps.getFileUriForContent(intent.getData());
            if (fileUri == null) {
                entry = new ContentEntry(intent.getData());
                intentUri = intent.getData();
            } else {
                entry = FileOps.getEntry(fileUri, FileOps.getMimeExtension(fileUri));
                intentUri = fileUri;
            }
        } else {
            // Any other scheme is looked up directly, using the mime extension derived from the
            // uri.
            entry = FileOps.getEntry(intent.getData(), FileOps.getMimeExtension(intent.getData()));
            intentUri = intent.getData();
        }

        OpenRequest openRequest = new OpenRequest(intentUri, entry, null, null, browser);
        openRequest.fileUri = intentUri;
        openRequest.entry = entry;
        openRequest.extension = entry.getExtension();
        openRequest.mimeType = entry.getMimeType();
        openRequest.activity = browser;
        Bundle extras = new Bundle();
        openRequest.extras = extras;
        // Only the fromAutoConvert flag is carried over from the intent, and it defaults to false.
        extras.putBoolean("fromAutoConvert", intent.getBooleanExtra("fromAutoConvert", false));
        // The request's uri is replaced last by an openable form of the resolved uri, while
        // fileUri keeps the resolved uri itself.
        Uri openableUri = FileOps.getOpenableUri(intentUri, null);
        openRequest.setUri(openableUri);
        return openRequest;
    }

    @Override
    public void onPostExecute(Object result) {
        OpenRequest request = (OpenRequest) result;
        FileOpener.openConverted(request, true);
    }

}
