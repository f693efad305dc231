/*
 * API-17 helper: compound drawables follow the text direction, getViewHeight returns the view's
 * layout direction, and density comes from Configuration.
 */
package com.fenlerel.android.ui;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core2.BaseApplication;

public class VersionCompatibilityUtils17 extends VersionCompatibilityUtils16
{
    @Override
    public void setCompoundDrawables(@NonNull TextView tv, @Nullable Drawable leftDrawable, @Nullable Drawable topDrawable, @Nullable Drawable rightDrawable, @Nullable Drawable bottomDrawable)
    {
        // The left and right arguments become start and end, so they swap sides in RTL.
        tv.setCompoundDrawablesRelative(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
    }

    @Override
    public int getViewHeight(View v)
    {
        return v.getLayoutDirection();
    }

    @Override
    public double getScreenDensity()
    {
        double density;

        try
        {
            Configuration config = BaseApplication.get().getResources().getConfiguration();

            // Example: densityDpi 320 gives 2.0; on failure the parent's DisplayMetrics-based
            // result is used.
            density = config.densityDpi / 160.0;
        }
        catch (Throwable t)
        {
            density = super.getScreenDensity();
        }

        return density;
    }
}
