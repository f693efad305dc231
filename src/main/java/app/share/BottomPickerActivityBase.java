/*
 * Base for pickers shown as a panel that slides up from the bottom of the screen. onCreate
 * installs a fixed frame layout and keeps its container; the setContentView overrides then put
 * subclass layouts inside that container rather than replacing the frame, so subclasses must call
 * super.onCreate before their own setContentView. The cancel button and the back key both set
 * RESULT_CANCELED and slide the container out, finishing when the animation ends. onCreate also
 * ties an account-change receiver to the ON_START lifecycle event.
 */
package app.share;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.lifecycle.Lifecycle;

import com.fenlerel.filemano.R;
import com.fenlerel.login.AccountChangedLifecycleReceiver;

import app.backup.PendingOpActivity;
import app.login.IntentCallbackAdapter;

public class BottomPickerActivityBase extends PendingOpActivity
{
    /**
     * Created by the field initializer, so it already exists when onCreate attaches it to the
     * cancel button.
     */
    public View.OnClickListener cancelListener = new ClickDismisser(this);
    public ViewGroup container;

    public void dismissWithCancel()
    {
        setCancelResult();
        animateOut(true);
    }

    @Override
    public boolean shouldShowLoginToSavePurchaseInstance()
    {
        return false;
    }

    public void setCancelResult()
    {
        // Returns the starting intent with the result, so the caller gets its own extras back
        // along with the cancellation.
        setResult(RESULT_CANCELED, getIntent());
    }

    /**
     * The activity finishes only from onAnimationEnd, so it stays on screen until the slide-out is
     * over; with finishOnEnd false the panel animates away but the activity stays open.
     */
    public void animateOut(final boolean finishOnEnd)
    {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fly_out_bottom);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (finishOnEnd)
                {
                    finish();
                }
            }
        });
        // container is assigned in onCreate, so this must not run before it.
        container.startAnimation(animation);
    }

    public void applyMaxWidth(int layoutId)
    {
        View layout = findViewById(layoutId);
        if (layout == null)
            return;

        // Reads layout_width from the maxWidth480 style; when no dimension is found, the default
        // value or the catch block leaves the width at MATCH_PARENT.
        TypedArray a = obtainStyledAttributes(R.style.maxWidth480, new int[]
        { android.R.attr.layout_width });
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        try
        {
            params.width = a.getDimensionPixelSize(0, ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception e)
        {
            // in case width is not defined
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        layout.setLayoutParams(params);
        a.recycle();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        // attachToRoot is true, so the inflated views are added straight into the container.
        inflater.inflate(layoutResID, container, true);
    }

    @Override
    public void setContentView(View view)
    {
        container.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        container.addView(view, params);
    }

    @Override
    public void onBackPressed()
    {
        dismissWithCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // The super call skips this class's override, which would try to inflate into the
        // container before it has been found.
        super.setContentView(R.layout.fab_bottom_picker_abs_layout);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fly_in_bottom);

        container = findViewById(R.id.fab_bottom_popup_container);
        container.startAnimation(animation);

        findViewById(R.id.fab_bottom_popup_cancel).setOnClickListener(cancelListener);

        new AccountChangedLifecycleReceiver(
                this,
                Lifecycle.Event.ON_START,
                new IntentCallbackAdapter(new LoginIntentListener(this)));
    }

    @Override
    public void onPause()
    {
        // Pairs with onResume: the picker fades in when resumed and fades out when paused, while
        // the other screen holds still.
        super.overridePendingTransition(R.anim.hold, R.anim.fade_out);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        super.overridePendingTransition(R.anim.fade_in, R.anim.hold);
    }
}
