package app.share.picker;

import android.animation.ValueAnimator;

import com.fenlerel.android.ui.CircleProgress;

public class ProgressAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final CircleProgress progress;

    public ProgressAnimationListener(CircleProgress progress) {
        this.progress = progress;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // 3000 ms cycle: the start angle runs over 360 degrees, the sweep follows a parabola peaking at 180
        int time = (int) valueAnimator.getCurrentPlayTime() % 3000;

        // At 0.12 degrees per ms, the 3000 ms cycle maps onto 0 to 360 degrees.
        progress.startAngle = time * 0.12f;
        // For example, at 180 degrees the sweep is 180, and at 0 or 360 it is 180 - 113.4 = 66.6.
        progress.currentSweep = (float) Math.abs(-0.0035 * Math.pow((progress.startAngle - 180f), 2) + 180);

        progress.postInvalidateDelayed(32);
    }
}
