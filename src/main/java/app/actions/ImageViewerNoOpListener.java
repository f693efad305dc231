/*
 * Single shared instance of ImageViewActivity.ImageViewMarker that declares no members of its own.
 */
package app.actions;

import com.fenlerel.fc_common.imageviewer.ImageViewActivity;

public final class ImageViewerNoOpListener implements ImageViewActivity.ImageViewMarker {

    public static final ImageViewerNoOpListener INSTANCE = new ImageViewerNoOpListener();
}
