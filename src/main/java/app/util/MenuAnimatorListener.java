/*
 * Locks a FloatingActionsMenu while an animation runs, then re-enables it, resets its state,
 * relayouts and schedules follow-up work when the animation ends.
 */
package app.util;

import android.animation.Animator;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class MenuAnimatorListener implements Animator.AnimatorListener {

    public final FloatingActionsMenu menu;

    public MenuAnimatorListener(FloatingActionsMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Disabling the menu here keeps it inactive for the whole animation, until the end
        // callback turns it back on.
        menu.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        menu.S = false;
        menu.p0 = false;
        menu.setEnabled(true);

        // Asks for a fresh layout pass after the state is reset.
        menu.requestLayout();

        menu.V.setDuration(400);
        // View.post queues the runnable on the view's message queue, so it runs after this
        // callback returns rather than inside it.
        menu.post(menu.x0);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
