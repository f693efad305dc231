package app.ads;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenlerel.filemano.R;

/**
 * Arranges the button and headline by the layout's width, and sets one or two body lines by its
 * height.
 */
public final class NativeAdLayoutUpdater implements Runnable {
    public final NativeAdLayout layout;

    @Override // java.lang.Runnable
    public final void run() {
        int i;
        NativeAdLayout nativeAdLayout = this.layout;
        DisplayMetrics displayMetrics = nativeAdLayout.getResources().getDisplayMetrics();
        // Unit 1 is dip. At density 2.0, 400dp is 800px and the 110dp height threshold is 220px.
        int wideWidth = (int) TypedValue.applyDimension(1, 400.0f, displayMetrics);
        int measuredHeight = nativeAdLayout.getMeasuredHeight();
        int measuredWidth = nativeAdLayout.getMeasuredWidth();
        // Narrow layouts put the button at the bottom, wide ones align it with the icon
        if (measuredWidth < wideWidth) {
            View button = nativeAdLayout.findViewById(nativeAdLayout.getButtonId());
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
            // Rule 6 is ALIGN_TOP and rule 12 is ALIGN_PARENT_BOTTOM. A value of 0 removes a rule,
            // and -1 turns on a boolean rule.
            buttonParams.addRule(6, 0);
            buttonParams.addRule(12, -1);
            buttonParams.topMargin = nativeAdLayout.getResources().getDimensionPixelSize(R.dimen.native_ad_dialog_type_button_top_margin);
            button.setLayoutParams(buttonParams);
            View headline = nativeAdLayout.findViewById(nativeAdLayout.getTextHeadlineId());
            RelativeLayout.LayoutParams headlineParams = (RelativeLayout.LayoutParams) headline.getLayoutParams();
            // Rule 16 is START_OF. Dropping it lets the headline use the full width above the
            // bottom button.
            headlineParams.addRule(16, 0);
            headline.setLayoutParams(headlineParams);
        } else if (measuredWidth > wideWidth) {
            // A width of exactly 400dp matches neither branch, so the previous arrangement stays.
            View button = nativeAdLayout.findViewById(nativeAdLayout.getButtonId());
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
            buttonParams.addRule(6, nativeAdLayout.getIconId());
            buttonParams.addRule(12, 0);
            buttonParams.topMargin = 0;
            button.setLayoutParams(buttonParams);
            View headline = nativeAdLayout.findViewById(nativeAdLayout.getTextHeadlineId());
            RelativeLayout.LayoutParams headlineParams = (RelativeLayout.LayoutParams) headline.getLayoutParams();
            headlineParams.addRule(16, nativeAdLayout.getButtonId());
            headline.setLayoutParams(headlineParams);
        }
        // A height of 110dp or more gives the body two lines, otherwise one.
        if (measuredHeight >= ((int) TypedValue.applyDimension(1, 110.0f, displayMetrics))) {
            i = 2;
        } else {
            i = 1;
        }
        nativeAdLayout.setTextBodyNumLines(i);
        nativeAdLayout.invalidate();
        nativeAdLayout.requestLayout();
    }

    public NativeAdLayoutUpdater(NativeAdLayout nativeAdLayout) {
        this.layout = nativeAdLayout;
    }
}
