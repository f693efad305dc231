/*
 * Static helpers that read and write login strings and toggle login state on the ILogin that
 * LoginManager2 resolves for a null context, which is the one from BaseApplication. Strings go
 * through the login's LoginPreferences, so each write is timestamped. When the login has no
 * preferences, writes do nothing and reads return the default.
 */
package com.fenlerel.login;

import app.core2.BaseApplication;
import app.billing.purchase.LicenseManager;
import com.fenlerel.settings.flags.FeatureFlags;
import com.fenlerel.tagmanager.TagManagerProxy;

public final class LoginSettings {

	private static final int loginFlags = FeatureFlags.getMaxRetries();

	public static void setStringInLogin(ILogin login, String key, String value) {
		LoginPreferences preferences = login.getPreferences();
		if (preferences != null)
			preferences.edit().putString(key, value).apply();
	}

	public static String getStringFromLogin(ILogin login, String key, String def) {
		LoginPreferences preferences = login.getPreferences();
		if (preferences != null) {
			LoginPreferences.TimestampedEntry entry = preferences.get(key);
			// A stored entry whose value is null returns null here, not def; def is returned only
			// when there are no preferences or no entry for the key.
			if (entry != null)
				return entry.getValue();
		}

		return def;
	}

	public static final void setString(String key, String value) {
		// getLogin(null) always resolves through BaseApplication, because null is never a
		// LoginProvider.
		ILogin login = LoginManager2.getLogin(null);
		if (login != null)
			setStringInLogin(login, key, value);
		}

	public static final String getString(String key, String def) {
		ILogin login = LoginManager2.getLogin(null);
		return getStringFromLogin(login, key, def);
	}

	public static void setSilentMode(boolean silentMode) {
		ILogin login = LoginManager2.getLogin(null);
		if (login != null)
			login.setSilentMode(silentMode);
	}

	public static void refreshLogin() {
		setSilentMode(true);
		LicenseManager.getInstance().reloadLicense(true);
	}

	public static final boolean isSignedIn() {
		boolean res = false;
		ILogin login = LoginManager2.getLogin(null);
		if (login != null)
			res = login.isLoggedIn();
		return res;
	}

	/**
	 * Passes the flag to the silent mode of the current login
	 * @param on new flag state
	 */
	public static void setLoginEnabled(boolean on) {
		ILogin login = LoginManager2.getLogin(null);

		if (login!=null)
			login.setSilentMode(on);
	}

	public static boolean isLoginMandatory() {
		BaseApplication application = BaseApplication.get();
		ILogin login = LoginManager2.getLogin(application);
		boolean loginMandatory = false;
		if (login != null)
			loginMandatory = TagManagerProxy.getBooleanOrDefault("loginMandatory", loginMandatory);
		return loginMandatory;
	}

}
