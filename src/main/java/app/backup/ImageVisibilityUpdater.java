package app.backup;

import android.content.res.Configuration;
import android.view.View;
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
     * Portrait always shows the image. Landscape hides it only when the screen is not
     * large. Any other orientation leaves visibility unchanged.
     */
    @Override
    public final void run() {
        int orientation = this.fileInfo.activity.getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && !DialogUtils.isLargeScreen(this.fileInfo.activity, false)) {
                this.imageView.setVisibility(View.GONE);
            }
        } else {
            this.imageView.setVisibility(View.VISIBLE);
        }
    }
}
