/*
 * Finishes the given activity after an error. A TaskFinishActivity is first told not to remove its
 * task, and an ErrorListener is notified before finish() runs. A null context does nothing.
 */
package app.errorreport;

import android.app.Activity;
import android.content.Context;

import app.core2.TaskFinishActivity;

public final class FinishRunnable implements Runnable {
    public final Context context;

    public FinishRunnable(Context c) {
        this.context = c;
    }

    @Override
    public void run() {
        if (context instanceof TaskFinishActivity)
            ((TaskFinishActivity) context).setRemoveTaskOnFinish(false);

        if (context instanceof ErrorListener)
            ((ErrorListener) context).onError();

        if (context != null)
            ((Activity) context).finish();
    }
}
