/*
 * Measures a LinearLayout as a square or width-capped box chosen by the side value of a
 * SideAttributes read from the layout's attributes, then can snap both sides down to the largest
 * density-scaled entry of allowedSizes that fits the width.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.share.picker.SideAttributes;

public class SquareLinearLayout extends LinearLayout {

    public SideAttributes measureSpecHolder;
    /**
     * Multiplied by scale before comparison; must stay ascending, because the scan stops at the
     * first entry that is too large.
     */
    public int[] allowedSizes = {156, 164, 172, 184, 192, 205};
    /**
     * Screen density from VersionCompatibilityUtils, densityDpi / 160, e.g. 2.0 at 320 dpi.
     */
    public double scale = 1.0;
    public boolean restrictSize = false;

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        measureSpecHolder = new SideAttributes(attrs);

        if (attrs != null) {
            // Read without a namespace and compared to the literal "true", so any other spelling
            // or a resource reference leaves it off.
            restrictSize = "true".equals(attrs.getAttributeValue(null, "restrict_size"));
        }

        scale = VersionCompatibilityUtils.getInstance().getScreenDensity();
    }

    @Override
    public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (measureSpecHolder != null) {

            // Any side value other than 0 to 3 leaves the holder's widthValue and heightValue as
            // they already are, and those are used below.
            switch (measureSpecHolder.side) {
                case 0: {
                    // square by height
                    measureSpecHolder.widthValue = heightMeasureSpec;
                    measureSpecHolder.heightValue = heightMeasureSpec;
                    break;
                }
                case 1: {
                    // square by width
                    measureSpecHolder.widthValue = widthMeasureSpec;
                    measureSpecHolder.heightValue = widthMeasureSpec;
                    break;
                }
                case 2: {
                    // keep width, height at most the width
                    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

                    // Example: width 400 and height 300 keep both specs; height 500 is replaced by
                    // the width spec, making a 400 square.
                    if (heightSize < widthSize) {
                        measureSpecHolder.heightValue = heightMeasureSpec;
                        measureSpecHolder.widthValue = widthMeasureSpec;
                    } else {
                        measureSpecHolder.heightValue = widthMeasureSpec;
                        measureSpecHolder.widthValue = widthMeasureSpec;
                    }

                    break;
                }
                case 3: {
                    // square by the smaller side
                    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

                    // Example: 400 by 300 uses the height spec for both sides, giving a 300
                    // square; 400 by 500 gives a 400 square.
                    if (heightSize < widthSize) {
                        measureSpecHolder.heightValue = heightMeasureSpec;
                        measureSpecHolder.widthValue = heightMeasureSpec;
                    } else {
                        measureSpecHolder.heightValue = widthMeasureSpec;
                        measureSpecHolder.widthValue = widthMeasureSpec;
                    }

                    break;
                }
            }

            widthMeasureSpec = this.measureSpecHolder.widthValue;
            heightMeasureSpec = this.measureSpecHolder.heightValue;

            if (restrictSize) {
                // Only the width spec's size serves as the limit for both sides.
                int availableSpace = MeasureSpec.getSize(widthMeasureSpec);

                int max = (availableSpace);

                for (int value : allowedSizes) {
                    // At scale 2.0 with 350 available: 312, 328 and 344 fit, 368 stops the scan,
                    // so both sides become 344; if even the first entry is too large, the
                    // available width is kept.
                    int current = (int) (value * scale);

                    if (current <= availableSpace) {
                        max = current;
                    } else {
                        break;
                    }
                }

                // Each side keeps its own spec mode with the new size.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.getMode(widthMeasureSpec));
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.getMode(heightMeasureSpec));
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
