package app.ui.compat.dialog;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * ViewTreeObserver.OnPreDrawListener implementation, used to scale down the image
 * of a rationale dialog once it has been measured.
 */
public class ImageScaleOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final ImageView image;

    /**
     * dlg is not kept by this listener.
     */
    public ImageScaleOnPreDrawListener(PermissionRationaleDialog dlg, ImageView image) {
        this.image = image;
    }

    @Override
    public boolean onPreDraw() {
        // The listener removes itself first, so it runs once. Otherwise the requestLayout below
        // would trigger it again and shrink the image on every pass.
        image.getViewTreeObserver().removeOnPreDrawListener(this);

        final int h = image.getMeasuredHeight();
        final int w = image.getMeasuredWidth();

        // scale the image down to 60% of its measured size
        ViewGroup.LayoutParams imageParams = image.getLayoutParams();
        // For example, a measured 200x100 image becomes 120x60.
        imageParams.width = (int) (w * 0.6f);
        imageParams.height = (int) (h * 0.6f);
        image.requestLayout();

        return true;
    }

}
