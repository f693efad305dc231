/*
 * Applies a signed-in result: it records the result in the static PreferencesFragment.signedIn
 * flag and shows or hides the view to match.
 */
package app.backup;

import android.view.View;

import com.fenlerel.libfilemng.PreferencesFragment;

import app.share.picker.ViewUtils;

public final class ShowViewRunnable implements Runnable
{
    public final PreferenceDialogCallback holder;
    public final boolean visible;
    public final View  view;

    public ShowViewRunnable(PreferenceDialogCallback holder, boolean visible, View  view)
    {
        this.holder = holder;
        this.visible = visible;
        this.view = view;
    }

    @Override
    public final void run()
    {
        final PreferenceDialogCallback holder = this.holder;
        final boolean visible = this.visible;
        final View  view = this.view;

        // The static flag is updated even when the fragment is no longer added; only the view
        // change is skipped then, so a detached fragment's view is left alone.
        PreferencesFragment.signedIn = visible;
        if (holder.preference.owner.isAdded()) {
            ViewUtils.setVisible(view, visible);
        }
    }
}
