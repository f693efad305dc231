/*
 * Wraps one image URI as the model loaded through ObbModelLoader.
 */
package app.imageviewer;

import android.net.Uri;

public class ImageModel {
    public final Uri uri;

    public ImageModel(final Uri uri) {
        this.uri = uri;
    }
}
