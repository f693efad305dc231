/*
 * Gives the view's parent a touch delegate whose area is a fixed width anchored at the view's end
 * edge.
 */
package e.k.p0.callbacks2;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;

import app.core.ExpandedTouchDelegate;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;

public final class TouchDelegateExpander implements Runnable {

    public final View view;

    public TouchDelegateExpander(View v) {
        view = v;
    }

    @Override
    public final void run() {
        View v = view;
        Rect bounds = new Rect();
        v.getHitRect(bounds);
        // With ICON_SIZE 48 and ROUND_RADIUS 4, expand is 48 + 5 * 4 = 68, so in left-to-right
        // layout a hit rect spanning 100 to 150 becomes 82 to 150.
        int expand = BasicDirFragment.ICON_SIZE + (7 - 2) * BasicDirFragment.ROUND_RADIUS;
        if (ViewCompat.getLayoutDirection(v) == 1) { // RTL
            bounds.right = bounds.left + expand;
        } else {
            bounds.left = bounds.right - expand;
        }
        ((View) v.getParent()).setTouchDelegate(new ExpandedTouchDelegate(bounds, v));
    }
}
