/*
 * Minimal contract for a screen that shows fragments: it exposes the current fragment, opens a URI
 * with an optional scroll target and extras, and shows a given fragment.
 */
package e.k.navigation.open;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public interface FragmentHost {
    Fragment getCurrentFragment();

    @Deprecated
    void openUriLegacy(@NonNull Uri uri, @Nullable Uri scrollToUri, @Nullable Bundle bundle);

    void openUri(@NonNull Uri uri, @Nullable Uri scrollToUri, @Nullable Bundle bundle);

    void showFragment(@NonNull Fragment fragment);
}
