/*
 * Click handler that finishes the picker activity with a component built from its bluetoothInfo,
 * which sends the share to that target.
 */
package app.share.picker;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.fenlerel.android.ui.FcBottomSharePickerActivity;

import java.util.Objects;

public final class ActivityPickClickListener implements View.OnClickListener {
    public final FcBottomSharePickerActivity activity;

    public ActivityPickClickListener(FcBottomSharePickerActivity fcBottomSharePickerActivity) {
        this.activity = fcBottomSharePickerActivity;
    }

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(activity);
        ActivityInfo activityInfo = activity.bluetoothInfo;
        // The ComponentName pairs the info's package name with its activity class name.
        activity.finishWithComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
    }
}
