/*
 * A RecyclerView that adds MEASURED_STATE_TOO_SMALL to its measured width, so a parent reading the
 * measured state sees that it wants more width. It also turns off the layout manager's measurement
 * cache, so every measure pass measures again.
 */
package com.fenlerel.libfilemng.fragment.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class WideRecyclerView extends RecyclerView
{
    public WideRecyclerView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec)
    {
        super.onMeasure(widthSpec, heightSpec);
        int w = getMeasuredWidth();
        // mark the measured width as too small
        final int newFlag = View.MEASURED_STATE_TOO_SMALL;
        // The flag sits in the state bits of the packed value, so getMeasuredWidth still returns
        // the plain size.
        setMeasuredDimension(w | newFlag, getMeasuredHeight());
    }

    @Override
    public void setLayoutManager(LayoutManager layout)
    {
        // A null layout throws NullPointerException here, before the superclass gets it.
        layout.setMeasurementCacheEnabled(false);
        super.setLayoutManager(layout);
    }
}
