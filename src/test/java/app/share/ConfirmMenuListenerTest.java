/*
 * Signs a user in, marks the data synced and checks that the sync key exists in the personal
 * preferences. It then opens the debug payments sheet and fires its confirm menu item. Afterwards
 * the sheet must be closed, the key gone and the sync-started toast shown.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.filemano.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.billing.purchase.DebugPaymentsDialog;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import app.login.PrefUtils;
import prefs.sync.PrefsUtil;

/** The debug payments sheet's confirm item (job 24): the account's settings are marked unsynced, a licence sync starts and the sheet closes. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmMenuListenerTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void confirmMarksDataUnsyncedAndCloses() throws Exception {
        connect.emailAccount("ann@example.com");
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        LoginController login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        // After this call the per-account key must exist, so its later absence shows the confirm
        // item removed it.
        PrefUtils.setDataSynced(true);
        SharedPreferences synced = PrefsUtil.openPersonalPrefs("lastSyncPreference");
        String key = "lastPreferenceKey" + login.getAccountId();
        assertTrue(synced.contains(key));

        // A plain AppCompat activity is enough to host the sheet.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DebugPaymentsDialog sheet = new DebugPaymentsDialog(activity);
        sheet.show();
        // Lets the show finish before the menu item is fired.
        ShadowLooper.idleMainLooper();
        // performIdentifierAction returns true only when the item was handled.
        assertTrue(sheet.toolbar.getMenu().performIdentifierAction(R.id.confirm, 0));
        ShadowLooper.idleMainLooper();

        assertFalse(sheet.isShowing());
        assertFalse(synced.contains(key));
        assertEquals(activity.getString(R.string.data_sync_started), ShadowToast.getTextOfLatestToast());
    }
}
