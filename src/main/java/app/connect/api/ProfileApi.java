/*
 * Saves profile metadata: saveMetadata sends the whole map through the session's Profile service
 * and wraps the call.
 */
package app.connect.api;

import com.fenlerel.connect.common.api.Profile;

import app.login.ResultHolder;
import connect.login.ConnectUser;

import java.util.Map;

public class ProfileApi extends BaseApi {
    public ProfileApi(ConnectUser connectUser) {
        super(connectUser);
    }

    public ResultHolder<Void> saveMetadata(Map<String, String> map) {
        return wrap(this.service.session.createService(Profile.class).saveMeta(map));
    }
}
