package app.backup;

import android.widget.ImageView;

import com.fenlerel.office.util.DialogUtils;

public final class ImageVisibilityUpdater implements Runnable {
    public final OpenRequest fileInfo;
    public final ImageView imageView;

    public ImageVisibilityUpdater(OpenRequest openRequest, ImageView imageView) {
        this.fileInfo = openRequest;
        this.imageView = imageView;
    }

    /**
     * Portrait (1) always shows the image. Landscape (2) hides it only when the screen is not
     * large. Any other orientation leaves visibility unchanged.
     */
    @Override
    public final void run() {
        int orientation = this.fileInfo.activity.getResources().getConfiguration().orientation;
        if (orientation != 1) {
            if (orientation == 2 && !DialogUtils.isLargeScreen(this.fileInfo.activity, false)) {
                this.imageView.setVisibility(8);
            }
        } else {
            this.imageView.setVisibility(0);
        }
    }
}
