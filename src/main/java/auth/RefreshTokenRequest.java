package auth;

import android.text.TextUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicNameValuePair;

import app.lib.shared.strings.EnumStrings;

/**
 * Builds a refresh-token grant on top of AuthRequest. The constructor rejects a null or empty
 * refresh token or scope with AssertionError, so a built instance always has both set.
 * addParameters appends three form pairs in order: refresh_token, scope and grant_type, where the
 * grant type string comes from EnumStrings for code 4.
 */
public class RefreshTokenRequest extends AuthRequest {
    public final int grantTypeCode = 4;
    public final String refreshToken;
    public final String scope;

    public RefreshTokenRequest(HttpClient client, String wlServer, String refreshToken, String scope, AuthConfig config) {
        super(client, wlServer, config);
        if (refreshToken == null) {
            throw new AssertionError();
        } else if (TextUtils.isEmpty(refreshToken)) {
            throw new AssertionError();
        } else if (scope == null) {
            throw new AssertionError();
        } else if (TextUtils.isEmpty(scope)) {
            throw new AssertionError();
        } else {
            this.refreshToken = refreshToken;
            this.scope = scope;
        }
    }

    @Override
    public void addParameters(List<NameValuePair> pairs) {
        pairs.add(new BasicNameValuePair("refresh_token", this.refreshToken));
        pairs.add(new BasicNameValuePair("scope", this.scope));
        pairs.add(new BasicNameValuePair("grant_type", EnumStrings.grantType(grantTypeCode)));
    }
}
