/*
 * View whose height, from API 23 on and once attached to a window with insets, becomes the top
 * system inset (at least 24dp) plus 16dp; otherwise the normally measured height stands.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.Nullable;

import app.util.DensityUtils;

public class TopInsetView extends View
{
    public TopInsetView(final Context context, @Nullable final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            final WindowInsets insets = getRootWindowInsets();

            if (insets != null)
            {
                this.getMeasuredHeight();
                final int topInset = insets.getSystemWindowInsetTop();
                final int minimum = DensityUtils.dpToPx(24.0f);
                // Example with dpToPx(24) = 48 and dpToPx(16) = 32: a 50px inset gives 50 + 32 =
                // 82px, and a 0px inset gives 48 + 32 = 80px.
                final int height = Math.max(topInset, minimum) + DensityUtils.dpToPx(16.0f);
                setMeasuredDimension(this.getMeasuredWidth(), height);
            }
        }
    }
}
