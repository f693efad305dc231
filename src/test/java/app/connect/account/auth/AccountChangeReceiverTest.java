/*
 * Simulates another app sharing the system account. The test signs in through a signed-out API
 * client, writes the token into the account's user data under the other app's key, and sends the
 * accounts-changed broadcast. The app, signed out until then, must become signed in as the same
 * account id. The password-changed broadcast must then replace the session token with a different
 * one.
 */
package app.connect.account.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.client.connect.ApiTokenAndExpiration;
import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.io.CommandServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.connect.remote.RemoteApi;
import app.core2.BaseApplication;

/**
 * Another app of the vendor signs in and stores its token in the shared system account: the
 * account-change broadcast signs this app in with it (auto sign-in), and the password-change
 * broadcast renews the session.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountChangeReceiverTest {
    /**
     * This prefix is shared by the user-data keys, the broadcast actions and the extras below.
     */
    static final String PREFIX = "com.fenlerel.connect.client.auth.";
    static final String OTHER_APP_KEY = PREFIX + "com.fenlerel.other";

    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void otherAppsSignInAndPasswordChangeReachTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectServerRule.online(app);
        String id = connect.emailAccount("ann@example.test");
        ConnectServerRule.launch();
        LoginController login = (LoginController) BaseApplication.getLoginService();
        // The app starts signed out, so the later sign-in can only come from the broadcast.
        assertFalse(login.isSignedIn());

        // the other app's session, kept in the system account under its own key
        RemoteApi api = ConnectServerRule.signedOut();
        // The token comes straight from the server, so the app itself never signs in with the
        // password.
        ApiToken token = api.newCall(api.createService(Auth.class).signIn("ann@example.test", "secret1")).executeSync(false).value;
        assertNotNull(token);
        AccountManager am = AccountManager.get(app);
        Account account = new Account("ann@example.test", AccountManagerUtilsKt.getFenlerelAccountType());
        am.addAccountExplicitly(account, null, null);
        am.setUserData(account, PREFIX + "ACCOUNT_ID", id);
        // TOKEN_KEYS is a JSON array of keys, each naming a user-data entry that holds a
        // serialized token with its expiration.
        am.setUserData(account, PREFIX + "TOKEN_KEYS", "[\"" + OTHER_APP_KEY + "\"]");
        am.setUserData(account, OTHER_APP_KEY, CommandServer.MAPPER.writeValueAsString(new ApiTokenAndExpiration(token)));
        // The extra names which key changed.
        app.sendBroadcast(new Intent(PREFIX + "FENLEREL_ACCOUNTS_CHANGED").putExtra(PREFIX + "TOKEN_KEYS", OTHER_APP_KEY));
        ConnectServerRule.await(() -> login.isSignedIn() && id.equals(login.getAccountId()));

        // The session is read before the second broadcast; the wait then needs a non-null token
        // different from it.
        String session = login.getSessionToken();
        app.sendBroadcast(new Intent(PREFIX + "FENLEREL_PASSWORD_CHANGED").putExtra(PREFIX + "TOKEN_KEYS", OTHER_APP_KEY));
        ConnectServerRule.await(() -> login.getSessionToken() != null && !session.equals(login.getSessionToken()));
    }
}
