/*
 * Shared stateless click listener that opens login through the login service, passing the
 * mandatory-login preference as both of its first two flags.
 */
package app.backup;

import android.view.View;

import app.core2.BaseApplication;
import app.login.PrefUtils;

public final class InterstitialClickListener implements View.OnClickListener {
    public static final InterstitialClickListener INSTANCE = new InterstitialClickListener();

    public final void onClick(View view) {
        boolean isLoginMandatory = PrefUtils.isLoginMandatory();
        BaseApplication.getLoginService().showLogin(isLoginMandatory, isLoginMandatory, null, 11, false);
    }
}
