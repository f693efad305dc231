package account.settings.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.home.MelveTorFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import app.tags.TagManager;
import replacement.connect.ServerState;
import ui.showcase.ShowcasePresenterTest;

/** Account settings, opened from the drawer's account header: a new name (edited once the field is tapped), a new password, the photo's removal, an added e-mail and phone number and their removal reach the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountSettingsDialogTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    private NorveTroBrowserWithDrawer a;
    private LoginController login;
    private ServerState.Account account;

    /** Ann (with a photo set on another device, and the addresses given, added but not verified) signed in, the launcher's drawer header tapped: the settings shown. */
    private AccountSettingsDialog openSettings(String... moreAliases) throws Exception {
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        String id = connect.emailAccount("ann@example.test");
        connect.server().state.accounts.get(id).picture = new byte[]{1, 2, 3}; // a photo set on another device
        for (String alias : moreAliases)
            connect.server().state.accounts.get(id).aliases.put(alias, false);
        login = (LoginController) BaseApplication.getLoginService();
        assertNull(ConnectServerRule.signIn(login, "ann@example.test", "secret1"));
        account = connect.server().state.accounts.get(id);

        a = ConnectServerRule.launch();
        return SignInDialogsTest.openAccountFromDrawer(a);
    }

    /** Taps the toolbar's check mark (its navigation button while a field is edited). */
    private static void tapCheckMark(Toolbar toolbar) {
        View checkMark = null;
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton && ((ImageButton) toolbar.getChildAt(i)).getDrawable() == toolbar.getNavigationIcon())
                checkMark = toolbar.getChildAt(i);
        assertTrue(checkMark.performClick());
    }

    /** The photo's picture has a size and is laid out (an ImageView lays out a picture without a size at 1 px). */
    private static void assertPictureShown(ImageView photo) {
        Drawable picture = photo.getDrawable();
        assertTrue(picture != null && picture.getIntrinsicWidth() > 0 && picture.getIntrinsicHeight() > 0
                && photo.getWidth() - photo.getPaddingLeft() - photo.getPaddingRight() > 0
                && photo.getHeight() - photo.getPaddingTop() - photo.getPaddingBottom() > 0);
    }

    @Test
    public void headerOpensSettingsThatChangeNamePasswordPhotoAndEmails() throws Exception {
        AccountSettingsDialog settings = openSettings();
        View screen = settings.getWindow().getDecorView();
        SignInDialogsTest.assertShown(screen, R.id.user_photo, R.id.user_name, R.id.license_level, R.id.full_name,
                R.id.user_email, R.id.add_email, R.id.change_password, R.id.manage_account);
        assertPictureShown(settings.userPhoto);
        assertEquals(a.getString(R.string.change_password_dlg_title), settings.changePasswordButton.getText().toString());

        // name: no field in editing as the settings open; a tap on the name edits it, typed and confirmed with the check mark
        assertFalse(settings.getCurrentFocus() instanceof EditText);
        assertEquals(a.getString(R.string.my_account), settings.toolbar.getTitle().toString());
        MelveTorFragmentTest.tap(settings.fullNameField);
        assertTrue(settings.fullNameField.hasFocus());
        assertEquals(a.getString(R.string.excel_edit_name), settings.toolbar.getTitle().toString());
        settings.fullNameField.setText("Ann Lee");
        tapCheckMark(settings.toolbar);
        ConnectServerRule.await(() -> "Ann Lee".equals(account.name));

        // password: the change-password form
        assertTrue(settings.changePasswordButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        ChangePasswordDialog change = (ChangePasswordDialog) settings.activeDialog;
        SignInDialogsTest.assertShown(change.getWindow().getDecorView(), R.id.oldPassword, R.id.newPassword, R.id.rePassword,
                R.id.change_password, R.id.cancel);
        ((TextView) change.findViewById(R.id.oldPassword)).setText("secret1");
        ((TextView) change.findViewById(R.id.newPassword)).setText("secret2");
        ((TextView) change.findViewById(R.id.rePassword)).setText("secret3");
        assertTrue(change.findViewById(R.id.change_password).performClick());
        SignInDialogsTest.awaitAlert(a.getString(R.string.passwords_do_not_match));
        assertEquals("secret1", account.password);
        ((TextView) change.findViewById(R.id.rePassword)).setText("secret2");
        assertTrue(change.findViewById(R.id.change_password).performClick());
        ConnectServerRule.await(() -> "secret2".equals(account.password));
        assertEquals("Ann Lee", account.name);

        // photo: the change-photo choices remove the photo
        assertTrue(settings.userPhoto.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // the chooser, not whichever dialog (a progress one) was shown last
        ConnectServerRule.await(() -> photoChooser() != null);
        SignInDialogsTest.assertShown(photoChooser().getWindow().getDecorView(), R.id.photo_select, R.id.photo_remove);
        assertTrue(photoChooser().findViewById(R.id.photo_remove).performClick());
        ConnectServerRule.await(() -> account.picture == null);
        shadowOf(Looper.getMainLooper()).idle();
        assertPictureShown(settings.userPhoto); // the default picture, still there to tap

        // e-mails: a second address is added unverified, and its check link is mailed to it
        assertTrue(settings.findViewById(R.id.add_email).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        AddEmailDialog add = (AddEmailDialog) settings.activeDialog;
        SignInDialogsTest.assertShown(add.getWindow().getDecorView(), R.id.description, R.id.email, R.id.continue_btn);
        add.getEmailField().setText("ann.lee@example.com");
        assertTrue(add.findViewById(R.id.continue_btn).performClick());
        ConnectServerRule.await(() -> account.aliases.containsKey("ann.lee@example.com"));
        assertEquals(Boolean.FALSE, account.aliases.get("ann.lee@example.com"));
        assertNotNull(connect.server().lastMessageTo("ann.lee@example.com"));
        // still signed in: the settings close, and the drawer's header opens them again, the new address not verified
        ConnectServerRule.await(() -> !settings.isShowing());
        AccountSettingsDialog reopened = SignInDialogsTest.openAccountFromDrawer(a);
        ViewGroup emails = reopened.findViewById(R.id.emailsLayout);
        View added = emails.getChildAt(emails.getChildCount() - 1);
        SignInDialogsTest.assertShown(added, R.id.email, R.id.unverified_email_text, R.id.verify, R.id.delete);
        assertTrue(added.findViewById(R.id.delete).getWidth() > 0);
        // the remove icon beside its address, not under the Verify button
        int[] field = new int[2], icon = new int[2];
        added.findViewById(R.id.email).getLocationInWindow(field);
        added.findViewById(R.id.delete).getLocationInWindow(icon);
        assertTrue(icon[0] > field[0] && icon[1] < field[1] + added.findViewById(R.id.email).getHeight());
        assertEquals(a.getString(R.string.cant_sign_in_text), ((TextView) added.findViewById(R.id.unverified_email_text)).getText().toString());
        // its remove icon, answered Yes: the address goes from the server and the settings (the one left is
        // the primary one, not removable), the user still signed in
        assertTrue(added.findViewById(R.id.delete).performClick());
        answerYes();
        ConnectServerRule.await(() -> emails.getChildCount() == 0);
        assertFalse(account.aliases.containsKey("ann.lee@example.com"));
        assertTrue(login.isSignedIn() && reopened.isShowing());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xhdpi") // the phone turned: the list is taller than the screen
    public void threeEmailsAndAPhoneShowNoCaretKeepThePrimaryAndScrollToManageAccount() throws Exception {
        // one application, as in the app's process (Robolectric makes one a test; BaseApplication keeps the first, and only
        // the first tracks the activity shown): Manage account opens its page over the activity shown
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        BaseApplication.instance = app;
        app.registerActivityLifecycleCallbacks(app);
        AccountSettingsDialog settings = openSettings("ann.lee@example.com", "ann@work.example", "+15550001234");
        // the primary address under the name and in its row, without a remove icon; the added ones removable
        assertEquals("ann@example.test", settings.userEmailView.getText().toString());
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.primaryEmailLayout)).getChildCount());
        ViewGroup emails = settings.findViewById(R.id.emailsLayout);
        assertEquals(2, emails.getChildCount());
        assertFalse(settings.getCurrentFocus() instanceof EditText); // no field takes the caret as the settings open

        // an added address's remove icon, answered Cancel: the address stays
        assertTrue(emails.getChildAt(0).findViewById(R.id.delete).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(account.aliases.containsKey("ann.lee@example.com") && emails.getChildCount() == 2);

        // the settings swiped up: Manage account whole on screen; the last address's and the number's text, touched,
        // take no caret; Manage account's tap opens the account's web page
        View manage = settings.findViewById(R.id.manage_account);
        View list = settings.container;
        int[] at = new int[2];
        list.getLocationInWindow(at);
        swipe(list.getRootView(), at[0] + list.getWidth() / 2f, at[1] + list.getHeight() - 10, at[1] + 10);
        Rect seen = new Rect();
        assertTrue(manage.getGlobalVisibleRect(seen) && manage.getHeight() > 0 && seen.height() == manage.getHeight());
        MelveTorFragmentTest.tap(emails.getChildAt(1).findViewById(R.id.email));
        MelveTorFragmentTest.tap(((ViewGroup) settings.findViewById(R.id.numbersLayout)).getChildAt(0).findViewById(R.id.phone));
        assertFalse(settings.getCurrentFocus() instanceof EditText);
        MelveTorFragmentTest.tap(manage);
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("/myaccount"));
    }

    /** A finger drawn up the screen from fromY to toY, slowly (no fling). */
    public static void swipe(View root, float x, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++)
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The confirmation's Yes tapped. */
    private void answerYes() {
        shadowOf(Looper.getMainLooper()).idle();
        Button yes = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.yes), yes.getText().toString());
        assertTrue(yes.performClick());
    }

    @Test
    public void phoneNumberAddedInTheSettingsIsVerifiedWithTheTextedCodeAndRemoved() throws Exception {
        TagManager.pushString("phoneNumberSignUpEnable", "true");
        AccountSettingsDialog settings = openSettings();
        assertTrue(settings.findViewById(R.id.add_number).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        AddPhoneNumberDialog add = (AddPhoneNumberDialog) settings.activeDialog;
        SignInDialogsTest.assertShown(add.getWindow().getDecorView(), R.id.description, R.id.country_code_spinner, R.id.phoneNumber, R.id.next_registration_step);
        add.getPhoneField().setText("12");
        assertTrue(add.findViewById(R.id.next_registration_step).performClick());
        SignInDialogsTest.awaitAlert(a.getString(R.string.invalid_phone_number));

        add.getPhoneField().setText("5550001234");
        String phone = add.getFullPhoneNumber();
        assertTrue(add.findViewById(R.id.next_registration_step).performClick());
        ConnectServerRule.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof PhoneVerificationSmsDialog && d.isShowing()));
        PhoneVerificationSmsDialog sms = SignInDialogsTest.showing(PhoneVerificationSmsDialog.class);
        SignInDialogsTest.assertShown(sms.getWindow().getDecorView(), R.id.number_belongs_text, R.id.code_field, R.id.submit, R.id.edit_phone_number, R.id.send_sms_again);
        assertTrue(((TextView) sms.findViewById(R.id.send_sms_again)).getCurrentTextColor() >>> 24 > 0); // "Resend SMS" readable while it counts down
        SignInDialogsTest.resendSms(sms);
        ((TextView) sms.findViewById(R.id.code_field)).setText(connect.server().lastMessageTo(phone));
        assertTrue(sms.findViewById(R.id.submit).performClick());
        ConnectServerRule.await(() -> Boolean.TRUE.equals(account.aliases.get(phone)));

        // the number's clear icon (the field's right end), answered Yes: the number goes, the user still signed in
        ConnectServerRule.await(() -> !settings.isShowing());
        AccountSettingsDialog reopened = SignInDialogsTest.openAccountFromDrawer(a);
        ViewGroup numbers = reopened.findViewById(R.id.numbersLayout);
        TextView number = numbers.getChildAt(0).findViewById(R.id.phone);
        int[] at = new int[2];
        number.getLocationInWindow(at);
        ShowcasePresenterTest.tap(number.getRootView(), at[0] + number.getWidth() - number.getPaddingRight() - 4, at[1] + number.getHeight() / 2f);
        answerYes();
        ConnectServerRule.await(() -> numbers.getChildCount() == 0);
        assertFalse(account.aliases.containsKey(phone));
        assertTrue(login.isSignedIn() && reopened.isShowing());
    }

    @Test
    public void photoChosenInTheGalleryIsUploadedButNotWhileOffline() throws Exception {
        AccountSettingsDialog settings = openSettings();
        File png = new File(a.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        pickFromGallery(settings, png);
        assertEquals(a.getString(R.string.error_no_network), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[]{1, 2, 3}, account.picture);

        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        pickFromGallery(settings, png);
        ConnectServerRule.await(() -> account.picture.length > 3);
        assertEquals(0xFF, account.picture[0] & 0xFF); // a JPEG
    }

    /** Photo, then "choose from gallery", and the gallery answers with the file. */
    private void pickFromGallery(AccountSettingsDialog settings, File picked) throws Exception {
        assertTrue(settings.userPhoto.performClick());
        ConnectServerRule.await(() -> photoChooser() != null);
        assertTrue(photoChooser().findViewById(R.id.photo_select).performClick());
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(5433, gallery.requestCode);
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog photoChooser() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.photo_remove) != null)
                return d;
        return null;
    }
}
