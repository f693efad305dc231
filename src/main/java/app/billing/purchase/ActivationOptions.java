package app.billing.purchase;

/**
 * How LicenseManager finishes a licence change: whether it tells the listeners (the
 * LICENSE_CHANGED broadcast) and whether it queues the expiry popups when premium is lost.
 */
public class ActivationOptions {
    public boolean notifyListeners = true;
    public boolean showExpiryDialogs = true;

    public ActivationOptions() {
    }

    public ActivationOptions(boolean notifyListeners, boolean showExpiryDialogs) {
        this.notifyListeners = notifyListeners;
        this.showExpiryDialogs = showExpiryDialogs;
    }
}
