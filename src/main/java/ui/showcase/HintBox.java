/*
 * Builds and measures the hint bubble shown beside a showcase target. The constructor reads the
 * bubble width and elevation padding from resources, inflates the bubble layout, records the
 * layout-direction flag and measures once. The other public fields are filled in by the caller,
 * which must call measureHintView again after changing the bubble's text.
 */
package ui.showcase;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import app.core2.BaseApplication;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;

public class HintBox implements Hint {

    public View view;
    public int bubbleWidth;
    public int bubbleX;
    public int bubbleY;
    public boolean rtl;
    public boolean flipped;
    public int shapeType;
    public int elevationPadding;
    public int measuredWidth;
    public int measuredHeight;
    public int bubbleMargin;
    public int pointerOffset;
    public int targetRadius;
    public int gravity;
    public int targetSize;
    
    public HintBox(int circleShapeType, Context context) {
        this.shapeType = circleShapeType;
        final Resources res = BaseApplication.get().getResources();
        this.bubbleWidth = res.getDimensionPixelSize(R.dimen.hint_bubble_width);
        this.elevationPadding = res.getDimensionPixelSize(R.dimen.hint_bubble_elevation_padding);
        this.view = LayoutInflater.from(context).inflate(R.layout.hint_box, null);
        // rtl is true only when the compatibility helper returns exactly 1 for the current
        // configuration.
        this.rtl = VersionCompatibilityUtils.getInstance().getConfigChangeFlags(BaseApplication.get().getResources().getConfiguration()) == 1;
        // Measuring here makes measuredWidth and measuredHeight valid from construction.
        measureHintView();
    }

    /**
     * Width is forced to bubbleWidth and height is left unconstrained, so measuredHeight grows
     * with the content; a longer message gives a taller bubble.
     */
    public final void measureHintView() {
        view.measure(View.MeasureSpec.makeMeasureSpec(bubbleWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        measuredWidth = view.getMeasuredWidth();
        measuredHeight = view.getMeasuredHeight();
    }
}
