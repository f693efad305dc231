/*
 * Forwards drawing, sizing, bounds, alpha, filtering and invalidation to a replaceable inner
 * drawable, so the shown image can change without replacing this object in its host. Bounds set on
 * this object are mirrored onto the delegate, and setDelegate copies the current bounds to a new
 * one. With no delegate it draws nothing, reports no intrinsic size and is transparent.
 */
package com.fenlerel.connect.client.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/*
 * Class for delegating a drawable.
 */
public final class DelegatingDrawable extends Drawable 
{

    private Drawable delegate;
    
    private boolean mutated;

    public DelegatingDrawable(Drawable delegate) 
    {
        this.delegate = delegate;
    }
    
    public void setDelegate(Drawable delegate)
    {
        // Refuses this object as its own delegate, since draw and invalidateSelf would then call
        // back into themselves without end. Passing null clears the image; in either case the host
        // is invalidated.
        if(delegate != this)
        {
            Rect rect = getBounds();
            this.delegate = delegate;
            if(this.delegate != null)
            {
                this.delegate.setBounds(rect);
            }
            invalidateSelf();
        }
    }
    
    @Override
    public void draw(Canvas canvas) 
    {
        if (delegate != null)
        {
            delegate.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicHeight() 
    {
        return delegate != null ? delegate.getIntrinsicHeight() : -1;
    }

    @Override
    public int getIntrinsicWidth() 
    {
        return delegate != null ? delegate.getIntrinsicWidth() : -1;
    }

    @Override
    public int getOpacity() 
    {
        return delegate != null ? delegate.getOpacity() : PixelFormat.TRANSPARENT;
    }
    
    /**
     * Calls super first so this drawable is redrawn, then invalidates the delegate as well.
     */
    @Override
    public void invalidateSelf() 
    {
        super.invalidateSelf();
        if (delegate != null)
        {
            delegate.invalidateSelf();
        }
    }
    
    /**
     * Mutates the delegate at most once, and only when a delegate is present and the base mutate
     * returns this object. With no delegate the call does nothing, and a later call can still take
     * effect.
     */
    @Override
    public Drawable mutate() 
    {
        if (delegate != null && !mutated) 
        {
            if (super.mutate() == this) 
            {
                delegate.mutate();
                mutated = true;
            }
        }
        
        return this;
    }

    @Override
    public void setAlpha(int alpha) 
    {
        if (delegate != null)
        {
            delegate.setAlpha(alpha);
        }
    }
    
    @Override
    public void setBounds(int left, int top, int right, int bottom) 
    {
        // Calls super first so getBounds reflects the new rectangle before the delegate receives
        // the same values.
        super.setBounds(left, top, right, bottom);
        if (delegate != null)
        {
            delegate.setBounds(left, top, right, bottom);
        }
    }
    
    @Override
    public void setBounds(Rect bounds) 
    {
        super.setBounds(bounds);
        if (delegate != null)
        {
            delegate.setBounds(bounds);
        }
    }

    @Override
    public void setColorFilter(ColorFilter color) 
    {
        if (delegate != null)
        {
            delegate.setColorFilter(color);
        }
    }

    @Override
    public void setDither(boolean dither) 
    {
        if (delegate != null)
        {
            delegate.setDither(dither);
        }
    }

    @Override
    public void setFilterBitmap(boolean filter) 
    {
        if (delegate != null)
        {
            delegate.setFilterBitmap(filter);
        }
    }
}
