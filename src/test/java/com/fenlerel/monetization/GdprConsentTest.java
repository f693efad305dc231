/*
 * Creates an email account on the ConnectServerRule's server, signs it in, and confirms that the
 * account's meta map holds no "gdpr" entry. It then launches the browser and accepts the update
 * dialog shown at start. Success is judged on the server side: the test polls the same meta map
 * until "gdpr" reads "true".
 */
package com.fenlerel.monetization;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import app.backup.BrowserTestSupport;
import app.backup.GdprUpdateDialog;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;

/**
 * Monetization helpers (money job 40), the GDPR consent upload: a signed-in user who accepts the
 * GDPR update at start has the consent saved to the account's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class GdprConsentTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void acceptingTheGdprUpdateSavesTheConsentToTheProfile() throws Exception {
        // The app is marked online before signing in, so the login and the later upload can reach
        // the server.
        ConnectServerRule.online(BaseApplication.get());
        BrowserTestSupport.finishOnboarding();
        String id = connect.emailAccount("g@example.com");
        LoginController login = (LoginController) BaseApplication.getLoginService();
        // The sign-in must return null before the test goes on.
        assertNull(ConnectServerRule.signIn(login, "g@example.com", "secret1"));
        // This map reference is kept and polled at the end, so the test relies on the upload
        // changing this same map.
        Map<String, String> meta = connect.server().state.accounts.get(id).meta;
        assertNull("no consent before the answer", meta.get("gdpr"));

        Robolectric.buildActivity(NorveTroBrowserWithDrawer.class, BrowserTestSupport.launchIntent()).setup();
        // Twenty rounds of a 10 ms sleep and a looper idle, about 200 ms in all, give background
        // start work time to post the dialog.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The latest dialog's string form is the failure message, so a different dialog is named
        // in the failure.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shown), shown instanceof GdprUpdateDialog);
        ((GdprUpdateDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Writing "true".equals(...) keeps the poll false while the entry is still missing (null)
        // instead of throwing.
        ConnectServerRule.await(() -> "true".equals(meta.get("gdpr")));
    }
}
