package connect.login;

import app.connect.remote.RemoteApi;
import com.fenlerel.connect.client.connect.ApiTokenAndExpiration;
import com.fenlerel.connect.common.beans.ApiToken;

public class SessionInfo {
    public RemoteApi session;
    public ApiTokenAndExpiration tokenExpiration;

    public SessionInfo(String str, String str2, String str3, ApiTokenAndExpiration apiTokenAndExpiration, String str4) {
        ApiToken apiToken;
        String str5;
        if (apiTokenAndExpiration != null) {
            apiToken = apiTokenAndExpiration.getApiToken();
        } else {
            apiToken = null;
        }
        String str6 = null;
        if (apiToken != null) {
            str5 = apiToken.getAccountId();
        } else {
            str5 = null;
        }
        if (apiToken != null) {
            str6 = apiToken.getToken();
        }
        this.session = new RemoteApi(str, str2, str4, str3, str5, str6);
        this.tokenExpiration = apiTokenAndExpiration;
    }
}
