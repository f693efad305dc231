/*
 * Applies the loaded list of target formats. A non-empty list fills the format adapter and shows
 * the chooser; an empty list shows the empty state instead. In both cases the progress container
 * fades out and the activity is refreshed with the service's current state.
 */
package app.convert.job;

import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.office.util.DialogUtils;
import app.share.picker.HideOnAnimationEnd;
import app.share.picker.ViewUtils;

import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterActivity.LoadEntryTask;
import com.fenlerel.fc_common.converter.ConverterService;
import com.fenlerel.filemano.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class UpdateTargetsTask implements Runnable {
    public final List targets;
    public final LoadEntryTask owner;

    public final void run() {
        LoadEntryTask owner = this.owner;
        List targets = this.targets;
        ConverterActivity activity = owner.activity;
        Objects.requireNonNull(activity);
        boolean isEmpty = targets.isEmpty();
        boolean targetGiven = true;
        // chooserVisible is the inverse of isEmpty: true for any non-empty list, false for an
        // empty one.
        activity.chooserVisible = true ^ isEmpty;
        if (!targets.isEmpty()) {
            FormatListAdapter adapter = activity.adapter;
            Objects.requireNonNull(adapter);
            Intrinsics.checkNotNullExpressionValue(targets, "targets");
            // The full list is kept apart, so the search can filter items from it.
            adapter.allItems = new ArrayList(targets);
            adapter.items = targets;
            ((RecyclerView) adapter.activity.findViewById(R.id.format_chooser)).setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            // The chooser container fades in only when the launching intent had no
            // converted_file_target extra. When a target folder was given, the list is still
            // filled and the recycler view shown, but the container is not faded in.
            if (activity.getIntent().getStringExtra("converted_file_target") == null) {
                targetGiven = false;
            }
            if (!targetGiven) {
                ViewUtils.fadeIn(activity.chooserContainer);
            }
        } else {
            ViewUtils.fadeIn(activity.emptyStateContainer);
            int orientation = activity.getResources().getConfiguration().orientation;
            // On landscape screens that are not large, the empty-state image is
            // hidden.
            if (!DialogUtils.isLargeScreen(activity, false) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.emptyStateContainer.findViewById(R.id.convert_empty_state_image).setVisibility(View.GONE);
            }
        }
        View view = activity.formatsProgressContainer;
        // The progress container is faded out only if still visible, using the short
        // animation time.
        if (view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(0.0f).setDuration((long) view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime)).setInterpolator(ViewUtils.interpolator).setListener(new HideOnAnimationEnd(view));
        }
        // This call runs on both the empty and the non-empty path, after the views are set, so the
        // state display is refreshed either way.
        activity.onStateChanged(ConverterService.getState());
    }

    public UpdateTargetsTask(LoadEntryTask owner, List targets) {
        this.owner = owner;
        this.targets = targets;
    }
}
