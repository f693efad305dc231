/*
 * A plain view whose layout width is overwritten with the additionalPadingNativeAdEnd dimension at
 * every measure, before the normal measure runs with the spec the parent passed in.
 */
package com.fenlerel.android.ads.natives.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;

public class WidthChangingAdView extends View {

    public WidthChangingAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // The parent built widthMeasureSpec from the old params, so the new width is only
        // reflected in a later layout pass.
        params.width = getContext().getResources().getDimensionPixelSize(R.dimen.additionalPadingNativeAdEnd);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
