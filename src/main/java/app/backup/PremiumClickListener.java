package app.backup;

import android.net.Uri;
import android.view.View;

import com.fenlerel.libfilemng.PreferencesFragment;

import e.k.navigation.open.FileBrowserHost;

public final class PremiumClickListener implements View.OnClickListener
{
    public final PreferencesFragment.MyDialogPreference preference;

    public PremiumClickListener(PreferencesFragment.MyDialogPreference preference)
    {
        this.preference = preference;
    }

    @Override
    public final void onClick(View v)
    {
        ((FileBrowserHost) preference.owner.getLifecycleActivity()).openUri(Uri.parse("go_premium://"), null, null);
    }
}
