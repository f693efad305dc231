/*
 * While the poll's polling flag is set, each run hands poll() to ThreadUtils.execute and posts a
 * fresh runner on the main handler 1000 ms later; clearing the flag ends the chain.
 */
package app.storage.volumes;

import com.fenlerel.util.sdenv.SdEnvironmentPoll;
import com.fenlerel.worker.ThreadUtils;

import app.core2.BaseApplication;

public final class SdPollRunnable implements Runnable {
    public final SdEnvironmentPoll poll;

    public SdPollRunnable(SdEnvironmentPoll sdEnvironmentPoll) {
        poll = sdEnvironmentPoll;
    }

    @Override
    public final void run() {
        SdEnvironmentPoll sdEnvironmentPoll = poll;
        if (sdEnvironmentPoll.polling) {
            ThreadUtils.execute(sdEnvironmentPoll::poll);
            BaseApplication.mainHandler.postDelayed(new SdPollRunnable(sdEnvironmentPoll), 1000L);
        }
    }
}
