package app.storage.volumes;

import com.fenlerel.tworowsmenutoolbar.R$color;
import com.fenlerel.util.sdenv.SdEnvironmentPoll;
import com.fenlerel.util.sdenv.SdEnvironmentPoll$poll$1;

import app.core2.BaseApplication;

import k.a.e0;

/**
 * While polling is set, starts one poll and reposts a fresh runnable every 1000 ms. Clearing the
 * flag ends the chain at the next run.
 */
public final class SdPollRunnable implements Runnable {
    public final SdEnvironmentPoll poll;

    public SdPollRunnable(SdEnvironmentPoll sdEnvironmentPoll) {
        poll = sdEnvironmentPoll;
    }

    @Override
    public final void run() {
        SdEnvironmentPoll sdEnvironmentPoll = poll;
        if (sdEnvironmentPoll.polling) {
            R$color.launch(e0.L, null, null, new SdEnvironmentPoll$poll$1(sdEnvironmentPoll, null), 3, null);
            BaseApplication.mainHandler.postDelayed(new SdPollRunnable(sdEnvironmentPoll), 1000L);
        }
    }
}
