package uk.co.senab.photoview;

import android.view.View;

/**
 * Stand-in for PhotoView 1.x's PhotoViewAttacher (no registry serves PhotoView 1.x): only the tap
 * listener type that the image viewer uses. The zoom itself lives in PhotoView here.
 */
public final class PhotoViewAttacher {
    private PhotoViewAttacher() {
    }

    public interface OnViewTapListener {
        /** x and y are the tap position in the view. */
        void onViewTap(View view, float x, float y);
    }
}
