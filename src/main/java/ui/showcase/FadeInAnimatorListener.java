/*
 * Makes the showcase visible when its fade-in animation starts, so the view is shown before its
 * alpha rises from zero.
 */
package ui.showcase;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class FadeInAnimatorListener extends AnimatorListenerAdapter {
    public final Transition.FadeInCallback callback;

    /**
     * The transition argument is accepted but not kept.
     */
    public FadeInAnimatorListener(AccelerateTransition transition, Transition.FadeInCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback must be a FadeInHolder; any other callback type throws ClassCastException here.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        ((FadeInHolder)callback).showcase.setVisibility(View.VISIBLE);
    }
}
