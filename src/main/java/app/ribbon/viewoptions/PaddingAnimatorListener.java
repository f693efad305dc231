/*
 * Copies an animator's current integer value into all four paddings of a holder's list icon, so
 * its inset follows the animation.
 */
package app.ribbon.viewoptions;

import android.animation.ValueAnimator;

public final class PaddingAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final ValueAnimator m_animator;
    public final EntryViewHolder m_holder;

    public PaddingAnimatorListener(final ValueAnimator valueAnimator, final EntryViewHolder entryViewHolder) {
        m_animator = valueAnimator;
        m_holder = entryViewHolder;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animator) {
        // The cast needs Integer values, as from ValueAnimator.ofInt; a float animator throws
        // ClassCastException.
        final int intValue = (int) m_animator.getAnimatedValue();
        m_holder.getListIcon().setPadding(intValue, intValue, intValue, intValue);
    }
}
