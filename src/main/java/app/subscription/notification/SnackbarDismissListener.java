/*
 * A click listener that dismisses the one snackbar it was built with; as a snackbar action it
 * closes a snackbar that otherwise never times out.
 */
package app.subscription.notification;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarDismissListener implements View.OnClickListener {
    public final Snackbar snackbar;

    @Override
    public final void onClick(View view) {
        snackbar.dismiss();
    }

    public SnackbarDismissListener(Snackbar snackbar) {
        this.snackbar = snackbar;
    }
}
