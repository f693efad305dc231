package app.share.callback;

import androidx.annotation.Nullable;

import app.accounts.files.FileEntry;

/**
 * Callback interface for the result of the share flow.
 */
public interface ShareCallback {
    interface Listener {

        void onEntryReady(FileEntry fileEntry);

        void onNoNetwork();

        void onCancelled();

        void onFailed(Throwable t);

        /**
         * The link may be null; ShareCallbackAdapter drops a null link without notifying the
         * activity.
         */
        void onSuccess(@Nullable String link);
    }
}
