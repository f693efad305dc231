/*
 * Tints the image with the icon color through updateColorFilter when a non-light theme is active
 * and either useThemeTint or makeWhite is set. setMakeWhite changes the flag only when
 * useThemeTint is off, since the tint already applies otherwise.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;

import app.backup.ThemeHelper;

import com.fenlerel.android.ui.slowstufflist.SizeTellingImageView;
import com.fenlerel.filemano.R;

public class ImageViewThemed extends SizeTellingImageView {
    public boolean useThemeTint;
    public boolean makeWhite;

    public ImageViewThemed(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ImageViewThemed);
            // The useThemeTint attribute gives useThemeTint, defaulting to true. Without attrs,
            // both flags stay false and no filter is set here.
            useThemeTint = a.getBoolean(R.styleable.ImageViewThemed_useThemeTint, true);
            a.recycle();
            updateColorFilter();
        }
    }

    public void updateColorFilter() {
        // A light theme always clears the filter; otherwise SRC_IN replaces the image's colors
        // with the icon color and keeps its alpha.
        if (ThemeHelper.isLightTheme(getContext()) || (!makeWhite && !useThemeTint)) {
            setColorFilter(null);
        } else {
            setColorFilter(getContext().getResources().getColor(R.color.ms_iconColor), PorterDuff.Mode.SRC_IN);
        }
    }

    public void setMakeWhite(boolean makeWhite) {
        if (!((this.makeWhite == makeWhite) || useThemeTint)) {
            this.makeWhite = makeWhite;
            updateColorFilter();
            invalidate();
        }
    }

    @Override
    public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
        // Returning false keeps parents from scrolling to bring part of this view on screen.
        return false;
    }
}
