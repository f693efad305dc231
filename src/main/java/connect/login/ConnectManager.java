package connect.login;

import app.login.LoginHost;
import app.login.LoginParams;

/**
 * The session manager under the name most callers use: LoginFactory builds this one, so a
 * reference cast to either name reaches the same object. All behaviour is ConnectClientManager's.
 */
public class ConnectManager extends ConnectClientManager {
    public ConnectManager(LoginHost app, LoginParams config) {
        super(app, config);
    }
}
