/*
 * Builds a session from configuration, taking the API address, client ids and app title, and
 * passes null for the token and expiration.
 */
package connect.login;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;

import com.fenlerel.office.util.DialogUtils;

public class DefaultConnectSession extends SessionInfo {

	public DefaultConnectSession() {
		super(ConnectConfig.getApiAddress(),
			ConnectConfig.getClientId(),
			DialogUtils.getAppTitle(),
			null,
			AccountManagerUtilsKt.getClientId());
	}
}
