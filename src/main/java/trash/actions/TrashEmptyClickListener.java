/*
 * On click, asks the trash fragment to restore its selected entries; the listener holds only the
 * fragment.
 */
package trash.actions;

import android.view.View;

import com.fenlerel.libfilemng.fragment.trash.TrashFragment;

public final class TrashEmptyClickListener implements View.OnClickListener {

    public final TrashFragment fragment;

    @Override
    public final void onClick(View v) {
        fragment.restoreSelected();
    }

    public TrashEmptyClickListener(TrashFragment trashFragment) {
        fragment = trashFragment;
    }
}
