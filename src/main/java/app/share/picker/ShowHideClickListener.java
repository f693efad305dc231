/*
 * Expands or collapses the app bar, with animation, to match the checked state of the clicked
 * toggle. The clicked view must be a CompoundButton and the layout's first child an AppBarLayout.
 */
package app.share.picker;

import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.appbar.AppBarLayout;
import com.fenlerel.android.ui.CoordinatorShowHideLayout;

public class ShowHideClickListener implements View.OnClickListener {

    public final CoordinatorShowHideLayout layout;

    public ShowHideClickListener(CoordinatorShowHideLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(final View v) {
        boolean action = ((CompoundButton) v).isChecked();
        if (action) {
            ((AppBarLayout) layout.getChildAt(0)).setExpanded(true, true);
        } else {
            ((AppBarLayout) layout.getChildAt(0)).setExpanded(false, true);
        }
    }
}
