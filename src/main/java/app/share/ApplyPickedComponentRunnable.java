/*
 * Completes a share choice in BottomSharePickerActivity: it notifies the activity of the chosen
 * component, launches the activity's share intent aimed at that component, then reports RESULT_OK
 * and closes the picker, in the same order as ShareTargetPickerActivity.finishWithComponent.
 */
package app.share;

import android.app.Activity;
import android.content.ComponentName;

import com.fenlerel.office.ui.BottomSharePickerActivity;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

public final class ApplyPickedComponentRunnable implements Runnable
{
    public final BottomSharePickerActivity activity;
    public final ComponentName component;

    @Override
    public final void run()
    {
        activity.onComponentChosen(component);
        // setComponent changes the activity's shared intent in place and returns it, so the
        // launched intent is explicit.
        CommonUtils.startActivitySafely(activity, activity.shareIntent.setComponent(component));
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    public ApplyPickedComponentRunnable(BottomSharePickerActivity activity, ComponentName component)
    {
        this.activity = activity;
        this.component = component;
    }
}
