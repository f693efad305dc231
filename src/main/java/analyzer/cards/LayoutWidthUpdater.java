/*
 * Caps the width of an analyzer fragment's view on wide screens. When the parent's measured width
 * exceeds the tablet maximum dimension, the view gets that fixed width, centered horizontally;
 * otherwise it matches its parent. The parent must be a ViewGroup and the view's params must be
 * FrameLayout.LayoutParams, or the casts throw.
 */
package analyzer.cards;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlerel.analyzer2.AnalyzerFragment;
import com.fenlerel.filemano.R;

public final class LayoutWidthUpdater implements Runnable {
    public final AnalyzerFragment fragment;

    @Override
    public final void run() {
        ViewGroup viewGroup;
        View view = fragment.getView();
        if (view != null) {
            viewGroup = (ViewGroup) view.getParent();
            int measuredWidth = viewGroup.getMeasuredWidth();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            // layoutPasses holds the last parent width handled, so repeated runs at the same width
            // leave the params untouched.
            if (fragment.layoutPasses != measuredWidth) {
                float parseDimension = fragment.getResources().getDimension(R.dimen.fc_settings_maximum_width_tablet);
                float parentWidth = (float) measuredWidth;
                if (parentWidth > parseDimension) {
                    layoutParams.width = (int) fragment.getResources().getDimension(R.dimen.fc_settings_maximum_width_tablet);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    fragment.layoutPasses = (int) parentWidth;
                    view.setLayoutParams(layoutParams);
                    return;
                }
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                fragment.layoutPasses = (int) parentWidth;
                view.setLayoutParams(layoutParams);
            }
        }
    }

    public LayoutWidthUpdater(AnalyzerFragment analyzerFragment) {
        this.fragment = analyzerFragment;
    }
}
