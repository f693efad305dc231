/*
 * Holds one accelerate-decelerate interpolator in a public final field, created when the
 * transition is constructed.
 */
package ui.showcase;

import android.view.animation.AccelerateDecelerateInterpolator;

public class AccelerateTransition implements Transition {
    public final AccelerateDecelerateInterpolator interpolator;

    public AccelerateTransition() {
        interpolator = new AccelerateDecelerateInterpolator();
    }
}
