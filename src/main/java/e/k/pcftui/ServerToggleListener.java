/*
 * Starts or stops the server from the fragment's switch: checking it logs an analytics event and
 * starts PcftService, and unchecking it hands the stop to the activity's welcomeHelper.
 */
package e.k.pcftui;

import android.content.Intent;
import android.widget.CompoundButton;

import app.analytics.events.Analytics;
import app.core2.BaseApplication;

import com.fenlerel.http_server.PcftActivity;
import com.fenlerel.http_server.PcftFragment;
import com.fenlerel.http_server.PcftService;

import java.util.Objects;

public final class ServerToggleListener implements CompoundButton.OnCheckedChangeListener
{
    public final PcftFragment fragment;

    public ServerToggleListener(PcftFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        PcftFragment _this = this.fragment;
        Objects.requireNonNull(_this);
        if (isChecked)
        {
            Analytics.newEvent("pcft_service_started").send();
            // The activity is taken from welcomeHelper.host; if getActivity returns null, reading
            // welcomeHelper throws before requireNonNull runs.
            PcftActivity activity = (PcftActivity) ((PcftActivity) _this.getActivity()).welcomeHelper.host;
            Objects.requireNonNull(activity);
            // The service is started with the application context from BaseApplication, not with
            // the activity.
            activity.startService(new Intent(BaseApplication.get(), PcftService.class));
        }
        else
        {
            ((PcftActivity) _this.getActivity()).welcomeHelper.stop();
        }
    }
}
