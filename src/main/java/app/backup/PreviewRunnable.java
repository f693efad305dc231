/*
 * Task that starts a purchased-features check and hands its outcome to a PreferenceDialogCallback
 * bound to the stored preference and view.
 */
package app.backup;

import android.view.View;

import com.fenlerel.libfilemng.PreferencesFragment;

import app.cloud.listing.CloudUris;

public final class PreviewRunnable implements Runnable
{
    public final PreferencesFragment.MyDialogPreference preference;
    public final View view;

    public PreviewRunnable(PreferencesFragment.MyDialogPreference preference, View view)
    {
        this.preference = preference;
        this.view = view;
    }

    @Override
    public final void run()
    {
        CloudUris.checkFeaturesPurchased(new PreferenceDialogCallback(preference, view));
    }
}
