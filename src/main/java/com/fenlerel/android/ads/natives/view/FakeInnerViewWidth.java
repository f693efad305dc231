/*
 * A FrameLayout that measures itself normally, then re-measures its first child with an
 * unspecified width so that child takes its natural width, even past this frame's edges, while
 * keeping the parent's height spec.
 */
package com.fenlerel.android.ads.natives.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FakeInnerViewWidth extends FrameLayout {
    public FakeInnerViewWidth(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0) {
            // This runs after super.onMeasure, so this frame's own measured size stays as the
            // parent's spec allowed, and only the child's width changes.
            getChildAt(0).measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    heightMeasureSpec);
        }
    }
}
