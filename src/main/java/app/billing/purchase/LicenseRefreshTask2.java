/*
 * Runnable that calls refreshLicense(true) on the LicenseManager it was constructed with.
 */
package app.billing.purchase;

public final class LicenseRefreshTask2 implements Runnable {
    public final LicenseManager owner;

    @Override
    public final void run() {
        this.owner.refreshLicense(true);
    }

    public LicenseRefreshTask2(LicenseManager licenseManager) {
        this.owner = licenseManager;
    }
}
