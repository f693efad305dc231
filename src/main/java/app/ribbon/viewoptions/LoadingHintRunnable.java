/*
 * Hint that tells the user vault loading can take a while, and logs an analytics event whenever it
 * is shown.
 */
package app.ribbon.viewoptions;

import com.fenlerel.filemano.R;

import app.core2.BaseApplication;
import app.analytics.events.Analytics;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LoadingHintRunnable implements Runnable {
    public final AtomicBoolean cancelled;
    public final DirLoader loader;

    @Override
    public final void run() {
        DirLoader dirLoader = this.loader;
        AtomicBoolean atomicBoolean = this.cancelled;
        // Shows nothing once the loader has stopped or the shared flag is set, so either one being
        // set before this runs suppresses the toast.
        if (!dirLoader.stopped && !atomicBoolean.get()) {
            Analytics.sendEvent("msevent", "name", "vault_loading_time_hint");
            BaseApplication.showLongToast(BaseApplication.get().getResources().getString(R.string.vault_loading_time_hint));
        }
    }

    public LoadingHintRunnable(DirLoader loader2, AtomicBoolean cancelled2) {
        this.loader = loader2;
        this.cancelled = cancelled2;
    }
}
