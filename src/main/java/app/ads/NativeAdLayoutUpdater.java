/*
 * Adapts a NativeAdLayout to its measured size. A width below 400dp moves the button to the bottom
 * and lets the headline span the full width. A width above 400dp aligns the button with the icon
 * and keeps the headline before it. A width of exactly 400dp leaves the current rules unchanged. A
 * height of at least 110dp gets two body lines, otherwise one. It then invalidates and requests
 * layout so the changes take effect.
 */
package app.ads;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenlerel.filemano.R;

public final class NativeAdLayoutUpdater implements Runnable {
    public final NativeAdLayout layout;

    @Override // java.lang.Runnable
    public final void run() {
        int bodyLines;
        NativeAdLayout nativeAdLayout = this.layout;
        DisplayMetrics displayMetrics = nativeAdLayout.getResources().getDisplayMetrics();
        // At density 2.0, 400dp is 800px and the 110dp height threshold is 220px.
        int wideWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400.0f, displayMetrics);
        // Reads sizes from the last measure pass; NativeAdLayout posts this runnable from
        // onSizeChanged, so these values already reflect the new size.
        int measuredHeight = nativeAdLayout.getMeasuredHeight();
        int measuredWidth = nativeAdLayout.getMeasuredWidth();
        // Narrow layouts put the button at the bottom, wide ones align it with the icon
        if (measuredWidth < wideWidth) {
            View button = nativeAdLayout.findViewById(nativeAdLayout.getButtonId());
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
            // A value of 0 removes a rule,
            // and TRUE turns on a boolean rule.
            buttonParams.addRule(RelativeLayout.ALIGN_TOP, 0);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // Only the narrow arrangement uses a top margin from resources; the wide branch sets
            // it back to 0.
            buttonParams.topMargin = nativeAdLayout.getResources().getDimensionPixelSize(R.dimen.native_ad_dialog_type_button_top_margin);
            button.setLayoutParams(buttonParams);
            View headline = nativeAdLayout.findViewById(nativeAdLayout.getTextHeadlineId());
            RelativeLayout.LayoutParams headlineParams = (RelativeLayout.LayoutParams) headline.getLayoutParams();
            // Dropping START_OF lets the headline use the full width above the
            // bottom button.
            headlineParams.addRule(RelativeLayout.START_OF, 0);
            headline.setLayoutParams(headlineParams);
        } else if (measuredWidth > wideWidth) {
            View button = nativeAdLayout.findViewById(nativeAdLayout.getButtonId());
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
            // Puts the button's top level with the icon, which is why the wide branch then zeroes
            // the margin.
            buttonParams.addRule(RelativeLayout.ALIGN_TOP, nativeAdLayout.getIconId());
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            buttonParams.topMargin = 0;
            button.setLayoutParams(buttonParams);
            View headline = nativeAdLayout.findViewById(nativeAdLayout.getTextHeadlineId());
            RelativeLayout.LayoutParams headlineParams = (RelativeLayout.LayoutParams) headline.getLayoutParams();
            // The headline ends at the button's start, so the two stay side by side and do not
            // overlap.
            headlineParams.addRule(RelativeLayout.START_OF, nativeAdLayout.getButtonId());
            headline.setLayoutParams(headlineParams);
        }
        // Example: at density 3.0 the threshold is 330px, so a 300px-tall layout gets 1 body line
        // and a 360px one gets 2.
        if (measuredHeight >= ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110.0f, displayMetrics))) {
            bodyLines = 2;
        } else {
            bodyLines = 1;
        }
        nativeAdLayout.setTextBodyNumLines(bodyLines);
        // invalidate redraws the view, and requestLayout makes the new rules and max-lines value
        // take effect in the next layout.
        nativeAdLayout.invalidate();
        nativeAdLayout.requestLayout();
    }

    public NativeAdLayoutUpdater(NativeAdLayout nativeAdLayout) {
        this.layout = nativeAdLayout;
    }
}
