/*
 * A vertical LinearLayout whose measured height can be capped through setMaxGovernedHeight, and
 * which reports size and configuration changes to its listener, cast to DropDownPopup. Each
 * measure pass records the incoming specs for the two getters, measures normally, then measures
 * again at exactly the cap when the content is taller. maxGovernedHeight is volatile, and
 * onMeasure and setMaxGovernedHeight are synchronized, so setting the cap waits for any measure
 * pass in progress.
 */
package app.share;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

public class MeasuredLinearLayout extends LinearLayout implements HeightGoverned {

    /**
     * WRAP_CONTENT (-2) means no cap; any other value is a height in pixels.
     */
    public volatile int maxGovernedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int lastMeasureHeight;

    public ChildHeightChangeListener heightListener;
    public int lastMeasureWidth;

    public MeasuredLinearLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public int getLastMeasureSpecHeight() {
        return lastMeasureHeight;
    }

    @Override
    public int getLastMeasureSpecWidth() {
        return lastMeasureWidth;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (heightListener != null) {
            ((DropDownPopup)heightListener).checkOrientation(newConfig);
        }
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Stores the raw measure specs, not the resulting sizes.
        lastMeasureWidth = widthMeasureSpec;
        lastMeasureHeight = heightMeasureSpec;
        int measureHeight = getMeasuredHeight();
        int max = maxGovernedHeight;
        // With a cap of 400 px and content measuring 650 px, the layout is measured again at
        // exactly 400 px.
        if (max != ViewGroup.LayoutParams.WRAP_CONTENT && measureHeight > max) {
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.EXACTLY));

            if (heightListener != null) {
                // When tryShowOnce returns true, another layout is posted rather than requested
                // now, so it runs after the current measure pass.
                if (((DropDownPopup) heightListener).tryShowOnce()) {
                    post(this::requestLayout);
                }
            }
        }

        int actualHeight = getMeasuredHeight();
        // When the parent imposes no height limit and the first child is a ListView, the height is
        // multiplied by the list's item count and held to the cap again. Exceptions here are
        // swallowed, and the height measured so far is kept.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            try {
                View firstChild = getChildAt(0);
                if (firstChild instanceof ListView) {
                    ListView list = (ListView) firstChild;
                    int count = list.getCount();
                    actualHeight *= count;
                    if (max != ViewGroup.LayoutParams.WRAP_CONTENT && actualHeight > max) {
                        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.EXACTLY));
                        actualHeight = max;
                        if (heightListener != null) {
                            if (((DropDownPopup) heightListener).tryShowOnce()) {
                                post(this::requestLayout);
                            }
                        }
                    } else {
                        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST));
                    }
                }
            } catch (Exception ignored) {
            }
        }
        int newHeight = actualHeight;

        // Keeps the width from the last super.onMeasure, but always sets the height to
        // actualHeight, overriding whatever the remeasures produced.
        setMeasuredDimension(getMeasuredWidth(), newHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener's vertical offset is updated with the new height only when the height
        // actually changed.
        if (oldh != h) {
            if (heightListener != null) {
                ((DropDownPopup)heightListener).setVerticalOffset(h);
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setChildHeightChangeListener(ChildHeightChangeListener listener) {
        heightListener = listener;
    }

    @Override
    public synchronized void setMaxGovernedHeight(int newHeight) {
        maxGovernedHeight = newHeight;
    }
}
