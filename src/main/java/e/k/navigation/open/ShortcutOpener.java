/*
 * Opens a URI through FileManagerUtils.openSafely, and for shortcut requests opens every
 * breadcrumb location in turn so the back stack matches the path. The caller's args choose the
 * mode: the xargs-shortcut flag turns on the breadcrumb walk, and category_folder_breadcrumb can
 * supply the crumb list. Each crumb part is marked with xargs-part-of-shortcut, which callers must
 * not set themselves.
 */
package e.k.navigation.open;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.fragment.LocationInfo;

import app.backup.UriOps;
import app.backup.FileManagerUtils;

import java.util.List;

public final class ShortcutOpener {
    public static void openWithBreadcrumbs(@NonNull FragmentHost host, @Nullable Uri uri, @Nullable Uri scrollToUri, Bundle args) {
        if (args != null) {
            // Only this method sets the part marker, and only on the bundles it builds.
            Debug.assrt(!args.containsKey("xargs-part-of-shortcut"));
        }
        int i = 0;
        // Nothing is opened unless both Debug.assrtOrBugsnag checks, on a null URI and on a
        // missing scheme, return false.
        if (!Debug.assrtOrBugsnag(uri == null) && !Debug.assrtOrBugsnag(uri.getScheme() == null)) {
            if (args != null && args.getBoolean("xargs-shortcut")) {
                List breadcrumbs = UriOps.getLocationInfo2(uri);
                if (breadcrumbs != null) {
                    // A breadcrumb list passed in the args replaces the one derived from the URI,
                    // but only once the URI gives a non-null list.
                    if (args.containsKey("category_folder_breadcrumb")) {
                        breadcrumbs = args.getParcelableArrayList("category_folder_breadcrumb");
                    }
                    if (Debug.assrtOrBugsnag(breadcrumbs.isEmpty())) {
                        return;
                    }
                    // Open every folder on the path so that the back stack mirrors the breadcrumbs
                    int lastIndex = breadcrumbs.size() - 1;
                    for (; i <= lastIndex; i++) {
                        Uri uriPart = ((LocationInfo) breadcrumbs.get(i)).uri;
                        Uri partScrollToUri = null;
                        Bundle partArgs;
                        // Only the last part gets a copy of the caller's args and scrollToUri. Earlier
                        // parts get fresh bundles.
                        if (i == lastIndex) {
                            // args is non-null here because the shortcut branch checked it before.
                            partArgs = new Bundle(args);
                        } else {
                            partArgs = null;
                        }
                        // With a single crumb, part 0 is also the last, so one bundle gets the
                        // args copy, clearBackStack and the marker, and that call gets
                        // scrollToUri.
                        if (i == 0) {
                            if (partArgs == null) {
                                partArgs = new Bundle();
                            }
                            // With three crumbs, part 0 gets clearBackStack plus the marker, part
                            // 1 only the marker, and part 2 the args copy, the marker and scrollToUri.
                            partArgs.putBoolean("clearBackStack", true);
                        }
                        if (partArgs == null) {
                            partArgs = new Bundle();
                        }
                        partArgs.putBoolean("xargs-part-of-shortcut", true);
                        if (i == lastIndex) {
                            partScrollToUri = scrollToUri;
                        }
                        FileManagerUtils.openSafely(host, uriPart, partScrollToUri, partArgs);
                    }
                    return;
                }
            }
            // Non-shortcut requests, and shortcuts whose URI gives no breadcrumb list, open the
            // URI directly with the caller's own args and scrollToUri.
            FileManagerUtils.openSafely(host, uri, scrollToUri, args);
        }
    }

    @Deprecated
    public static void openLegacy(@NonNull FragmentHost fragmentHost, @Nullable Uri uri, @Nullable Uri scrollToUri, Bundle args) {
        Debug.assrt(false);
    }

    public static void showFragment(@NonNull FragmentHost host, Fragment fragment) {
        Debug.assrt(false);
    }
}
