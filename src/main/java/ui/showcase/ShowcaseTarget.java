package ui.showcase;

import android.graphics.Point;

import androidx.annotation.Nullable;

import com.fenlerel.showcase.ShowcaseView;

/**
 Represent the object that is going to be highlighted/spotlighted.
 */
public interface ShowcaseTarget {
    
    /**
     * Placeholder target, set before the real target is assigned.
     */
    ShowcaseTarget NONE = new ShowcaseTarget() {
        @Override
        public void onShow(ShowcaseView showcaseView) { }
    
        @Nullable
        @Override
        public Point getPosition() {
            // Never null. Returns a fixed point far beyond ordinary view bounds, even though the
            // interface allows null.
            return new Point(1000000, 1000000);
        }
    
        @Override
        public void onHide() { }
    };
    
    void onShow(ShowcaseView showcaseView);

    /**
     * The central point of the target.
     * @return The {@link android.graphics.Point} of the target, null if not
     * resolved.
     */
    @Nullable
    Point getPosition();
    
    void onHide();
}
