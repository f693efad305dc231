/*
 * Applies each ARGB value from a ValueAnimator as the activity's status bar colour; the animator
 * must yield Integer values, as the overlay's ArgbEvaluator animation does.
 */
package ui.fab.anchor;

import android.animation.ValueAnimator;
import android.app.Activity;

import app.about.utils.ActivityUtils;

public final class StatusBarColorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final Activity activity;

    public StatusBarColorUpdater(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ActivityUtils.setStatusBarColor((Integer) animation.getAnimatedValue(), activity);
    }
}
