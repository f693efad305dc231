/*
 * Decides whether a URI points inside this app's private data directory. The URI is first passed
 * through FileOps.resolveContentUriOrSelf, a result with no scheme is rebuilt as a file URI, and
 * only a file URI with a path is compared with the data directory. A null URI, a null resolution,
 * a non-file scheme or any path that fails to resolve gives false.
 */
package app.actions;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.backup.FileOps;
import app.core2.BaseApplication;
import app.core2.SecureActivity;
import app.helpers.AppHelpers;

import java.io.File;

public final class AppDataUriChecker implements SecureActivity.SecurityHooks {

    /**
     * Shared instance; the class holds no state, so one object serves every caller.
     */
    public static final AppDataUriChecker INSTANCE = new AppDataUriChecker();

    @Override
    public final boolean isAppDataUri(final Uri uri) {
        FileOps.Companion companion = FileOps.Companion;
        boolean isInsideAppDataDir = false;
        if (uri != null) {
            Uri path = FileOps.resolveContentUriOrSelf(uri, true);
            if (path != null) {
                if (TextUtils.isEmpty(path.getScheme())) {
                    path = FileOps.buildFileUri(path.toString());
                }
                if ("file".equals(path.getScheme()) && path.getPath() != null) {
                    String canonicalPath;
                    try {
                        // The canonical form resolves ".." segments and symbolic links, so a path
                        // that only reaches the data directory through them is compared in its
                        // real form.
                        canonicalPath = new File(path.getPath()).getCanonicalPath();
                    } catch (Throwable ignored) {
                        // a path that cannot be resolved is not treated as app data
                        return isInsideAppDataDir;
                    }
                    // Context.getDataDir exists only from API 24, so older versions fall back to a
                    // text match.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            isInsideAppDataDir = FileOps.isPathPrefix(BaseApplication.get().getDataDir().getCanonicalPath(), canonicalPath);
                        } catch (Throwable ignored) {
                            // the data directory could not be resolved; left as not app data
                        }
                    } else {
                        // Before API 24 the test is a substring match on "data/data/" followed by
                        // the package name, so a canonical path such as
                        // /data/data/<package>/files/a.txt counts, wherever in the path the text
                        // appears.
                        isInsideAppDataDir = canonicalPath.contains(AppHelpers.newBuilder("data/data/").append(BaseApplication.get().getPackageName()).toString());
                    }
                }
            }
        }
        return isInsideAppDataDir;
    }
}
