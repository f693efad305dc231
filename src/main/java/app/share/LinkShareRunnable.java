/*
 * Switches the share picker to its progress view showing the sharing-as-link message, after
 * choosing the progress view's background for the screen size and orientation.
 */
package app.share;

import android.content.res.Configuration;

import com.fenlerel.filemano.R;
import com.fenlerel.office.ui.BottomSharePickerActivity;

import app.share.picker.ViewUtils;
import com.fenlerel.office.util.DialogUtils;

public final class LinkShareRunnable implements Runnable {
    public final BottomSharePickerActivity activity;

    public LinkShareRunnable(BottomSharePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        BottomSharePickerActivity bottomSharePickerActivity =
                activity;

        activity.progressText.setText(R.string.msg_shown_sharing_file_as_link);

        // On large screens or in landscape the progress view gets a transparent background; in
        // portrait on small screens it keeps its own.
        if (DialogUtils.isLargeScreen(bottomSharePickerActivity, false) || activity.getResources().
                getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.progressView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        }

        // The view is shown only after the text and background are set.
        ViewUtils.show2(activity.progressView);
    }
}
