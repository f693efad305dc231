/*
 * TextView whose measure pass swaps the width and height specs, so the height limit bounds its
 * measured width and the width limit bounds its height.
 */
package com.fenlerel.libfilemng;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerticalTextView extends TextView {

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
    }

}
