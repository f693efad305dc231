/*
 * A shared UriOpenHandler instance whose onOpenUri always returns false, so no URI is ever
 * reported as handled here.
 */
package app.backup;

import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import e.k.p0.callbacks.UriOpenHandler;

public final class NeverHandledUriHandler implements UriOpenHandler {
    public static final NeverHandledUriHandler INSTANCE = new NeverHandledUriHandler();

    @Override
    public final boolean onOpenUri(FragmentManager fragmentManager, Uri uri) {
        FileOpener.OpenHandler handler = FileOpener.openHandler;
        return false;
    }
}
