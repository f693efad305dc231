/*
 * Scroll view that paints fading bands in the theme background color over its top and bottom edges
 * while more content lies beyond them. updateShaders builds both gradients from the visible
 * rectangle and runs after each layout and each invalidate. draw paints a band for each end not
 * yet reached, and onScrollChanged invalidates when the view reaches or leaves either end.
 * isAtBottom measures against the last child added, so a child must exist before the first draw or
 * scroll.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;

import com.fenlerel.filemano.R;

import app.util.DensityUtils;

public class CustomScrollViewWithShader extends NestedScrollView
{
    public Paint paint = new Paint();
    public Shader topShader;
    public Shader bottomShader;
    public RectF shaderRect = new RectF();
    public Rect visibleRect = new Rect();
    public boolean wasAtBottom = false;
    /**
     * This starts true because a new view sits at scrollY 0; wasAtBottom starts false.
     */
    public boolean wasAtTop = true;
    /**
     * Band height: 42 dp converted to pixels.
     */
    public int shaderHeight = DensityUtils.dpToPx(42.0F);
    /**
     * Set by addView; isAtBottom compares this child's bottom edge with the scrolled viewport.
     */
    public View lastChild;

    public CustomScrollViewWithShader(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    @ColorInt
    private int getBaseColor()
    {
        // Resolves fb_common_background in the current theme; data holds the color when the
        // attribute resolves to one.
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.fb_common_background, tv, true);
        return tv.data;
    }

    public final void updateShaders()
    {
        // The local visible rectangle includes the scroll offset, so it moves as the content
        // scrolls. That is why both gradients are rebuilt on every invalidate.
        getLocalVisibleRect(visibleRect);
        int bottom = visibleRect.bottom;
        float startFactory = (float) bottom - shaderHeight;
        // Fades from alpha 51 (255 * 0.2, truncated) at shaderHeight above the bottom edge to
        // opaque at the edge; CLAMP keeps the end colors outside that range. draw paints this
        // shader in the bottom band.
        topShader = new LinearGradient(
                0, startFactory, 0, bottom,
                ColorUtils.setAlphaComponent(getBaseColor(), (int) (255 * 0.2f)),
                ColorUtils.setAlphaComponent(getBaseColor(), 255),
                Shader.TileMode.CLAMP
        );

        int top = visibleRect.top;
        float endFactory = (float) top + shaderHeight;
        // Mirror of the gradient above: opaque at the top edge and alpha 51 at shaderHeight below
        // it. draw uses it for the top band.
        bottomShader = new LinearGradient(
                0, endFactory, 0, top,
                ColorUtils.setAlphaComponent(getBaseColor(), (int) (255 * 0.2f)),
                ColorUtils.setAlphaComponent(getBaseColor(), 255),
                Shader.TileMode.CLAMP
        );
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        super.addView(child, index, params);
        lastChild = getChildAt(getChildCount() - 1);
    }

    public final boolean isAtBottom()
    {
        // The difference is zero when the viewport's bottom meets the last child's bottom. For
        // example, child bottom 1200, height 800 and scrollY 400 give 0.
        int diff = (lastChild.getBottom() - (getHeight() + getScrollY()));
        return diff == 0;
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        // Bottom band: drawn unless the view is scrolled to the end, covering the last
        // shaderHeight pixels of the visible rectangle.
        if (!isAtBottom())
        {
            paint.setShader(topShader);
            shaderRect.set(visibleRect);
            shaderRect.top = shaderRect.bottom - shaderHeight;
            canvas.drawRect(shaderRect, paint);
        }

        // Top band: drawn whenever the view is scrolled away from the top, covering the first
        // shaderHeight pixels.
        boolean isAtTop = getScrollY() == 0;
        if (!isAtTop)
        {
            paint.setShader(bottomShader);
            shaderRect.set(visibleRect);
            shaderRect.bottom = shaderRect.top + shaderHeight;
            canvas.drawRect(shaderRect, paint);
        }
    }

    @Override
    public void invalidate()
    {
        // Rebuilding the shaders here means each redraw request, including those from
        // onScrollChanged, refreshes visibleRect and both gradients.
        super.invalidate();
        updateShaders();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        updateShaders();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);

        // Invalidates when either end is reached or left, and also on every scroll step while the
        // view sits at an end.
        boolean isAtBottom = isAtBottom();
        if (isAtBottom != wasAtBottom)
        {
            invalidate();
        }
        wasAtBottom = isAtBottom;
        if (wasAtBottom)
        {
            invalidate();
        }

        boolean isAtTop = getScrollY() == 0;
        if (isAtTop != wasAtTop)
        {
            invalidate();
        }
        wasAtTop = isAtTop;
        if (wasAtTop)
        {
            invalidate();
        }
    }
}
