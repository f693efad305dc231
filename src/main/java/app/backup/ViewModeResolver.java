/*
 * resolveViewMode ignores both arguments and always returns null, so callers must handle a null
 * DirViewMode.
 */
package app.backup;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.fragment.base.DirViewMode;

public final class ViewModeResolver {
    @Nullable
    public static DirViewMode resolveViewMode(DirActionModeController.ViewModeResolver viewModeResolver, Uri uri) {
        return null;
    }
}
