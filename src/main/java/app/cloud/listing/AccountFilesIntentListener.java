/*
 * Reacts to broadcast intents for an account folder screen. A full refresh re-reads the folder
 * through the fragment. A single-file event refreshes the listing only when that file sits
 * directly in the shown folder.
 */
package app.cloud.listing;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.fenlerel.office.onlineDocs.AccountFilesFragment;

import app.files.IntentHandler;
import app.backup.UriOps;

final public class AccountFilesIntentListener implements IntentHandler
{
    @NonNull
    private final AccountFilesFragment fragment;

    public AccountFilesIntentListener(@NonNull AccountFilesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void handleIntent(@NonNull Intent intent)
    {
        if (fragment.state.isFullRefresh())
        {
            // Both extras default to false, so an intent without them turns cache-only loading off
            // and asks for a normal reload.
            fragment.getLoader().setCacheEnabled(intent.getBooleanExtra("EXTRA_LOAD_CACHE_ONLY", false));

            boolean requestFreshLoad = intent.getBooleanExtra("EXTRA_REQUEST_LOAD", false);
            fragment.reload(requestFreshLoad);
        }
        else
        {
            Uri uri = intent.getParcelableExtra("file_uri");
            if (uri != null)
            {
                final Uri parent = UriOps.getParentUri(uri);
                if (parent != null)
                {
                    // Events for files in other folders are ignored. The sort is set again before
                    // onContentChanged so the refreshed list keeps the fragment's order.
                    if (parent.equals(fragment.getFolderUri()))
                    {
                        fragment.getLoader().setSort(fragment.sortOrder, false);
                        fragment.getLoader().onContentChanged();
                    }
                }
            }
        }
    }
}
