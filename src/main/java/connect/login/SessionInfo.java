/*
 * Builds a RemoteApi session from the domain, app id, language and token, taking the account id
 * and database token from the optional ApiTokenAndExpiration and keeping that object alongside the
 * session.
 */
package connect.login;

import app.connect.remote.RemoteApi;
import com.fenlerel.connect.client.connect.ApiTokenAndExpiration;
import com.fenlerel.connect.common.beans.ApiToken;

public class SessionInfo {
    public RemoteApi session;
    public ApiTokenAndExpiration tokenExpiration;

    public SessionInfo(String domain, String appId, String language, ApiTokenAndExpiration apiTokenAndExpiration, String token) {
        ApiToken apiToken;
        String accountId;
        // A null apiTokenAndExpiration, or one whose getApiToken returns null, leaves accountId
        // and databaseToken null, and the session is built without them.
        if (apiTokenAndExpiration != null) {
            apiToken = apiTokenAndExpiration.getApiToken();
        } else {
            apiToken = null;
        }
        String databaseToken = null;
        if (apiToken != null) {
            accountId = apiToken.getAccountId();
        } else {
            accountId = null;
        }
        if (apiToken != null) {
            databaseToken = apiToken.getToken();
        }
        // RemoteApi takes token third and language fourth, the reverse of this constructor's
        // parameter order.
        this.session = new RemoteApi(domain, appId, token, language, accountId, databaseToken);
        this.tokenExpiration = apiTokenAndExpiration;
    }
}
