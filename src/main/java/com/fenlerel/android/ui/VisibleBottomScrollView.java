/*
 * A ScrollView that tries to stay at its bottom whenever its configuration changes or its layout
 * is requested, as long as its horizontal scroll offset is zero.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import app.share.picker.ScrollToBottomRunnable;

public class VisibleBottomScrollView extends ScrollView
{
    public VisibleBottomScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The configuration change is already applied here, so fullScroll(FOCUS_DOWN) jumps
        // straight to the bottom.
        if (getScrollX() == 0)
            fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void requestLayout()
    {
        super.requestLayout();

        // The runnable is posted rather than run here, so it executes after this layout request
        // instead of before the new sizes are known.
        if (getScrollX() == 0)
            post(new ScrollToBottomRunnable(this));
    }
}
