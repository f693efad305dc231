/*
 * Opens the system Wi-Fi settings screen, reaching the activity through the fragment's activity
 * and its welcomeHelper.host.
 */
package e.k.pcftui;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.fenlerel.http_server.PcftActivity;
import com.fenlerel.http_server.PcftFragment;

import java.util.Objects;

public final class WifiSettingsButtonListener implements View.OnClickListener
{
    public final PcftFragment fragment;

    public WifiSettingsButtonListener(PcftFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        PcftFragment _this = this.fragment;
        // A detached fragment makes getActivity return null, and reading welcomeHelper then
        // throws.
        PcftActivity activity = (PcftActivity) ((PcftActivity) _this.getActivity()).welcomeHelper.host;
        Objects.requireNonNull(activity);
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
