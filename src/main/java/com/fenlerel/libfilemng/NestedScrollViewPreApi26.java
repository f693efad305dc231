/*
 * NestedScrollView subclass whose a and b overrides start and stop nested scrolling through the
 * single-argument methods, ignoring the int each receives.
 */
package com.fenlerel.libfilemng;

import android.content.Context;
import androidx.core.widget.NestedScrollView;
import android.util.AttributeSet;

public class NestedScrollViewPreApi26 extends NestedScrollView {
    public NestedScrollViewPreApi26(Context context) {
        super(context);
    }

    public NestedScrollViewPreApi26(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NestedScrollViewPreApi26(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public final boolean a(int i) {
        // 2 is the vertical scroll axis flag, SCROLL_AXIS_VERTICAL.
        return startNestedScroll(2);
    }

    @Override
    public final void b(int i) {
        stopNestedScroll();
    }
}
