/*
 * Runnable that registers a popup for activity lifecycle callbacks and then calls the popup
 * listener's onDismiss with that popup. Before that, it may record whether the activity is paused.
 */
package app.about;

import android.app.Activity;

import app.core2.BaseApplication;

public final class ActivityLifecycleRegistrar implements Runnable {

    public final ActivityPopup registrar;
    public final Activity activity;

    public ActivityLifecycleRegistrar(ActivityPopup registrar, Activity activity) {
        this.registrar = registrar;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ActivityPopup popup = registrar;
        Activity activity = this.activity;
        // skipNextResume is set only when the activity can report its pause state and the popup is
        // dismissable; otherwise the field keeps its prior value.
        if (activity instanceof ActivityPopup.ActivityPauseCheck
                && popup.dismissable) {
            popup.skipNextResume =
                    ((ActivityPopup.ActivityPauseCheck) activity).
                            isActivityPaused();
        }
        BaseApplication.get().registerActivityLifecycleCallbacks(popup);
        popup.listener.onDismiss(popup);
    }

}
