/*
 * Click handler, shared through one stateless instance, that opens the login screen with fixed
 * flag values.
 */
package e.k.x0.notification;

import android.view.View;

import app.core2.BaseApplication;

public final class PromoClickListener implements View.OnClickListener {
	public static final PromoClickListener instance = new PromoClickListener();

	@Override
	public final void onClick(View v) {
		BaseApplication.getLoginService().showLogin(true, false, true);
	}
}
