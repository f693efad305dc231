/*
 * Passes the options bundle of every startActivities and startActivityForResult call through
 * DialogUtils.adjustOptions before handing the call to the framework.
 */
package app.core2;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.fenlerel.office.util.DialogUtils;

public class LaunchActivity extends TaskFinishActivity {

    @Override
    public void startActivities(Intent[] intents, @Nullable Bundle options) {
        super.startActivities(intents, DialogUtils.adjustOptions(this, options));
    }

    @Override
    public void startActivityForResult(@RequiresPermission Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, DialogUtils.adjustOptions(this, options));
    }
}
