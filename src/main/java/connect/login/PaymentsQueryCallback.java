/*
 * Dispatches a batch payment-save response to the callback paired with each payment. pairs holds
 * Pair<PaymentIn, SessionCallback> entries, and each callback gets one outcome looked up by its
 * payment id in the result map. A failed call or a null map fails every callback. When some
 * payment succeeded or reported an expired session and another belongs to a different user, it
 * also sends a many_payments_and_accounts analytics event listing the payment ids and the other
 * users.
 */
package connect.login;

import android.util.Pair;

import app.core2.TraceLog;
import app.connect.remote.Result;
import app.connect.remote.ResultCallback;
import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;

import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PaymentsQueryCallback implements ResultCallback<Map<String, Payments.SavePaymentResult>> {
    /**
     * Raw list whose elements are each cast to Pair<PaymentIn, SessionCallback>, so any other
     * element type throws ClassCastException during delivery.
     */
    public final List pairs;
    public final ConnectClientManager owner;

    public PaymentsQueryCallback(final ConnectClientManager clientMgr, List pairs) {
        this.owner = clientMgr;
        this.pairs = pairs;
    }

    @Override
    public boolean isCanceled() {
        return true;
    }

    @Override
    public void deliverResult(Result<Map<String, Payments.SavePaymentResult>> qResult) {
        TraceLog.logTrace("query responded");
        // A failed call hands the same call error to every paired callback and stops there.
        if (!qResult.isSuccess()) {
            for (Object p : pairs) {
                Pair<Payments.PaymentIn, ILogin.Callbacks.SessionCallback> pair = (Pair<Payments.PaymentIn, ILogin.Callbacks.SessionCallback>) p;
                ILogin.Callbacks.SessionCallback callback = pair.second;
                callback.onError(qResult.error);
            }
            return;
        }
        Map<String, Payments.SavePaymentResult> saved = qResult.value;
        // A successful call with no map still fails each callback, with wipError.
        if (saved == null) {
            for (Object p : pairs) {
                Pair<Payments.PaymentIn, ILogin.Callbacks.SessionCallback> pair = (Pair<Payments.PaymentIn, ILogin.Callbacks.SessionCallback>) p;
                pair.second.onError(new ApiException(ApiErrorCode.wipError));
            }
            return;
        }
        // handled marks a success or session-expired answer and secondAccount marks a payment tied
        // to another user; both decide whether the analytics event is sent after the loop.
        boolean handled = false;
        boolean secondAccount = false;
        for (Object o : pairs) {
            Pair<Payments.PaymentIn, ILogin.Callbacks.SessionCallback> pair = (Pair<Payments.PaymentIn, ILogin.Callbacks.SessionCallback>) o;
            String paymentId = pair.first.getId();
            Payments.SavePaymentResult result = saved.get(paymentId);
            ILogin.Callbacks.SessionCallback callback = pair.second;
            // A payment missing from the map, or one with no status, gets wipError and leaves both
            // flags untouched.
            if (result == null) {
                callback.onError(new ApiException(ApiErrorCode.wipError));
                continue;
            }
            Payments.SavePaymentResult.Status status = result.getStatus();
            if (status == null) {
                callback.onError(new ApiException(ApiErrorCode.wipError));
                continue;
            }
            // status constants in declaration order
            switch (status.ordinal()) {
                // Ordinals 0 and 1 set handled, 2 sets secondAccount, 3 maps to invalidPayment and
                // any later constant to wipError, so reordering the enum changes this mapping.
                case 0:
                    callback.onSuccess();
                    handled = true;
                    break;
                case 1:
                    callback.onSessionExpired();
                    handled = true;
                    break;
                case 2:
                    // Passes the id of the other user returned for this payment.
                    callback.onTokenChanged(result.getAnotherUserId());
                    secondAccount = true;
                    break;
                case 3:
                    callback.onError(new ApiException(ApiErrorCode.invalidPayment));
                    break;
                default:
                    callback.onError(new ApiException(ApiErrorCode.wipError));
            }
            TraceLog.logTrace("query result finished");
        }

        // Stops unless both flags are set, for example one payment saved and another owned by a
        // different user; a batch where every payment succeeded ends here.
        if (!handled || !secondAccount) {
            // ok
            return;
        }
        // A second pass pairs each payment id with the other user's id, which stays null unless
        // the status is paymentAlreadyExistsForAnotherUser.
        ArrayList<Pair<String, String>> accounts = new ArrayList<>();
        for (Object o : pairs) {
            Pair<Payments.PaymentIn, ILogin.Callbacks.SessionCallback> pair = (Pair<Payments.PaymentIn, ILogin.Callbacks.SessionCallback>) o;
            String paymentId = pair.first.getId();
            Payments.SavePaymentResult result = saved.get(paymentId);
            String anotherAccount = null;
            if (result != null && Payments.SavePaymentResult.Status.paymentAlreadyExistsForAnotherUser == result.getStatus())
                anotherAccount = result.getAnotherUserId();
            accounts.add(new Pair(paymentId, anotherAccount));
        }
        ConnectUser user = owner.currentUser;
        // The active account id, or null when there is no current user.
        String activeAccount = user != null ? user.getAccountId4() : null;
        FirebaseEvent event = Analytics.createEvent("many_payments_and_accounts");
        event.putParam("account", activeAccount);
        int paymentIndex = 0;
        int anotherUserIndex = 0;
        // Every entry gets a payment key but only non-null others get an anotherUser key, so the
        // numbers can differ: [(p1, null), (p2, u9)] gives payment_0=p1, payment_1=p2,
        // anotherUser_0=u9. Locale.ENGLISH keeps the digits ASCII.
        for (Pair<String, String> account : accounts) {
            event.putParam(String.format(Locale.ENGLISH, "payment_%d", paymentIndex), account.first);
            paymentIndex++;
            if (account.second != null) {
                event.putParam(String.format(Locale.ENGLISH, "anotherUser_%d", anotherUserIndex), account.second);
                anotherUserIndex++;
            }
        }
        event.send();
    }
}
