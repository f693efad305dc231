/*
 * Persists the fragment's security switch and, when the server is running, pushes the new value to
 * PcftService so that it takes effect without a restart.
 */
package e.k.pcftui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.fenlerel.http_server.PcftActivity;
import com.fenlerel.http_server.PcftFragment;
import com.fenlerel.http_server.PcftService;

import java.util.Objects;

public final class SecurityToggleListener implements CompoundButton.OnCheckedChangeListener
{
    public final PcftFragment fragment;

    public SecurityToggleListener(PcftFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        PcftFragment _this = this.fragment;
        PcftActivity activity = (PcftActivity) ((PcftActivity) _this.getActivity()).welcomeHelper.host;
        Objects.requireNonNull(activity);
        SharedPreferences prefs = PcftActivity.getSharedPrefs();
        // The preference is always saved first, so a server started later still picks up the value
        // from disable_security.
        prefs.edit().putBoolean("disable_security", isChecked).apply();

        if (PcftService.isServerRunning())
        {
            Intent intent = new Intent(activity, PcftService.class);
            intent.setAction("com.fenlerel.update_connection_setting");
            intent.putExtra("connection_setting_extra", isChecked);
            // ServiceCommandRunnable copies connection_setting_extra into the server's
            // disableSecurity for this action.
            activity.startService(intent);
        }
    }
}
