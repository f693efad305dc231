/*
 * Continues a pending action. With no license key, r runs at once; otherwise the license is
 * rechecked with the given options and r is handed on as its completion.
 */
package app.billing.purchase;

import android.text.TextUtils;

public final class PostCheckRunnable implements Runnable {
    private final PendingAction pendingAction;
    final Runnable r;
    final ActivationOptions options;

    PostCheckRunnable(PendingAction pendingAction, Runnable r, ActivationOptions options) {
        this.pendingAction = pendingAction;
        this.r = r;
        this.options = options;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(pendingAction.manager.licenseKey)) {
            r.run();
        } else {
            pendingAction.manager.recheckLicense(options, r);
        }
    }
}
