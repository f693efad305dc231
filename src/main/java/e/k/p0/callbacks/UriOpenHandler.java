/*
 * Callback asked to open a uri with a fragment manager, returning a boolean.
 */
package e.k.p0.callbacks;

import android.net.Uri;

import androidx.fragment.app.FragmentManager;

public interface UriOpenHandler {
    boolean onOpenUri(FragmentManager fm, Uri uri);
}
