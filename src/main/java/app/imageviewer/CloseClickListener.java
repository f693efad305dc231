/*
 * Click listener that finishes the given ImageViewActivity on any click, whichever view was
 * clicked.
 */
package app.imageviewer;

import android.view.View;

import com.fenlerel.fc_common.imageviewer.ImageViewActivity;

public final class CloseClickListener implements View.OnClickListener {
    public final ImageViewActivity activity;

    @Override
    public final void onClick(final View it) {
        this.activity.finish();
    }

    public CloseClickListener(final ImageViewActivity activity) {
        this.activity = activity;
    }
}
