package app.billing.purchase;

import com.fenlerel.login.ILogin;

import app.core2.BaseApplication;

/**
 * Attaches LicenseManager.instance to the login service's session listeners. Without a login
 * service it only logs.
 */
public final class LoginInitTask implements Runnable {
    public static final LoginInitTask INSTANCE = new LoginInitTask();

    @Override
    public final void run() {
        ILogin iLogin = BaseApplication.getLoginService();
        if (iLogin != null) {
            iLogin.addSessionListener(LicenseManager.instance);
        } else {
            LicenseManager.logLicense(3, "Licenses", "init() login is null");
        }
    }
}
