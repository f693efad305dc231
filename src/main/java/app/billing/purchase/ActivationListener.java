/*
 * Receives one outcome of a key redemption: license result, error or cancellation.
 */
package app.billing.purchase;

public interface ActivationListener
{
	void onLicenseResult(int licenseType, int validPeriod);
	void onError(Throwable error);
	void onCancel2();
}
