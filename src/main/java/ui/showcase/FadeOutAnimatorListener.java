/*
 * Runs the end of a showcase fade-out. When the animation ends it hides the view, frees its
 * drawing buffer and marks it as not showing, then tells the showcase's event listener that it was
 * dismissed.
 */
package ui.showcase;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.fenlerel.showcase.ShowcaseView;

public class FadeOutAnimatorListener extends AnimatorListenerAdapter {

    public final Transition.FadeOutCallback callback;

    public FadeOutAnimatorListener(AccelerateTransition linearTransition, Transition.FadeOutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The callback must be a FadeOutHolder, or this cast throws.
        final FadeOutHolder holder = (FadeOutHolder) callback;
        holder.showcase.setVisibility(View.GONE);
        // The buffer is recycled only when it exists and is not already recycled, and the field is
        // nulled so nothing draws from a recycled bitmap.
        if(holder.showcase.bitmapBuffer != null && !holder.showcase.bitmapBuffer.isRecycled()) {
            holder.showcase.bitmapBuffer.recycle();
            holder.showcase.bitmapBuffer = null;
        }
        ShowcaseView showcase = holder.showcase;
        // The showing flag is cleared before onDismiss runs, so the listener already sees the
        // showcase as not showing.
        showcase.showing = false;
        showcase.eventListener.onDismiss(showcase);
    }
}
