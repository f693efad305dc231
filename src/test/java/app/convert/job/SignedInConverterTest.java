package app.convert.job;

import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Rule;

import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;

/** Set-up of the conversion tests: a user signed in against the account server's replacement, with the conversion server's replacement on loopback. */
public abstract class SignedInConverterTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Before
    public void signIn() throws Exception {
        connect.phoneAccount("+359888000222");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "+359888000222", "secret1"));
    }
}
