/*
 * Two-pane SlidingPaneLayout whose first child takes slideRatio of the width and whose second
 * child takes the rest minus miniWidth, starting miniWidth in from the start edge. onMeasure sizes
 * both children itself and pads the end side of the second pane in proportion to slideOffset. The
 * panel listener set in onFinishInflate keeps slideOffset current and relays each event to every
 * entry of panelSlideListeners. Orientation picks slideRatio at construction and on each
 * configuration change, while the layout direction is read once, in the constructor.
 */
package com.fenlerel.android.ui;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.fenlerel.filemano.R;

import app.about.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class TwoPaneMaterialLayout extends SlidingPaneLayout
{
    /**
     * 0.22 of the width in either landscape orientation, 0.32 otherwise.
     */
    public float slideRatio = 0f;
    /**
     * Runs from 0 when closed to 1 when open, as last reported by the panel callbacks or forced to
     * 1 by onMeasure while the layout is open and slideable.
     */
    public float slideOffset = 0f;
    public boolean isRtl = false;
    public int miniWidth;

    public List<PanelSlideListener> panelSlideListeners = new ArrayList<>();
    /** The same list, under the name the panes' own listeners use. */
    public final List<PanelSlideListener> listeners = panelSlideListeners;

    public TwoPaneMaterialLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        int screenOrientation = ActivityUtils.getScreenOrientation();

        if (screenOrientation == SCREEN_ORIENTATION_LANDSCAPE || screenOrientation == SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
        {
            slideRatio = 0.22f;
        }
        else
        {
            slideRatio = 0.32f;
        }

        miniWidth = getContext().getResources().getDimensionPixelSize(R.dimen.fb_twopane_mini_width);

        TypedArray a = getContext().obtainStyledAttributes(
                new int[] {
                        R.attr.fb_twopane_shadow_drawable});

        // The theme attribute must resolve to a drawable; in RTL it must also be a
        // GradientDrawable, or the cast below throws.
        Drawable drawable = a.getDrawable(0);
        a.recycle();

        isRtl = VersionCompatibilityUtils.getInstance().getConfigChangeFlags(getResources().getConfiguration()) == View.LAYOUT_DIRECTION_RTL;

        if (isRtl)
        {
            // mutate gives this view its own drawable state, so flipping the gradient does not
            // change other users of the same themed drawable.
            drawable = drawable.mutate();
            GradientDrawable r = (GradientDrawable) drawable;
            r.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
            setShadowDrawableRight(drawable);
        }
        else
        {
            setShadowDrawableLeft(drawable);
        }
        // A fade color of 0 is fully transparent, so the sliding pane is not dimmed.
        setSliderFadeColor(0);
    }


    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);

        int screenOrientation = ActivityUtils.getScreenOrientation();

        if (screenOrientation == SCREEN_ORIENTATION_LANDSCAPE || screenOrientation == SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
        {
            slideRatio = 0.22f;
        }
        else
        {
            slideRatio = 0.32f;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onFinishInflate()
    {
        super.onFinishInflate();


        // Requires a second child that is a ViewGroup; it is offset by miniWidth from the start
        // edge.
        ViewGroup detailPane = (ViewGroup) getChildAt(1);

        LayoutParams params = (LayoutParams) detailPane.getLayoutParams();
        params.setMarginStart(miniWidth);
        detailPane.setLayoutParams(params);

        setPanelSlideListener(new SimplePanelSlideListener()
        {
            @Override
            public void onPanelSlide(View panel, float slideOffset)
            {
                super.onPanelSlide(panel, slideOffset);

                TwoPaneMaterialLayout.this.slideOffset = slideOffset;

                for (PanelSlideListener panelSlideListener : panelSlideListeners)
                {
                    panelSlideListener.onPanelSlide(panel, slideOffset);
                }
            }

            @Override
            public void onPanelOpened(View panel)
            {
                super.onPanelOpened(panel);

                for (PanelSlideListener panelSlideListener : panelSlideListeners)
                {
                    panelSlideListener.onPanelOpened(panel);

                    TwoPaneMaterialLayout.this.slideOffset = 1.0f;
                }
            }

            @Override
            public void onPanelClosed(View panel)
            {
                super.onPanelClosed(panel);

                for (PanelSlideListener panelSlideListener : panelSlideListeners)
                {
                    panelSlideListener.onPanelClosed(panel);

                    TwoPaneMaterialLayout.this.slideOffset = 0.0f;
                }
            }
        });

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        try
        {
            // An ArrayIndexOutOfBoundsException from the base class is printed and the event is
            // not intercepted, so it goes on to the children.
            return super.onInterceptTouchEvent(ev);
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // An open, slideable layout is measured as fully open, whatever offset was last recorded.
        if (isSlideable() && isOpen())
        {
            slideOffset = 1.0f;
        }

        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Example: width 1000 in landscape gives masterWidth 220; with miniWidth 60, detailWidth
        // is 940.
        int masterWidth = (int) (width * slideRatio);
        int detailWidth =  (width - miniWidth);

        getChildAt(0).getLayoutParams().width = masterWidth;
        getChildAt(1).getLayoutParams().width = detailWidth;

        // Both children get exact sizes before super.onMeasure runs, with their layout param
        // widths set to match.
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(masterWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        getChildAt(1).measure(MeasureSpec.makeMeasureSpec(detailWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        ViewGroup pane2 = (ViewGroup) getChildAt(1);

        // With master 220, miniWidth 60 and offset 0.5, the padding is 80; it falls to 0 when the
        // layout is closed.
        int padding = (masterWidth - miniWidth);

        padding = (int) (padding * slideOffset);

        // setPadding takes left and right, so the value lands on the right in LTR and on the left
        // in RTL, the end side either way; the other side keeps its current padding.
        int paddingStart = isRtl ? padding : pane2.getPaddingLeft();
        int paddingEnd = isRtl ? pane2.getPaddingRight() : padding;

        pane2.setPadding(paddingStart, pane2.getPaddingTop(), paddingEnd, pane2.getPaddingBottom());

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
