/*
 * Finishes an activity and removes its task, with a fallback before Lollipop. On older versions,
 * it starts a fresh instance of getClassForFinishAndRemoveTask with action "finish" and flags that
 * clear the task and keep it out of recents. That instance must call kitKatTaskHackOnCreate and
 * kitKatTaskHackOnDestroy first in onCreate and onDestroy, and return when they report true, so it
 * closes at once.
 */
package app.core2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

public class TaskFinishActivity extends PlainActivity {

    private static String FINISH_ACTION = "finish";

    // when true finishAndRemoveTask will remove the activity from the recent tasks list
    // can be set via setRemoveTaskOnFinish
    private boolean _removeTaskOnFinish = true;

    /**
     * Before Lollipop, only a TaskFinishActivity can remove its task, so false tells the caller
     * nothing was done.
     */
    public static boolean finishActivityAndRemoveTask(@NonNull Activity a) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (a instanceof TaskFinishActivity) {
                ((TaskFinishActivity)a).finishAndRemoveTask();
                return true;
            }
            return false;
        }

        a.finishAndRemoveTask();
        return true;
    }

    //region KitKat workaround for finishAndRemoveTask

    private boolean isFinishAndRemoveTaskKitKatHackRunning() {
        return FINISH_ACTION.equals(getIntent().getAction());
    }

    /**
     * Sends the same finish intent to the given component, which must run the hook methods for it
     * to close.
     */
    public void finishAndRemoveFromStack(ComponentName cn) {
        Intent finish = new Intent(FINISH_ACTION);
        finish.setComponent(cn);
        finish.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(finish);
    }

    @Override
    public void finishAndRemoveTask() {
        // Once setRemoveTaskOnFinish(false) is called, this only finishes the activity and leaves
        // the task.
        if (_removeTaskOnFinish) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Intent finish = new Intent(BaseApplication.get(), getClassForFinishAndRemoveTask());
                finish.setAction(FINISH_ACTION);
                finish.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(finish);
                super.finish();
            }
             else
            {
                super.finishAndRemoveTask();
            }
        } else {
            super.finish();
        }
    }

    public Class getClassForFinishAndRemoveTask() {
        return getClass();
    }

    public boolean kitKatTaskHackOnCreate() {
        boolean ret;
        ret = isFinishAndRemoveTaskKitKatHackRunning();
        if (ret)
        {
            // The inherited onCreate must run before finishing, and it runs with no saved state;
            // returning true tells the caller to skip its own setup.
            super.onCreate(null);
            super.finish();
        }
        return ret;
    }

    public boolean kitKatTaskHackOnDestroy() {
        boolean ret;
        ret = isFinishAndRemoveTaskKitKatHackRunning();
        if (ret)
            super.onDestroy();
        return ret;
    }

    //endregion

    public void setRemoveTaskOnFinish(boolean removeTaskOnFinish) {
        this._removeTaskOnFinish = removeTaskOnFinish;
    }

}
