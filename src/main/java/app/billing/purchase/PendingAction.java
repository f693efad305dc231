package app.billing.purchase;

/**
 * A check LicenseManager has queued after loading its state; PostCheckRunnable reads the manager
 * through it.
 */
public class PendingAction {
    public final LicenseManager manager;

    public PendingAction(LicenseManager manager) {
        this.manager = manager;
    }
}
