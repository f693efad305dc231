/*
 * Wraps a session whose token and expiration live in the superclass, exposing the account id,
 * profile, raw token and typed API proxies. Several methods are alternate names that delegate to
 * one implementation, so behaviour changes belong in getAccountId, getProfileApi, getUserProfile
 * and wrapCall.
 */
package connect.login;

import com.fenlerel.connect.client.connect.ApiTokenAndExpiration;
import com.fenlerel.connect.common.api.Profile;
import com.fenlerel.connect.common.api.Storage;
import com.fenlerel.connect.common.beans.UserProfile;

import com.fenlerel.connect.client.utils.ConnectLog;
import app.connect.remote.RemoteCall;

public class ConnectUser extends SessionInfo {

	public ConnectUser(String url, String clientId, String msclientId, ApiTokenAndExpiration tokenAndExpiration, String accountClientId) {
		super(url, clientId, msclientId, tokenAndExpiration, accountClientId);
		// The log line records the identifiers only; tokenAndExpiration and its API token are
		// left out of it.
		ConnectLog.log("ConnectUser init", url, clientId, accountClientId);
	}


	/**
	 * serviceCall is not read; the call is built from the session's url with the same false flag
	 * that wrapCall passes.
	 */
	public static RemoteCall getConnectCall(ConnectUser s, Object serviceCall) {
		return s.session.newVolleyCall(s.session.url, false);
	}

	public static Storage getStorage(ConnectUser s) {
		return s.session.getApi(Storage.class);
	}

	/**
	 * Dereferences tokenExpiration and then its API token, so both must be non-null when this is
	 * called; getUserProfile has the same requirement.
	 */
	public String getAccountId() {
		return tokenExpiration.getApiToken().getAccountId();
	}

	public final Profile getProfileApi() {
		return session.getApi(Profile.class);
	}

	// The same under the names other callers use.
	public String getAccountId4() {
		return getAccountId();
	}

	public final Profile getApi() {
		return getProfileApi();
	}

	public UserProfile getProfile() {
		return getUserProfile();
	}

	/** The session token. */
	public String getToken() {
		return tokenExpiration.getToken();
	}

	public final <T> RemoteCall<T> wrapCall(T t) {
		return session.newVolleyCall(session.url, false);
	}

	public final <T> RemoteCall<T> createCall(T t) {
		return wrapCall(t);
	}

	public final <T> RemoteCall<T> newCall(T t) {
		return wrapCall(t);
	}

	public UserProfile getUserProfile() {
		return tokenExpiration.getApiToken().getProfile();
	}
}
