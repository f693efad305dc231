/*
 * Click listener that dismisses the dialog given to its constructor, whichever view was clicked.
 */
package app.backup;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

public final class DismissClickListener2 implements View.OnClickListener {
    public final AppCompatDialog dialog;

    public DismissClickListener2(AppCompatDialog appCompatDialog) {
        this.dialog = appCompatDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
