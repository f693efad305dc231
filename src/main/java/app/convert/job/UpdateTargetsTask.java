package app.convert.job;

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
        LoadEntryTask this_ = this.owner;
        List list = this.targets;
        ConverterActivity activity = this_.activity;
        Objects.requireNonNull(activity);
        boolean isEmpty = list.isEmpty();
        boolean z = true;
        // The chooser is visible exactly when at least one target exists.
        activity.chooserVisible = true ^ isEmpty;
        if (!list.isEmpty()) {
            FormatListAdapter this_2 = activity.adapter;
            Objects.requireNonNull(this_2);
            Intrinsics.checkNotNullExpressionValue(list, "targets");
            // The full list is kept apart, so the search can filter items from it.
            this_2.allItems = new ArrayList(list);
            this_2.items = list;
            ((RecyclerView) this_2.activity.findViewById(R.id.format_chooser)).setVisibility(0);
            this_2.notifyDataSetChanged();
            // The chooser container fades in only when no converted_file_target extra was given.
            if (activity.getIntent().getStringExtra("converted_file_target") == null) {
                z = false;
            }
            if (!z) {
                ViewUtils.fadeIn(activity.chooserContainer);
            }
        } else {
            ViewUtils.fadeIn(activity.emptyStateContainer);
            int configuration = activity.getResources().getConfiguration().orientation;
            // On landscape screens (orientation 2) that are not large, the empty-state image is
            // hidden (8 = GONE).
            if (!DialogUtils.isLargeScreen(activity, false) && configuration == 2) {
                activity.emptyStateContainer.findViewById(R.id.convert_empty_state_image).setVisibility(8);
            }
        }
        View view = activity.formatsProgressContainer;
        // The progress container is faded out only if still visible (0 = VISIBLE), using the short
        // animation time.
        if (view.getVisibility() == 0) {
            view.animate().alpha(0.0f).setDuration((long) view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime)).setInterpolator(ViewUtils.interpolator).setListener(new HideOnAnimationEnd(view));
        }
        // Both branches end by re-rendering from the current service state.
        activity.onStateChanged(ConverterService.getState());
    }

    public UpdateTargetsTask(LoadEntryTask owner, List targets) {
        this.owner = owner;
        this.targets = targets;
    }
}
