/*
 * Leaves the welcome screen: it marks the screen as shown in shared preferences, then shows the
 * server fragment.
 */
package e.k.pcftui;

import android.view.View;

import com.fenlerel.http_server.PcftActivity;

public final class WelcomeContinueListener implements View.OnClickListener
{
    public final ServerController host;

    public WelcomeContinueListener(ServerController host)
    {
        this.host = host;
    }

    @Override
    public final void onClick(View v)
    {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so the flag is already set when the fragment changes.
        ServerController _this = this.host;
        ((PcftActivity) _this.host).getSharedPrefs().edit().putBoolean("http_server_welcome_shown", true).apply();
        ((PcftActivity) _this.host).showServerFragment();
    }
}
