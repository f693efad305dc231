/*
 * Image view for tab actions. After a configuration change it re-reads its width and horizontal
 * padding from dimension resources, and it clears the hover state when disabled.
 */
package com.fenlerel.android.ui.tworowsmenu;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenlerel.filemano.R;

public class ActionsImageView extends AppCompatImageView {
    public ActionsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // update the dimensions
        Resources res = getContext().getResources();
        int actionWidth = res.getDimensionPixelSize(R.dimen.mstrt_tabs_action_width);
        int actionPadding = res.getDimensionPixelSize(R.dimen.mstrt_tabs_action_padding);
        boolean requestLayout = false;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Only changed values set the flag, so an unchanged configuration causes no extra layout
        // pass.
        if (layoutParams.width != actionWidth) {
            layoutParams.width = actionWidth;
            requestLayout = true;
        }
        if (getPaddingLeft() != actionPadding || getPaddingRight() != actionPadding) {
            // Top and bottom padding keep their current values.
            setPadding(actionPadding, getPaddingTop(), actionPadding, getPaddingBottom());
            requestLayout = true;
        }
        if (requestLayout) {
            requestLayout();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            // Without this, a disabled view could keep showing its hovered state.
            setHovered(false);
        }
    }
}
