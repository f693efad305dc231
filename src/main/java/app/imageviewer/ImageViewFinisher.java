/*
 * Runnable that closes the image viewer with result code 0 and no data when its current entry is a
 * container. A null entry or a plain file leaves the viewer open.
 */
package app.imageviewer;

import com.fenlerel.fc_common.imageviewer.ImageViewActivity;

import app.accounts.files.FileEntry;

public final class ImageViewFinisher implements Runnable {
    public final ImageViewActivity activity;

    @Override
    public final void run() {
        ImageViewActivity.ImageViewMarker marker = ImageViewActivity.marker;
        FileEntry entry = activity.getCurrentEntry();
        if (entry != null && entry.isContainer()) {
            activity.setResult(0, null);
            activity.finish();
        }

    }

    public ImageViewFinisher(final ImageViewActivity activity) {
        this.activity = activity;
    }
}
