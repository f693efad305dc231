/*
 * On any click, tells the held activity it is done; the activity must implement DoneListener or
 * the cast throws ClassCastException.
 */
package e.k.p0.callbacks2;

import android.app.Activity;
import android.view.View;

import app.backup.DoneListener;

public final class ActivityClickListener implements View.OnClickListener {
    public final Activity activity;

    public ActivityClickListener(Activity a) {
        activity = a;
    }

    @Override
    public final void onClick(View view) {
        ((DoneListener) activity).onDone();
    }
}
