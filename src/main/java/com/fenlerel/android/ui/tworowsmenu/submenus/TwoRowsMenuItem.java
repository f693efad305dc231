/*
 * Menu item that reports its base icon and can hide its checkable state. getIcon unwraps the
 * private layered drawable and returns only its first layer. isCheckable and isChecked both report
 * false when the override flag is set, an overlay icon exists and an icon is stored.
 */
package com.fenlerel.android.ui.tworowsmenu.submenus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.fenlerel.android.ui.menu.MenuItemImpl;

public final class TwoRowsMenuItem extends MenuItemImpl
{
    TwoRowsMenuItem(Context context)
    {
        super ( context );
        // Items start enabled.
        setEnabled ( true );
    }

    int rowIndex = -1;
    boolean checkableOverride = false;
    Drawable overlayIcon = null;
    int flags = 0;

    boolean hasOverlay = false;

    /**
     * Returns the stored drawable as is, layered wrapper included, unlike getIcon.
     */
    public final Drawable getBaseIcon()
    {
        return super.getIcon();
    }

    @Override
    public final Drawable getIcon()
    {
        Drawable drawable = super.getIcon();
        // Only the private layered class is unwrapped; any other drawable, or null, passes through
        // unchanged.
        if ( drawable instanceof IconLayerDrawable )
        {
            IconLayerDrawable ilDrawable = ( IconLayerDrawable)drawable;
            drawable = ilDrawable.getBaseDrawable();
        }
        return drawable;
    }

    @Override
    public final boolean isCheckable()
    {
        // All three conditions must hold; without an overlay or an icon, the base checkable state
        // applies.
        if ( checkableOverride && overlayIcon != null && super.getIcon() != null )
            return false;
        return super.isCheckable();
    }

    @Override
    public final boolean isChecked()
    {
        if ( checkableOverride && overlayIcon != null && super.getIcon() != null )
            return false;
        return super.isChecked();
    }

    @Override
    public final boolean isEnabled()
    {
        return super.isEnabled();
    }

    @Override
    public final android.support.v4.b.a.b setIcon(int icon)
    {
        super.setIcon(icon);
        // Returns this item so calls can be chained.
        return this;
    }

    @Override
    public final android.support.v4.b.a.b setIcon(Drawable icon)
    {
        super.setIcon(icon);
        return this;
    }

    private final static class IconLayerDrawable extends LayerDrawable
    {
        public IconLayerDrawable(Drawable[] layers)
        {
            super(layers);
        }

        public final Drawable getBaseDrawable()
        {
            // Layer 0 is taken as the base icon.
            return super.getDrawable (0);
        }

        @Override
        public final void draw(Canvas canvas)
        {
            super.draw(canvas);
        }
    }
}
