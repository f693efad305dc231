/*
 * Makes the fragment's instruction label visible as soon as the animation it listens to starts.
 */
package e.k.pcftui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.fenlerel.http_server.PcftFragment;

public class ShowViewAnimatorListener extends AnimatorListenerAdapter
{
    public final PcftFragment fragment;

    public ShowViewAnimatorListener(PcftFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
        super.onAnimationStart(animation);
        PcftFragment _this = this.fragment;
        // The label is shown at the start rather than at the end, so it is visible while it
        // animates.
        _this.instructionLabel.setVisibility(View.VISIBLE);
    }
}
