/*
 * Calls the account authenticator's addAccount for the app's account type and checks that the
 * returned intent targets AccountAuthenticatorActivity. It then starts that activity and expects a
 * showing dialog. Dismissing the dialog must leave the activity finishing.
 */
package app.connect.account.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.fenlerel.connect.client.auth.AccountAuthenticatorActivity;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.connect.api.ConnectServerRule;

/** The Android "Accounts" entry: adding a Fenlerel account opens the app's sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void addAccountOpensTheSignInDialog() {
        // Only the account type is passed; the response, token type, features and options are
        // null.
        Bundle result = new ConnectAccountAuthenticator(RuntimeEnvironment.getApplication())
                .addAccount(null, AccountManagerUtilsKt.getFenlerelAccountType(), null, null, null);
        // addAccount answers with an intent to open rather than an account.
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AccountAuthenticatorActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<AccountAuthenticatorActivity> screen = Robolectric.buildActivity(AccountAuthenticatorActivity.class, intent).setup();
        // Five idle rounds let work posted during earlier rounds run before the dialog is read.
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        dialog.dismiss(); // closing the sign-in screen closes the authenticator activity
        ShadowLooper.idleMainLooper();
        // isFinishing is true once finish() has been called, even before the activity is
        // destroyed.
        assertTrue(screen.get().isFinishing());
    }
}
