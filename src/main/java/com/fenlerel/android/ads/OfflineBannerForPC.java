/*
 * Offline banner layout that sizes itself to the native ad height and picks between a vertical and
 * a horizontal text block. onFinishInflate looks up the child views and then calls adjustLayout.
 * Each configuration change calls adjustLayout again, so dimensions and margins follow the new
 * resources and screen size. The child fields must be set before adjustLayout runs.
 */
package com.fenlerel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerel.filemano.R;

import app.share.picker.ViewUtils;
import app.util.DensityUtils;

public class OfflineBannerForPC extends LinearLayout {

    public View buttonView;
    public TextView titleView;
    public TextView subtitleView;
    public LinearLayout verticalTextLayout;
    public LinearLayout horizontalTextLayout;

    public OfflineBannerForPC(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The context must be an Activity, since the screen height is read from its window's default
     * display.
     */
    public final void adjustLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float density = getResources().getDisplayMetrics().density;
        // Converts the screen height to dp; for example, 1080 px at density 2.75 gives about 393
        // dp.
        float screenHeightDp = (float) metrics.heightPixels / density;

        int height = getResources().getDimensionPixelSize(R.dimen.native_ad_height);
        ViewGroup.LayoutParams lp = getLayoutParams();
        ViewGroup.LayoutParams buttonLp = buttonView.getLayoutParams();

        // Sizes and margins change only once the view has layout params from a parent. The text
        // layout switch below runs either way.
        if (lp != null) {
            lp.height = height;
            setLayoutParams(lp);

            int titleMarginStart, subtitleMarginStart, titleMarginTop, subtitleMarginBottom, buttonWidthHeight;

            ViewGroup.MarginLayoutParams titleLp = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            ViewGroup.MarginLayoutParams subtitleLp = (ViewGroup.MarginLayoutParams) subtitleView.getLayoutParams();
            ViewGroup.MarginLayoutParams buttonMarginLp = (ViewGroup.MarginLayoutParams) buttonView.getLayoutParams();

            // Banners taller than 50 dp get roomier spacing and a 54 dp button. For example, a 90
            // dp banner gets the larger values, while exactly 50 dp gets the compact ones.
            if (lp.height / density > 50) {
                titleMarginStart = DensityUtils.dpToPx(23);
                titleMarginTop = DensityUtils.dpToPx(18);
                buttonWidthHeight = DensityUtils.dpToPx(54);
                subtitleMarginBottom = DensityUtils.dpToPx(10);
            } else {
                titleMarginStart = DensityUtils.dpToPx(7);
                titleMarginTop = DensityUtils.dpToPx(4);
                buttonWidthHeight = DensityUtils.dpToPx(38);
                subtitleMarginBottom = 0;
            }

            subtitleMarginStart = titleMarginStart;
            titleLp.setMarginStart(titleMarginStart);
            subtitleLp.setMarginStart(subtitleMarginStart);
            buttonMarginLp.setMarginEnd(titleMarginStart);

            // setMargins then sets all four sides. The start margin is also reused as the
            // subtitle's bottom margin and as the button's top, end and bottom margins.
            titleLp.setMargins(titleMarginStart, titleMarginTop, 0, subtitleMarginBottom);
            subtitleLp.setMargins(subtitleMarginStart, 0, 0, titleMarginStart);
            buttonMarginLp.setMargins(0, titleMarginStart, titleMarginStart, titleMarginStart);

            // The button stays square at the chosen size.
            buttonLp.height = buttonWidthHeight;
            buttonLp.width = buttonWidthHeight;

            titleView.setLayoutParams(titleLp);
            subtitleView.setLayoutParams(subtitleLp);
            buttonView.setLayoutParams(buttonMarginLp);
            buttonView.setLayoutParams(buttonLp);

            titleView.invalidate();
            subtitleView.invalidate();
            buttonView.invalidate();
        }

        // Screens at least 480 dp tall stack the title and subtitle vertically. Shorter ones, like
        // the 393 dp example, use the horizontal layout.
        if (screenHeightDp >= 480) {
            ViewUtils.show2(verticalTextLayout);
            ViewUtils.hideGone(horizontalTextLayout);
        } else {
            ViewUtils.show2(horizontalTextLayout);
            ViewUtils.hideGone(verticalTextLayout);
        }

        requestLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        adjustLayout();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        verticalTextLayout = findViewById(R.id.layout_vertical_text);
        horizontalTextLayout = findViewById(R.id.layout_horizontal_text);

        titleView = findViewById(R.id.title_message_vert);
        subtitleView = findViewById(R.id.subtitle_message_vert);

        buttonView = findViewById(R.id.button_vertical);

        adjustLayout();
    }
}
