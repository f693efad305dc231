/*
 * Refreshes a deep search when an intent reports a changed file. It resolves the file URI, and if
 * the resolved string contains the fragment's URI string, it schedules a search restart. It then
 * reloads the current data at once, keeping the first visible item as the open target.
 */
package app.deepsearch;

import android.content.Intent;
import android.net.Uri;

import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;

import app.backup.FileOps;
import app.ribbon.viewoptions.DirLoader;
import app.files.IntentHandler;

public final class DeepSearchResultListener implements IntentHandler {

    public final DeepSearchFragment fragment;

    public DeepSearchResultListener(DeepSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleIntent(Intent intent) {
        Uri fileUri = (Uri) intent.getParcelableExtra("file_uri");
        if (fileUri != null) {
            Uri uri = FileOps.resolveUri(fileUri);
            // The check is substring containment, so any resolved URI whose text includes the
            // fragment's URI matches, including nested files.
            if (uri != null && fragment.uri != null
                    && uri.toString().contains(fragment.uri.toString())) {
                ((DeepSearchLoader) fragment.dirLoader).scheduleUpdate();
                // The reload keeps the first visible result in view.
                ((DeepSearchLoader) fragment.dirLoader).setOpenTarget(fragment.getFirstVisibleUri(), false, false);
                DirLoader loader = (DeepSearchLoader) fragment.dirLoader;
                loader.invalidateData();
                loader.reloadData();
            }
        }
    }
}
