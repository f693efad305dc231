/*
 * Adapts a view provider into a showcase target whose position is the centre of the provided view
 * in window coordinates. The view is fetched again on every call, and the position is null when
 * there is no provider, no view, or a view that is not attached to a window. Show and hide
 * callbacks do nothing.
 */
package ui.showcase;

import android.graphics.Point;
import android.view.View;

import androidx.annotation.Nullable;

import com.fenlerel.showcase.ShowcaseView;

public class ViewTarget implements ShowcaseTarget {
    
    public ViewProvider viewProvider;
    
    public ViewTarget(ViewProvider viewProvider) {
        this.viewProvider = viewProvider;
    }
    
    @Override
    public void onShow(ShowcaseView showcaseView) { }
    
    @Nullable
    @Override
    public Point getPosition() {
        View view = viewProvider != null ? viewProvider.getView() : null;
        // A view that is not attached to a window has no usable window location, so it counts as
        // unresolved.
        view = view != null && view.isAttachedToWindow() ? view : null;
        if (view == null) return null;
        final int[] pos = new int[2];
        view.getLocationInWindow(pos);
        
        // Integer halves: a 101x60 view at (40, 100) gives a centre of (90, 130).
        return new Point(pos[0] + view.getWidth() / 2,
                pos[1] + view.getHeight() /2);
    }
    
    @Override
    public void onHide() { }
    
    public interface ViewProvider {
        View getView();
    }
}
