/*
 * Frame that inflates a fixed header above a NestedScrollView and routes each child added
 * afterwards into that scroll view, so the content scrolls under the header. Non-header children
 * are clipped to the area below the header. The header's elevation grows with the scroll position
 * up to 4 dp.
 */
package com.fenlerel.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.fenlerel.filemano.R;

@SuppressLint({"NewApi"})
public class CustomScrollView extends FrameLayout
{
    public View headerView;
    public NestedScrollView scrollView;
    public static final int initialOffset = 0;

    public CustomScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setWillNotDraw(false);
        LayoutInflater.from(getContext()).inflate(R.layout.custom_scrollview, this);
        headerView = findViewById(R.id.head);
        // The header starts flat; ScrollElevationListener raises it once scrolling begins.
        ViewCompat.setElevation(headerView, 0.0f);
        scrollView = ((NestedScrollView) findViewById(R.id.scroll));
        scrollView.setOnScrollChangeListener(new ScrollElevationListener());
    }

    // While the constructor inflates the layout, scrollView is still null, so the header and the
    // scroll view themselves land in this frame. After that, XML children and children passed to
    // the shorter addView overloads, which delegate here, go into the scroll view.
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        if (this.scrollView != null)
        {
            this.scrollView.addView(child, index, params);
            return;
        }
        super.addView(child, index, params);
    }

    public boolean drawChild(Canvas canvas, View child, long drawingTime)
    {
        if (child == this.headerView)
        {
            return super.drawChild(canvas, child, drawingTime);
        }
        canvas.save();
        // Every child other than the header is drawn only in the band from the header's height
        // down to this view's bottom.
        canvas.clipRect(new RectF(0.0F, this.headerView.getHeight(), getWidth(), getHeight()));
        super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return true;
    }

    public class ScrollElevationListener implements NestedScrollView.OnScrollChangeListener
    {
        public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
        {
            // This is 4 dp in pixels, rounded. At density 2.0, 8 + 0.5 truncates to 8.
            int px = (int) (Resources.getSystem().getDisplayMetrics().density * 4 + 0.5f);
            // Elevation equals the scroll distance, capped at 4 dp. At density 2.0, scrollY 3
            // gives 3 and scrollY 50 gives 8.
            float pos = (int) Math.min((float)px, (float)Math.abs(CustomScrollView.this.scrollView.getScrollY()));
            ViewCompat.setElevation(CustomScrollView.this.headerView, pos);
        }
    }
}
