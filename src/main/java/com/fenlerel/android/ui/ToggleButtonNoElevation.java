package com.fenlerel.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * Toggle button with elevation always set to zero (0f).
 */

public class ToggleButtonNoElevation extends ToggleButton
{

    public ToggleButtonNoElevation(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setElevation(float elevation)
    {
        super.setElevation(0f);
    }

}
