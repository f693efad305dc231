/*
 * Calls the account, storage and payment services directly through RemoteApi against the server
 * replacement, with no login controller in between. Each call is built with newCall and run with
 * executeSync(false), and returns a Result whose error code or value the tests check. A signed-out
 * RemoteApi registers the accounts. session() then builds a second RemoteApi that carries the new
 * account's id and token, for the calls that need a session.
 */
package app.connect.remote;

import static app.connect.api.ConnectServerRule.signedOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.api.Storage;
import com.fenlerel.connect.common.beans.AccountData;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.io.ApiErrorCode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.connect.api.ConnectServerRule;
import connect.login.ConnectConfig;

/** The RPC transport against the connect server replacement: sign-up, sign-in, settings, licence. */
@RunWith(RobolectricTestRunner.class)
public class RemoteApiAccountTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    private static RemoteApi session(ApiToken token) {
        // The application id, device id and language are fixed test values; only the account id
        // and token come from the registration.
        return new RemoteApi(ConnectConfig.getApiAddress(), "test-app", "device-1", "en", token.getAccountId(), token.getToken());
    }

    @Test
    public void phoneSignUpNeedsTheSmsCode() {
        RemoteApi api = signedOut();
        Auth auth = api.createService(Auth.class);
        String phone = "+359888123456";

        Result<ApiToken> sent = api.newCall(auth.registerWithName(phone, "secret1", "Ann")).executeSync(false);
        // The registration is not finished here: it answers pendingVerification, and its payload
        // carries a timeout entry of "60000".
        assertEquals(ApiErrorCode.pendingVerification, sent.getErrorCode());
        assertEquals("60000", sent.error.getPayload().get("timeout"));

        String code = connect.server().lastMessageTo(phone);
        assertNotNull(code);
        // Whatever the real code is, this picks a different six-digit value, so the refusal can
        // never pass by chance.
        String wrong = code.equals("000000") ? "111111" : "000000";
        Result<ApiToken> refused = api.newCall(auth.verifyPhoneNumber(phone, wrong)).executeSync(false);
        assertEquals(ApiErrorCode.invalidAccountSecret, refused.getErrorCode());

        Result<ApiToken> done = api.newCall(auth.verifyPhoneNumber(phone, code)).executeSync(false);
        assertTrue(String.valueOf(done), done.isSuccess());
        assertEquals(phone, done.value.getProfile().getPhoneNumber());
        assertEquals("Ann", done.value.getProfile().getName());
        assertNotNull(done.value.getToken());
    }

    @Test
    public void emailSignInChecksPasswordAndValidation() {
        RemoteApi api = signedOut();
        Auth auth = api.createService(Auth.class);

        // A mixed-case email registers but stays unverified. The duplicate check that follows,
        // with the lower-case address, shows that addresses are compared without regard to case.
        Result<ApiToken> made = api.newCall(auth.registerWithName("Ann@Example.com", "secret1", "Ann")).executeSync(false);
        assertTrue(String.valueOf(made), made.isSuccess());
        assertFalse(made.value.isVerified());

        assertEquals(ApiErrorCode.identityAlreadyExists,
                api.newCall(auth.registerWithName("ann@example.com", "other12", "B")).executeSync(false).getErrorCode());
        // A wrong password is refused with passwordDoesNotMatch even though the account is
        // unverified, while the right one gets identityNotValidatedYet. The password is therefore
        // checked before validation.
        assertEquals(ApiErrorCode.passwordDoesNotMatch,
                api.newCall(auth.signIn("ann@example.com", "wrong!")).executeSync(false).getErrorCode());
        assertEquals(ApiErrorCode.identityNotValidatedYet,
                api.newCall(auth.signIn("ann@example.com", "secret1")).executeSync(false).getErrorCode());
        assertEquals(ApiErrorCode.accountNotFound,
                api.newCall(auth.signIn("bob@example.com", "secret1")).executeSync(false).getErrorCode());

        // The last message to the address is handed to validateEmail, which returns true once the
        // account is validated. The same sign-in then succeeds with the registered account id.
        assertTrue(connect.server().state.validateEmail(connect.server().lastMessageTo("ann@example.com")));
        Result<ApiToken> in = api.newCall(auth.signIn("ann@example.com", "secret1")).executeSync(false);
        assertTrue(String.valueOf(in), in.isSuccess());
        assertEquals(made.value.getAccountId(), in.value.getAccountId());
    }

    @Test
    public void settingsAreKeptPerAccountSession() {
        RemoteApi api = signedOut();
        Auth auth = api.createService(Auth.class);
        // Unlike a phone registration, an email registration returns a token at once, so its
        // session is usable before any verification.
        ApiToken token = api.newCall(auth.registerWithName("c@example.com", "secret1", "C")).executeSync(false).value;

        RemoteApi user = session(token);
        Storage storage = user.createService(Storage.class);
        List<Storage.Action> actions = new ArrayList<>();
        actions.add(new Storage.Action("theme", "dark", Storage.ActionType.set));
        // One set action stores theme=dark, and batchLoad with null then returns exactly that one
        // setting for this account.
        Result<Long> stored = user.newCall(storage.batchUpdate(new Storage.ActionsBatch(actions))).executeSync(false);
        assertTrue(String.valueOf(stored), stored.isSuccess());

        Result<List<AccountData>> loaded = user.newCall(storage.batchLoad(null)).executeSync(false);
        assertEquals(1, loaded.value.size());
        assertEquals("dark", loaded.value.get(0).getValue());

        // Without a session the settings are not reachable.
        RemoteApi stranger = signedOut();
        // A new signed-out RemoteApi carries no token, so the answer is an error code rather than
        // any account's settings.
        assertEquals(ApiErrorCode.tokenNotFound,
                stranger.newCall(stranger.createService(Storage.class).batchLoad(null)).executeSync(false).getErrorCode());
    }

    @Test
    public void licenceSideRefuses() {
        RemoteApi api = signedOut();
        ApiToken token = api.newCall(api.createService(Auth.class).registerWithName("d@example.com", "secret1", "D")).executeSync(false).value;
        RemoteApi user = session(token);
        Payments payments = user.createService(Payments.class);

        Result<Payments.BulkFeatureResult> features = user.newCall(payments.getBulkFeatures("FILECOMMANDER_NOW",
                Collections.singletonList("premium"))).executeSync(false);
        assertTrue(String.valueOf(features), features.isSuccess());
        // The request for the premium item succeeds but lists no features for it.
        assertTrue(features.value.getInapps().get("premium").getFeatures().isEmpty());

        Payments.PaymentIn payment = new Payments.PaymentIn();
        payment.setId("order-1");
        payment.setInAppItemId("premium");
        Result<Map<String, Payments.SavePaymentResult>> saved = user.newCall(payments.savePayments(
                Collections.singletonList(payment))).executeSync(false);
        // The results are keyed by the payment's id. This payment is refused as invalid, and the
        // result names no other user.
        assertEquals(Payments.SavePaymentResult.Status.invalid, saved.value.get("order-1").getStatus());
        assertNull(saved.value.get("order-1").getAnotherUserId());
    }
}
