/*
 * Popup-dismiss callback that, once the popup closes, opens the go-premium screen for a trial,
 * using the stored activity and request code.
 */
package agitation;

import android.app.Activity;

import com.fenlerel.files.GoPremium.GoPremiumFC;

import app.about.ActivityPopup;

import java.util.Objects;

public final class TrialPromptListener implements ActivityPopup.DismissListener {
    public final GoPremiumTrialBar trialBar;
    public final Activity activity;
    /**
     * The request code is passed unchanged to the go-premium screen.
     */
    public final int requestCode;

    public TrialPromptListener(GoPremiumTrialBar goPremiumTrialBar, Activity activity, int i2) {
        this.trialBar = goPremiumTrialBar;
        this.activity = activity;
        this.requestCode = i2;
    }

    @Override
    public final void onDismiss(ActivityPopup activityPopup) {
        GoPremiumTrialBar goPremiumTrialBar = this.trialBar;
        Activity activity = this.activity;
        int i2 = this.requestCode;
        // Throws NullPointerException if the listener was built with a null trial bar. The bar is
        // not otherwise used.
        Objects.requireNonNull(goPremiumTrialBar);
        GoPremiumFC.start(activity, "Auto prompt for trial", null, false, i2, null, null);
    }
}
