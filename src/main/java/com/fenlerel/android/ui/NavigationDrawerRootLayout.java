/*
 * Navigation view that reports every mouse-wheel scroll as handled, so those events are not passed
 * on; other generic motion events go to the base class.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.navigation.NavigationView;

public class NavigationDrawerRootLayout extends NavigationView {
    public NavigationDrawerRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_SCROLL) {
            return true;
        } else {
            return super.onGenericMotionEvent(event);
        }
    }
}
