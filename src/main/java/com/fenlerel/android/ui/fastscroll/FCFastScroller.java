/*
 * A PlaceholderViews subclass that adds only the constructor used by XML inflation. Its onLayout
 * override passes straight to the superclass.
 */
package com.fenlerel.android.ui.fastscroll;

import android.content.Context;
import android.util.AttributeSet;

import app.core.base.ui.fastscroll.PlaceholderViews;

public class FCFastScroller extends PlaceholderViews
{
    public FCFastScroller(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }
}
