/*
 * Closes the activity; if a server stop was requested through ServerController.stop, it first
 * shows the interstitial ad once.
 */
package e.k.pcftui;

import android.view.View;

import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.http_server.PcftActivity;

public final class WelcomeCloseListener implements View.OnClickListener
{
    public final ServerController host;

    public WelcomeCloseListener(ServerController host)
    {
        this.host = host;
    }

    @Override
    public final void onClick(View v)
    {
        ServerController _this = host;
        PcftActivity activity = ((PcftActivity) _this.host);
        if (activity.stopRequested)
        {
            // The flag is cleared before the ad is shown, so the ad appears only once per stop;
            // the activity finishes either way.
            activity.stopRequested = false;
            AdLogic interstitialAd = activity.interstitialAd;
            if (interstitialAd != null)
            {
                interstitialAd.showInterstitialAd();
            }
        }

        activity.finish();
    }
}
