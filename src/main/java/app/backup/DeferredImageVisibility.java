/*
 * Defers an image visibility change: running this object posts an ImageVisibilityUpdater for the
 * same request and image to the view. The update therefore runs later on the view's UI thread, not
 * at the moment run is called.
 */
package app.backup;

import android.view.View;
import android.widget.ImageView;

public final class DeferredImageVisibility implements Runnable {
    public final View view;
    public final OpenRequest fileInfo;
    public final ImageView imageView;

    public DeferredImageVisibility(View view, OpenRequest openRequest, ImageView imageView) {
        this.view = view;
        this.fileInfo = openRequest;
        this.imageView = imageView;

    }

    @Override
    public final void run() {
        View view = this.view;

        view.post(new ImageVisibilityUpdater(this.fileInfo, this.imageView));
    }
}
