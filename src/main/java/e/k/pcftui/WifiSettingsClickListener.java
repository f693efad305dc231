/*
 * Opens the system Wi-Fi settings screen from the fragment's own activity.
 */
package e.k.pcftui;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.fenlerel.http_server.PcftActivity;
import com.fenlerel.http_server.PcftFragment;

import java.util.Objects;

public final class WifiSettingsClickListener implements View.OnClickListener
{
    public final PcftFragment fragment;

    public WifiSettingsClickListener(PcftFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        PcftFragment _this = this.fragment;
        PcftActivity activity = ((PcftActivity) _this.getActivity());
        // Throws NullPointerException when the fragment is not attached to an activity, before any
        // intent is built.
        Objects.requireNonNull(activity);
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
