/*
 * When run while the host's fragment is both visible and resumed, clears the host's startTime to 0
 * and reports load error -100 with no description or URL; otherwise does nothing.
 */
package app.web;

import com.fenlerel.web.WebIapFragment;

public class ErrorReportRunnable  implements Runnable {

    public final WebIapFragment.CheckoutTimeoutThread host;

    public ErrorReportRunnable(WebIapFragment.CheckoutTimeoutThread host){
        this.host = host;
    }

    @Override
    public void run() {
        if (host.fragment.isVisible() && host.fragment.isResumed())
        {
            host.startTime = 0;
            host.fragment.onLoadError(-100, null, null);
        }
    }
}
