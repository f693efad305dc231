package app.share;

import android.view.View;

/**
 * Views whose height a popup can cap. The View methods listed here are met by the implementing
 * view itself.
 */
public interface HeightGoverned {

    interface ChildHeightChangeListener {
    }

    void addView(View child);

    /**
     * Returns the height measure spec from the last measure pass.
     */
    int getLastMeasureSpecHeight();

    /**
     * Returns the width measure spec from the last measure pass.
     */
    int getLastMeasureSpecWidth();

    int getWidth();

    void setChildHeightChangeListener(ChildHeightChangeListener listener);

    void setMaxGovernedHeight(int newHeight);

}
