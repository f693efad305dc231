/*
 * Sets the view to GONE when an animation ends; a cancelled Animator also calls onAnimationEnd, so
 * cancelling hides it too.
 */
package app.share.picker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class HideOnAnimationEnd extends AnimatorListenerAdapter {
    public final View view;

    public HideOnAnimationEnd(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.view.setVisibility(View.GONE);
    }
}
