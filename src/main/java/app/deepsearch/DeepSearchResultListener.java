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
        DeepSearchFragment searchFragment = fragment;
        Uri fileUri = (Uri) intent.getParcelableExtra("file_uri");
        if (fileUri != null) {
            Uri uri = FileOps.resolveUri(fileUri);
            // Refreshes only when the resolved file lies under the searched root, using a plain
            // substring match of the URI strings.
            if (uri != null && searchFragment.uri != null
                    && uri.toString().contains(searchFragment.uri.toString())) {
                ((DeepSearchLoader) searchFragment.dirLoader).scheduleUpdate();
                // The reload keeps the first visible result in view.
                ((DeepSearchLoader) searchFragment.dirLoader).setOpenTarget(searchFragment.getFirstVisibleUri(), false, false);
                DirLoader loader = (DeepSearchLoader) searchFragment.dirLoader;
                loader.invalidateData();
                loader.reloadData();
            }
        }
    }
}
