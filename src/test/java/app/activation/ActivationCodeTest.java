package app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.provider.Settings;

import com.fenlerel.filemano.R;
import com.fenlerel.files.FileBrowserSettings;
import com.fenlerel.files.NorveTroBrowserWithDrawer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.accounts.files.FileEntry;
import app.billing.purchase.LicenseManager;
import app.connect.api.ConnectServerRule;

/**
 * "Redeem code" in the settings: the 13-digit code goes to the key check of the web site, whose
 * replacement knows no key, so the check ends refused: the app says so and premium stays off.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationCodeTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void aRedeemedCodeIsSentAndRefusedSoPremiumStaysOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectServerRule.online(app);
        // A device has an Android id, and the check asks for the phone-state permission to read it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        NorveTroBrowserWithDrawer a = ConnectServerRule.launch();
        a.openUri(FileEntry.settingsUri, null, null);
        ShadowLooper.idleMainLooper();
        FileBrowserSettings settings = (FileBrowserSettings) a.getCurrentFragment();

        settings.findPreference(String.valueOf(8)).performClick(); // redeem_code
        ShadowLooper.idleMainLooper();
        ActivationCodeDialog code = (ActivationCodeDialog) ShadowDialog.getLatestDialog();
        code.getEditText().setText("1234567890123");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ActivationController controller = settings.activationController;
        List<String> asked = connect.server().keysAsked;
        ConnectServerRule.await(() -> !asked.isEmpty() && controller.activationTask == null);
        assertEquals(List.of("1234567890123"), asked);
        assertNull(controller.progressDialog);
        assertFalse(LicenseManager.getInstance().isPremium());
        // the refused-key message, not an error dialog
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.reg_no_valid_license),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
