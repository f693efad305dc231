/*
 * Click handler that opens the cloud root of the logged-in user in the hosting file browser. The
 * request carries the xargs-shortcut flag in its bundle.
 */
package app.backup;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.fenlerel.libfilemng.PreferencesFragment;

import e.k.navigation.open.FileBrowserHost;
import app.core2.BaseApplication;
import app.cloud.listing.CloudUris;
import app.helpers.AppHelpers;

public final class ShortcutClickListener implements View.OnClickListener
{
    public final PreferencesFragment.MyDialogPreference preference;

    public ShortcutClickListener(PreferencesFragment.MyDialogPreference preference)
    {
        this.preference = preference;
    }

    @Override
    public final void onClick(View v)
    {
        // If the owner's activity is not a FileBrowserHost, or is null because the fragment is
        // detached, the click does nothing.
        if (preference.owner.getLifecycleActivity() instanceof FileBrowserHost) {
            // The root uri is built from the login service's current user name.
            Uri rootUri = CloudUris.buildRootUri(BaseApplication.getLoginService().getUserName());
            Bundle bundle = AppHelpers.booleanBundle("xargs-shortcut", true);
            ((FileBrowserHost) preference.owner.getLifecycleActivity()).openUri(rootUri, null, bundle);
        }
    }
}
