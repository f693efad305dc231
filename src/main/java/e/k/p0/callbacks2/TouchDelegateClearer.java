/*
 * Removes the touch delegate from the view's parent, undoing TouchDelegateExpander; the parent
 * must be a View.
 */
package e.k.p0.callbacks2;

import android.view.View;

public final class TouchDelegateClearer implements Runnable {
    public final View view;

    public TouchDelegateClearer(View v) {
        view = v;
    }

    @Override
    public final void run() {
        ((View) view.getParent()).setTouchDelegate(null);
    }
}
