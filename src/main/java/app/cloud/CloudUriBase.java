/*
 * Extracts a wrapped uri from a cloud uri: if the last path segment starts with cloud:, the rest
 * is parsed as a Uri, so a segment cloud:abc yields the Uri abc; otherwise it returns null.
 */
package app.cloud;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ribbon.viewoptions.DirLoader;

public abstract class CloudUriBase extends DirLoader {
    @Nullable
    public static Uri unwrapCloudUri(@NonNull Uri advancedCloudUri) {
        String pathSegment = advancedCloudUri.getLastPathSegment();
        java.lang.String prefix = "cloud:";
        if (pathSegment.startsWith(prefix)) {
            pathSegment = pathSegment.substring(prefix.length());
            return Uri.parse(pathSegment);
        }
        return null;
    }
}
