/*
 * Dismiss listener that finishes the activity it was given whenever the dialog it is attached to
 * closes.
 */
package app.errorreport;

import android.app.Activity;
import android.content.DialogInterface;

public class DismissFinisher implements DialogInterface.OnDismissListener {
    public Activity activity;

    public DismissFinisher(Activity a) {
        activity = a;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
