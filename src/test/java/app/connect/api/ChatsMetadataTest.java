/*
 * Signs in with the launcher activity running and waits for the account's profile metadata on the
 * loopback server to hold fc_android_chats = "true". It then clears that metadata, asks for the
 * mark to be saved again and idles for about a second. The metadata must stay empty, so a second
 * save for the same account sends nothing.
 */
package app.connect.api;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import app.core2.BaseApplication;
import app.login.AccountFeatures;
import app.prinevan.FileHelpers;
import prefs.sync.PrefsUtil;

/** A sign-in in the running app saves the "has chats" mark to the account's profile metadata, once per account. */
@RunWith(RobolectricTestRunner.class)
public class ChatsMetadataTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void signInSavesTheChatsMarkToTheProfileOnce() throws Exception {
        ConnectServerRule.online(BaseApplication.get());
        // The EULA flags are written directly so the activity starts past its EULA screens.
        PrefsUtil.getPrefs("com.fenlerel.office.EULAconfirmed").edit()
                .putBoolean("I_agree", true).putBoolean("EulaShown", true).commit();
        FileHelpers.setChosenFreemium(true);
        Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup();
        ShadowLooper.idleMainLooper();
        String id = connect.emailAccount("m@example.com");
        LoginController login = (LoginController) BaseApplication.getLoginService();

        assertNull(ConnectServerRule.signIn(login, "m@example.com", "secret1"));
        // meta is the server's live map, so the wait sees the value as soon as the server stores
        // it.
        Map<String, String> meta = connect.server().state.accounts.get(id).meta;
        ConnectServerRule.await(() -> "true".equals(meta.get("fc_android_chats")));

        // Clearing the map makes any resend visible as a new entry.
        meta.clear();
        ((AccountFeatures) login.connectManager.config).saveChatsMeta(); // as each data sync does
        for (int i = 0; i < 20; i++) { // a resend would arrive within this second
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(meta.isEmpty()); // already sent for this account
    }
}
