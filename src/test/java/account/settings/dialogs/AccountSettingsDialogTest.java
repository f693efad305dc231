package account.settings.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.entry.ConnectLoginNavEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import app.navdrawer.DrawerController;
import replacement.connect.ServerState;

/** Account settings, opened from the drawer's account header: a new name, a new password, the photo's removal and an added e-mail reach the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsDialogTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void headerOpensSettingsThatChangeNamePasswordPhotoAndEmails() throws Exception {
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        String id = connect.emailAccount("ann@example.test");
        connect.server().state.accounts.get(id).picture = new byte[]{1, 2, 3}; // a photo set on another device
        LoginController login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "ann@example.test", "secret1"));
        ServerState.Account account = connect.server().state.accounts.get(id);

        NorveTroBrowserWithDrawer a = ConnectServerRule.launch();
        DrawerController drawer = a.drawerController;
        drawer.drawerLayout.openDrawer(Gravity.START);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.adapter.entries.get(0) instanceof ConnectLoginNavEntry);
        RecyclerView list = a.findViewById(R.id.navigation_list);
        list.scrollToPosition(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.performClick());
        shadowOf(Looper.getMainLooper()).idle();

        AccountSettingsDialog settings = login.connectManager.pendingDialog;
        assertTrue(settings != null && settings.isShowing());

        // name: tap the field, type, confirm with the toolbar's check mark
        settings.fullNameField.setFocusable(true);
        settings.fullNameField.setFocusableInTouchMode(true);
        settings.fullNameField.requestFocus();
        settings.fullNameField.setText("Ann Lee");
        settings.confirm();
        ConnectServerRule.await(() -> "Ann Lee".equals(account.name));

        // password: the change-password form
        assertTrue(settings.changePasswordButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        ChangePasswordDialog change = (ChangePasswordDialog) settings.activeDialog;
        ((TextView) change.findViewById(R.id.oldPassword)).setText("secret1");
        ((TextView) change.findViewById(R.id.newPassword)).setText("secret2");
        ((TextView) change.findViewById(R.id.rePassword)).setText("secret2");
        assertTrue(change.findViewById(R.id.change_password).performClick());
        ConnectServerRule.await(() -> "secret2".equals(account.password));
        assertEquals("Ann Lee", account.name);

        // photo: the change-photo choices remove the photo
        assertTrue(settings.userPhoto.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // the chooser, not whichever dialog (a progress one) was shown last
        ConnectServerRule.await(() -> photoChooser() != null);
        assertTrue(photoChooser().findViewById(R.id.photo_remove).performClick());
        ConnectServerRule.await(() -> account.picture == null);

        // e-mails: a second address is added unverified, and its check link is mailed to it
        assertTrue(settings.findViewById(R.id.add_email).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        AddEmailDialog add = (AddEmailDialog) settings.activeDialog;
        add.getEmailField().setText("ann.lee@example.com");
        assertTrue(add.findViewById(R.id.continue_btn).performClick());
        ConnectServerRule.await(() -> account.aliases.containsKey("ann.lee@example.com"));
        assertEquals(Boolean.FALSE, account.aliases.get("ann.lee@example.com"));
        assertNotNull(connect.server().lastMessageTo("ann.lee@example.com"));
    }

    private static Dialog photoChooser() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.photo_remove) != null)
                return d;
        return null;
    }
}
