/*
 * Looks up the directory fragment for a URI within a DirFragmentProvider; as written it returns
 * null for every container and URI.
 */
package e.k.navigation.open;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;

public final class DirFragmentFinder {
    @Nullable
    public static BasicDirFragment findDirFragment(@NonNull DirFragmentOpener.DirFragmentProvider container, Uri targetUri) {
        return null;
    }
}
