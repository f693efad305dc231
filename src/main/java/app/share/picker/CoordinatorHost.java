/*
 * Supplies a CoordinatorLayout and an anchor view for showing snackbars.
 */
package app.share.picker;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public interface CoordinatorHost {

    CoordinatorLayout getSnackbarContainer();

    View getSnackbarAnchor();
}
