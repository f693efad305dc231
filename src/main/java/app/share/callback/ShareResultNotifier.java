/*
 * Static helpers that take a share listener, one for a successful entry and one for a
 * cancellation.
 */
package app.share.callback;

import app.accounts.files.FileEntry;

public final class ShareResultNotifier {

    public static void notifySuccess(ShareCallback.Listener listener, FileEntry entry) {

    }

    public static void notifyCancelled(ShareCallback.Listener listener) {

    }
}
