/*
 * Intent handler for the library fragment that reacts to intents carrying a file_uri extra. When
 * the parent of that file lies under the folder the fragment shows, the fragment drops its loader
 * cache and reloads, keeping its first visible item as the open target. Intents without the extra,
 * or with no parent or current folder, are ignored.
 */
package app.library;

import android.content.Intent;
import android.net.Uri;

import com.fenlerel.fc_common.library.LibraryFragment;

import app.backup.UriOps;
import app.cloud.CloudUriBase;
import app.files.IntentHandler;

public final class LibraryIntentListener implements IntentHandler {
    public final LibraryFragment fragment;

    @Override
    public final void handleIntent(Intent it) {
        LibraryFragment fragment = this.fragment;
        Uri fileUri = (Uri)it.getParcelableExtra("file_uri");
        if (fileUri != null) {
            Uri parentUri = UriOps.getParentUri(fileUri);
            // Cloud URIs are unwrapped first, so the comparison runs against the underlying
            // location.
            Uri currentUri = CloudUriBase.unwrapCloudUri(fragment.getUri2());
            String currentPath = null;
            if (currentUri != null) {
                currentPath = currentUri.toString();
            }

            String prefix = currentPath;
            if (currentPath != null) {
                prefix = currentPath;
                // Dropping one trailing slash turns /a/b/ into /a/b, so a parent of exactly /a/b
                // still matches.
                if (currentPath.endsWith("/")) {
                    prefix = currentPath.substring(0, currentPath.length() - 1);
                }
            }

            if (parentUri == null || prefix == null) {
                return;
            }

            // contains is a substring test, so the prefix may match anywhere in the parent string.
            if (parentUri.toString().contains(prefix)) {
                fragment.resetLoaderCache();
                fragment.dirLoader.setOpenTarget(fragment.getFirstVisibleUri(), false, false);
                fragment.dirLoader.refreshContent();
            }
        }
    }

    public LibraryIntentListener(LibraryFragment fragment) {
        this.fragment = fragment;
    }
}
