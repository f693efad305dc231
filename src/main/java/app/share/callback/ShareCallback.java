package app.share.callback;

import androidx.annotation.Nullable;

import app.accounts.files.FileEntry;

/**
 * Callback interface for the result of the share flow.
 */
public interface ShareCallback {
    interface Listener {

        /** The entry to share is known; listeners that only want the link ignore it. */
        default void onEntryReady(FileEntry fileEntry) {
        }

        void onNoNetwork();

        default void onCancelled() {
        }

        void onFailed(Throwable t);

        /**
         * The link may be null; ShareCallbackAdapter drops a null link without notifying the
         * activity.
         */
        void onSuccess(@Nullable String link);
    }
}
