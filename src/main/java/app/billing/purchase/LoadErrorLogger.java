package app.billing.purchase;

import app.helpers.AppHelpers;

import java.io.File;

/**
 * Implementation of {@link Runnable} that shows the message that loading MSConnectPayments failed.
 */
public final class LoadErrorLogger implements Runnable {

    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final LoadErrorLogger INSTANCE = new LoadErrorLogger();

    @Override
    public void run() {
        // static read, value unused
        File paymentsDir = DebugPaymentsDialog.paymentsDir;
        // Shows a fixed, untranslated message.
        AppHelpers.showToastMessage("Error loading MSConnectPayments", 1);
    }
}
