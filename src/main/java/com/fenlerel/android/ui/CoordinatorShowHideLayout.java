/*
 * Keeps a checkable button in step with how far the first child, an AppBarLayout, is collapsed,
 * and gives that button the click listener built in the constructor. setHiderButton must run after
 * the app bar has been added, because it casts child 0 and registers an offset listener on it.
 * onLayout records that child's height after each layout pass.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import app.share.picker.ShowHideClickListener;

public class CoordinatorShowHideLayout extends CoordinatorLayout
{
    public CompoundButton hiderButton;
    public int childHeight = 0;

    public CoordinatorShowHideLayout(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        int touchSlop = viewConfiguration.getScaledTouchSlop();
        clickListener = new ShowHideClickListener(this);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Child 0 is the view setHiderButton treats as the AppBarLayout; its height is read again
        // after every layout.
        childHeight = getChildAt(0).getHeight();
    }

    public static final int defaultValue = 0;

    /**
     * Each call adds one more offset listener. Every one of them reads the hiderButton field, so
     * after setHiderButton(null) they stop touching any button.
     */
    public void setHiderButton(CompoundButton hiderButton)
    {
        this.hiderButton = hiderButton;
        if (hiderButton != null)
            hiderButton.setOnClickListener(clickListener);

        AppBarLayout appBarLayout = ((AppBarLayout) getChildAt(defaultValue));
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                CompoundButton button = CoordinatorShowHideLayout.this.hiderButton;
                if (button != null)
                {
                    // The button is checked while less than half of the bar is scrolled away. With
                    // height 200, offset -60 gives 60 < 100, so it is checked; offset -150 leaves
                    // it unchecked.
                    button.setChecked(-verticalOffset < appBarLayout.getHeight() / 2);
                }
            }
        });
    }

    public OnClickListener clickListener;
}
