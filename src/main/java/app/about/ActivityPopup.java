/*
 * Wraps another activity as a popup that closes when that activity comes back to the foreground.
 * show posts an ActivityLifecycleRegistrar, built from this popup and the parent activity, to the
 * application's main handler instead of acting at once. Of the lifecycle callbacks, only
 * onActivityResumed acts: a resume of the tracked activity calls dismiss unless skipNextResume is
 * set. dismiss unregisters the callbacks and reports the close to the stored callback once.
 */
package app.about;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.backup.Popup;
import app.core2.BaseApplication;

public class ActivityPopup implements Popup, Application.ActivityLifecycleCallbacks {

    public DismissListener listener;
    public Activity activity;
    public boolean dismissable;
    public Callback callback;

    /**
     * When true, the next resume of the tracked activity only resets the flag and does not
     * dismiss, so exactly one resume is ignored.
     */
    public boolean skipNextResume = false;

    public ActivityPopup(DismissListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        dismissable = true;
    }

    public ActivityPopup(DismissListener listener, Activity activity, boolean dismissable) {
        this.listener = listener;
        this.activity = activity;
        this.dismissable = dismissable;
    }

    @Override
    public void show(Activity parentActivity) {
        // The registrar is handed both this popup and the parent activity and runs later on the
        // main handler, not within this call.
        BaseApplication.mainHandler.post(new ActivityLifecycleRegistrar(this, parentActivity));
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void dismiss() {
        // Unregistering first stops any further resume events from reaching this popup; the
        // callback is then cleared, so a second dismiss does not report a second close.
        BaseApplication.get().unregisterActivityLifecycleCallbacks(this);
        if (callback != null) {
            callback.onPopupClosed(this, false);
            callback = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityResumed(Activity activity) {
        // Compared by identity: resumes of any other activity are ignored, as is the tracked one
        // when the field is null.
        if (this.activity == activity) {
            if(skipNextResume){
                skipNextResume = false;
            }else {
                dismiss();
            }
        }
    }

    public interface ActivityPauseCheck {
        boolean isActivityPaused();
    }

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    public interface DismissListener {
        void onDismiss(ActivityPopup popup);
    }

}
