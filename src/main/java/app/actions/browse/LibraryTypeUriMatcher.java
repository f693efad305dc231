/*
 * Location filter that accepts a URI only when its scheme equals the fixed string it is compared
 * with. On a match, it stores a category label built from the URI's library type as its one-shot
 * result.
 */
package app.actions.browse;

import android.net.Uri;

import com.fenlerel.fc_common.library.LibraryType;

import app.files.Locations;
import app.ribbon.viewoptions.OneShotResult;

import kotlin.jvm.internal.Intrinsics;

public final class LibraryTypeUriMatcher extends OneShotResult implements Locations.LocationFilter {
    @Override
    public boolean accept(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        if (Intrinsics.areEqual("", uri.getScheme())) {
            String category = Intrinsics.stringPlus("Category:", LibraryType.fromUri(uri));
            // Sets the inherited flag together with the value, which marks the result as filled
            // before true is returned.
            stringSet = true;
            stringValue = category;
            return true;
        }
        return false;
    }
}
