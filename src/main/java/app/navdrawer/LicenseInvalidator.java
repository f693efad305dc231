/*
 * Invalidates the cached drive space whenever a license change is reported, whatever the new
 * license type.
 */
package app.navdrawer;

import app.billing.purchase.LicenseChangeReceiver;

public final class LicenseInvalidator implements LicenseChangeReceiver.LicenseChangeListener {

    public static final LicenseInvalidator INSTANCE = new LicenseInvalidator();

    @Override
    public final void onLicenseChanged(boolean pro, int licenseType) {
        DriveSpaceCache.invalidate("license-changed");
    }
}
