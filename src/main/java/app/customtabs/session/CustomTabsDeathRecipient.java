/*
 * Holds a service callback and a session token so that, when the binder this recipient is
 * registered on dies, the session for that token is cleaned up on the owning service.
 */
package app.customtabs.session;

import android.os.IBinder;

import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsService$1;
import androidx.browser.customtabs.CustomTabsSessionToken;

public final class CustomTabsDeathRecipient implements IBinder.DeathRecipient {

    public final CustomTabsService$1 serviceCallback;
    public final CustomTabsSessionToken sessionToken;

    @Override
    public final void binderDied() {
		// The service is reached through the callback's this$0 field rather than being stored
		// here.
		CustomTabsService customTabsService = this.serviceCallback.this$0;
		customTabsService.cleanUpSession(this.sessionToken);
	}

    public CustomTabsDeathRecipient(CustomTabsService$1 serviceCallback, CustomTabsSessionToken sessionToken) {
		this.serviceCallback = serviceCallback;
		this.sessionToken = sessionToken;
	}
}
