package e.k.pcftui;

import android.content.Intent;

import app.core2.BaseApplication;

import com.fenlerel.http_server.PcftActivity;
import com.fenlerel.http_server.PcftService;

import java.util.Objects;

/**
 * Controller for methods and fields that are provided by the activity to be used
 * by PcftFragment
 */
public class ServerController
{
    public ServerHost host;

    public ServerController(ServerHost host)
    {
        this.host = host;
    }

    public void stop()
    {
        // The host must be a PcftActivity. A null host throws before the service is stopped.
        PcftActivity activity = ((PcftActivity) this.host);
        Objects.requireNonNull(activity);
        Intent stopIntent = new Intent(BaseApplication.get(), PcftService.class);
        activity.stopService(stopIntent);

        // WelcomeCloseListener reads this flag to decide whether closing shows an interstitial.
        activity.stopRequested = true;
    }

    /** Called by PcftFragment when the network state changed: the activity redraws its action bar for it. */
    public void refresh()
    {
        PcftActivity activity = ((PcftActivity) this.host);
        Objects.requireNonNull(activity);
        activity.invalidateOptionsMenu();
    }
}
