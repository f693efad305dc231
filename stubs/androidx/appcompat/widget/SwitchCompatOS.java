package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Stands in for SwitchCompatOS, a patched copy of appcompat's SwitchCompat that the app shipped in
 * the appcompat package and that no registry serves. It adds one thing to SwitchCompat: a listener
 * told when the thumb has finished moving after a change of the checked state, so that menus can
 * act (and close) only once the switch visibly settled.
 */
public class SwitchCompatOS extends SwitchCompat {

    public interface AnimationEndListener {
        void onSwitchCompatAnimationFinished(View view);
    }

    /** SwitchCompat's thumb animation length. */
    static final long THUMB_ANIMATION_MS = 250;

    @Nullable
    private AnimationEndListener animationEndListener;

    private final Runnable notifyEnd = new Runnable() {
        @Override
        public void run() {
            if (animationEndListener != null)
                animationEndListener.onSwitchCompatAnimationFinished(SwitchCompatOS.this);
        }
    };

    public SwitchCompatOS(Context context) {
        super(context);
    }

    public SwitchCompatOS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompatOS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnAnimationEndListener(@Nullable AnimationEndListener listener) {
        this.animationEndListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (!changed || animationEndListener == null)
            return;
        removeCallbacks(notifyEnd);
        // the thumb animates only while attached and laid out; otherwise it jumps at once
        if (isAttachedToWindow() && isLaidOut())
            postDelayed(notifyEnd, THUMB_ANIMATION_MS);
        else
            notifyEnd.run();
    }
}
