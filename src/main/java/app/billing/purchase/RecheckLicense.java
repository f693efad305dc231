/*
 * Rechecks the license. When the login service and its callbacks exist, RecheckLicenseTask runs
 * the query on ActivityUtils.executor and its callback runs onDone. Otherwise the manager falls
 * back to activation type 11 with an empty PricingPlan, and onDone runs right away on this thread.
 */
package app.billing.purchase;

import com.fenlerel.login.ILogin;
import com.fenlerel.registration2.types.PricingPlan;

import app.about.utils.ActivityUtils;
import app.core2.BaseApplication;

class RecheckLicense implements Runnable{
    final LicenseManager manager;
    final ActivationOptions activation;
    final Runnable onDone;

    RecheckLicense(LicenseManager manager, ActivationOptions options, Runnable onDone) {
        this.manager = manager;
        this.activation = options;
        this.onDone = onDone;
    }

    @Override
    public void run(){
        ILogin login = BaseApplication.getLoginService();
        if (login != null) {
            ILogin.LoginCallbacks callbacks = login.getCallbackInfo();
            if (callbacks != null) {
                new RecheckLicenseTask(this, callbacks).executeOnExecutor(ActivityUtils.executor, new Void[0]);
            } else {
                LicenseManager.logLicense(3, "Licenses", "recheckLicense _premiumActivationType == " + LicenseManager.activationTypeName(manager.premiumActivationType) + " PaymentOperator is null");
                // Without callbacks no server query is possible, so the fallback plan is applied
                // locally before onDone, the same as in the branch below.
                manager.setPremiumActivationWithPlan(11, new PricingPlan(), true, activation);
                onDone.run();
            }
        } else {
            LicenseManager.logLicense(3, "Licenses", "recheckLicense _premiumActivationType == " + LicenseManager.activationTypeName(manager.premiumActivationType) + " login is null");
            manager.setPremiumActivationWithPlan(11, new PricingPlan(), true, activation);
            onDone.run();
        }
    }
}
