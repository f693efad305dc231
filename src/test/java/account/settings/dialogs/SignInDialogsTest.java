/*
 * Drives the launcher's drawer and the sign-in dialogs under Robolectric, then checks the outcome
 * in the server state that the ConnectServerRule rule holds. Each test runs after launch(), which
 * leaves the app signed out, and reaches the dialogs through `a` by clicking views. After each
 * click the main looper is idled so the work the click posted runs, for example showing the next
 * dialog. Results that come back from the server are polled with ConnectServerRule.await. The
 * static helpers (drawerHeader, openAccountFromDrawer, signIn, assertShown, showing, resendSms,
 * awaitAlert) take the activity or dialog as a parameter, which lets other tests in this package,
 * such as the account settings test, call them too.
 */
package account.settings.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.files.home.MelveTorFragment;
import com.fenlerel.googlesignin.GoogleSignInActivity;
import com.fenlerel.files.home.MelveTorFragmentTest;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.office.DialogsFullScreenActivity;
import com.fenlerel.office.ui.SubscriptionKeyDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.cloud.listing.CloudUris;
import app.accounts.files.FileEntry;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import app.melvetor.home.CloudLocationItem;
import app.tags.TagManager;
import app.melvetor.home.HomeItem;
import app.melvetor.home.LocationsLoader;
import replacement.connect.ServerState;

import java.time.Duration;
import java.util.List;

/** Sign-in, sign-up and forgotten password, from the signed-out drawer header of the launcher, against the server's replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInDialogsTest {
    /**
     * A new rule for each test; tests create accounts with it (emailAccount, phoneAccount) and
     * read what the server received through connect.server().state and lastMessageTo.
     */
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();
    /**
     * Set by launch() before each test; the static helpers receive it as a parameter instead of
     * reading this field.
     */
    private NorveTroBrowserWithDrawer a;

    /**
     * Steps in order: network online, any kept session signed out and awaited, then the launcher
     * started. Every test therefore begins signed out with a fresh launcher.
     */
    @Before
    public void launch() throws InterruptedException {
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        // The session of an earlier test in this JVM is kept, as the app keeps it: sign it out.
        BaseApplication.getLoginService().signOut();
        // Polled rather than asserted right after signOut(), so the test does not depend on the
        // sign-out having finished inside that call.
        ConnectServerRule.await(() -> !BaseApplication.getLoginService().isSignedIn());
        // Started only after sign-out, so the drawer header tapped by the helpers is in its
        // signed-out form with the sign-in line.
        a = ConnectServerRule.launch();
    }

    /** Taps the signed-out drawer header's sign-in line; the sign-in dialog that it opens. */
    private static SignInDialog openSignInFromDrawer(NorveTroBrowserWithDrawer a) {
        // drawerHeader opens the drawer and lays out its list first; a missing sign-in line throws
        // there rather than failing an assert.
        assertTrue(drawerHeader(a).findViewById(R.id.drawer_header_sign_in_to_access_storage).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Fails the test unless a SignInDialog is showing once the click's work has run.
        return showing(SignInDialog.class);
    }

    /** The launcher's drawer opened: its account header row. */
    static View drawerHeader(NorveTroBrowserWithDrawer a) {
        // Opening the drawer is posted work; the idle that follows runs it before the list is
        // read.
        a.drawerController.drawerLayout.openDrawer(Gravity.START);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = a.findViewById(R.id.navigation_list);
        // Scrolling to the top alone does not bind the row; the measure and layout below run the
        // pass that creates the view holder for position 0.
        list.scrollToPosition(0);
        // Measured at the list's current size, exactly, so this layout pass changes no sizes, only
        // the rows bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Position 0 is the account header row; if it was not bound, the lookup returns null and
        // the test ends with a NullPointerException.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** Signed in, the drawer's account header tapped opens the account's settings: those shown. */
    static AccountSettingsDialog openAccountFromDrawer(NorveTroBrowserWithDrawer a) {
        // a tap puts a phone in touch mode (Robolectric's clicks do not), so the settings open as on a phone
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Only meaningful signed in: the header tap opens the settings dialog, which is read back
        // from the login controller below.
        assertTrue(drawerHeader(a).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is taken from connectManager.pendingDialog instead of searched among shown
        // dialogs; the cast requires the login service to be a LoginController.
        AccountSettingsDialog settings = ((LoginController) BaseApplication.getLoginService()).connectManager.pendingDialog;
        // Fails if no pending dialog was set or it is not showing.
        assertTrue(settings != null && settings.isShowing());
        return settings;
    }

    /** From the launcher's drawer, the sign-in dialog's e-mail/phone form with the user and password typed in, Sign in tapped. */
    public static SignInCustomDialog signIn(NorveTroBrowserWithDrawer a, String user, String password) throws InterruptedException {
        // Opens the sign-in dialog from the drawer and picks its e-mail/phone choice, whose form
        // is looked up next.
        assertTrue(openSignInFromDrawer(a).findViewById(R.id.signin_email_phone).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        SignInCustomDialog form = showing(SignInCustomDialog.class);
        ((TextView) form.findViewById(R.id.username)).setText(user);
        ((TextView) form.findViewById(R.id.password)).setText(password);
        // Returns right after the click without waiting for the server; callers then await
        // signed-in state or awaitAlert for an error.
        assertTrue(form.findViewById(R.id.sign_in).performClick());
        return form;
    }

    /** Each view that the user reads or taps is on screen with a height (laid out as the app opens it, 360x640 dp). */
    public static void assertShown(View root, int... ids) {
        // Checks each id in turn; the failure message names the first one missing by its resource
        // entry name.
        for (int id : ids) {
            View v = root.findViewById(id);
            // isShown also needs each ancestor to be visible, and a height of 0 means it was never
            // laid out, so either fails just as a missing view does.
            assertTrue(root.getResources().getResourceEntryName(id) + " shown", v != null && v.isShown() && v.getHeight() > 0);
        }
    }

    /**
     * The cast below is unchecked, but type.isInstance guards it.
     */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T showing(Class<T> type) {
        T found = null;
        // ShadowDialog lists every dialog shown so far, closed ones included; isShowing filters
        // out the closed ones.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (type.isInstance(d) && d.isShowing())
                found = (T) d;
        assertNotNull(type.getSimpleName() + " not showing", found);
        return found;
    }

    /** Resend SMS tapped once its countdown is over: the SMS is sent again, as its toast tells. */
    static void resendSms(SmsVerificationDialog sms) throws InterruptedException {
        // Clears older toasts so that an earlier "SMS sent" toast cannot satisfy the wait below.
        ShadowToast.reset();
        assertTrue(sms.findViewById(R.id.send_sms_again).performClick());
        // Polls until the latest toast's text equals R.string.sms_sent, the only sign here that
        // the resend was done.
        ConnectServerRule.await(() -> sms.getContext().getString(R.string.sms_sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The message of the last alert shown, once it shows. */
    static String awaitAlert(String text) throws InterruptedException {
        // Looks at every showing AlertDialog, not just the latest one, so an alert on top of
        // another still matches.
        ConnectServerRule.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView message = d.isShowing() && d instanceof AlertDialog ? d.findViewById(android.R.id.message) : null;
                // contains, not equals, so a message that wraps the expected text in more words
                // also passes.
                if (message != null && message.getText().toString().contains(text))
                    return true;
            }
            return false;
        });
        // Returns the text it was given, unchanged.
        return text;
    }

    @Test
    public void passwordSignInFromTheDrawerHeaderClosesTheDialogs() throws Exception {
        // The account exists on the server before the form is filled; the password checked is the
        // rule's, as typed below.
        connect.emailAccount("ann@example.test");
        SignInCustomDialog form = signIn(a, "ann@example.test", "secret1");
        // Signed in alone is not enough: the e-mail form must have closed too.
        ConnectServerRule.await(() -> BaseApplication.getLoginService().isSignedIn() && !form.isShowing());
        // The dialog that opened the form, reached through its parent field, must close as well.
        assertFalse(form.parent.isShowing());
    }

    @Test
    public void signedInTheDrawerHeaderShowsTheMail() throws Exception {
        connect.emailAccount("ann@example.test");
        SignInCustomDialog form = signIn(a, "ann@example.test", "secret1");
        ConnectServerRule.await(() -> BaseApplication.getLoginService().isSignedIn() && !form.isShowing());
        // drawerHeader binds the header row again after sign-in, so the mail shown is the
        // signed-in one.
        TextView mail = drawerHeader(a).findViewById(R.id.drawer_header_text_mail);
        assertTrue(mail.getVisibility() == View.VISIBLE && mail.getHeight() > 0);
        assertEquals("ann@example.test", mail.getText().toString());
    }

    @Test
    public void wrongPasswordAndUnknownAccountAreTold() throws Exception {
        connect.emailAccount("ann@example.test");
        // Known account, wrong password: the server's mismatch error must show as an alert.
        signIn(a, "ann@example.test", "wrong-1");
        awaitAlert(a.getString(R.string.error_password_mismatch));
        // The form stays open after the error; the same form is reused, only the user name
        // changed, password still wrong.
        SignInCustomDialog form = showing(SignInCustomDialog.class);
        ((TextView) form.findViewById(R.id.username)).setText("nobody@example.com");
        assertTrue(form.findViewById(R.id.sign_in).performClick());
        // An unknown user gets a different message from a wrong password, and the user remains
        // signed out.
        awaitAlert(a.getString(R.string.error_account_not_exist));
        assertFalse(BaseApplication.getLoginService().isSignedIn());
    }

    @Test
    public void emailSignUpMakesTheAccount() throws Exception {
        // From the sign-in dialog's sign-up choice to the e-mail sign-up form.
        assertTrue(openSignInFromDrawer(a).findViewById(R.id.sign_up).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        SignUpWithEmailDialog form = showing(SignUpWithEmailDialog.class);
        ((TextView) form.findViewById(R.id.username)).setText("bob@example");
        ((TextView) form.findViewById(R.id.full_name)).setText("Bob");
        ((TextView) form.findViewById(R.id.password)).setText("secret1");
        assertTrue(form.findViewById(R.id.next_registration_step).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The first address has no dot after the at sign; the form answers with the invalid-e-mail
        // alert.
        awaitAlert(a.getString(R.string.invalid_email_v2));

        ((TextView) form.findViewById(R.id.username)).setText("bob@example.com");
        assertTrue(form.findViewById(R.id.next_registration_step).performClick());
        ServerState state = connect.server().state;
        // The account is found on the server by its full name, since its id is not known here.
        ConnectServerRule.await(() -> state.accounts.values().stream().anyMatch(acc -> "Bob".equals(acc.name)));
        // signed in as Bob: the forms close and the drawer's header opens his account
        ConnectServerRule.await(() -> !form.isShowing());
        // Once the sign-up has signed Bob in, the header opens his settings, whose name field
        // shows the name given at sign-up.
        assertEquals("Bob", openAccountFromDrawer(a).fullNameField.getText().toString());
    }

    @Test
    public void forgottenPasswordByPhoneSetsANewOne() throws Exception {
        // An account known by phone number; the sign-in and reset below use the same number.
        connect.phoneAccount("+359888000111");
        SignInCustomDialog form = signIn(a, "+359888000111", "forgotten");
        awaitAlert(a.getString(R.string.error_password_mismatch));
        assertTrue(form.findViewById(R.id.forgot_password).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        ForgotPasswordDialog forgot = showing(ForgotPasswordDialog.class);
        // An unknown user first: the reset must answer that the account does not exist.
        forgot.getUsernameField().setText("nobody@example.com");
        submit(forgot);
        awaitAlert(a.getString(R.string.error_account_not_exist));

        forgot.getUsernameField().setText("+359888000111");
        submit(forgot);
        // The SMS form appears only after the server replies, so it is awaited before showing()
        // asserts it.
        ConnectServerRule.await(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof ForgotPasswordVerificationSmsDialog && d.isShowing()));
        ForgotPasswordVerificationSmsDialog sms = showing(ForgotPasswordVerificationSmsDialog.class);
        ((TextView) sms.findViewById(R.id.code_field)).setText(connect.server().lastMessageTo("+359888000111"));
        ((TextView) sms.findViewById(R.id.password)).setText("secret2");
        assertTrue(sms.findViewById(R.id.submit).performClick());
        // Submitting code and new password signs the user in and closes the SMS form.
        ConnectServerRule.await(() -> BaseApplication.getLoginService().isSignedIn() && !sms.isShowing());
    }

    @Test
    public void forgottenPasswordByEmailMailsALink() throws Exception {
        connect.emailAccount("ann@example.com");
        SignInCustomDialog form = signIn(a, "ann@example.com", "forgotten");
        awaitAlert(a.getString(R.string.error_password_mismatch));
        TextView forgot = form.findViewById(R.id.forgot_password);
        assertEquals(a.getString(R.string.forgot_password_link), forgot.getText().toString());
        assertTrue(forgot.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        submit(showing(ForgotPasswordDialog.class)); // the typed address is filled in
        awaitAlert(a.getString(R.string.password_reset_new_msg));
        // The last mail sent to the address is passed to resetPasswordWithToken; true means the
        // server took it and set the new password.
        assertTrue(connect.server().state.resetPasswordWithToken(connect.server().lastMessageTo("ann@example.com"), "secret2"));
    }

    @Test
    public void theSignInChoicesReadTheirNamesAndLeadOn() throws Exception {
        SignInDialog signIn = openSignInFromDrawer(a);
        // All five sign-in choices must have text and a height.
        for (int id : new int[]{R.id.signin_fb, R.id.signin_gp, R.id.signin_apple, R.id.signin_email_phone, R.id.sign_up}) {
            TextView choice = signIn.findViewById(id);
            assertTrue(choice.getText().length() > 0 && choice.getHeight() > 0);
        }
        assertTrue(signIn.findViewById(R.id.signin_gp).performClick());
        // That choice starts GoogleSignInActivity for a result; its component class is compared by
        // name.
        assertEquals(GoogleSignInActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

        assertTrue(signIn.findViewById(R.id.signin_email_phone).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        SignInCustomDialog form = showing(SignInCustomDialog.class);
        assertEquals(a.getString(R.string.sign_up_here), ((TextView) form.findViewById(R.id.sign_up_here_label)).getText().toString());
        // The row around the "sign up here" label takes the tap, not only the label.
        assertTrue(form.findViewById(R.id.signup_wrapper).performClick());
        // idleFor advances the clock by 300 ms, so work posted with a delay also runs; idle()
        // alone runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(showing(SignUpWithEmailDialog.class).isShowing());
    }

    @Test
    public void appleSignInShowsApplesPageAndClosingItOffersAppleAgain() {
        SignInDialog signIn = openSignInFromDrawer(a);
        assertTrue(signIn.appleButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        AppleSignInDialog apple = showing(AppleSignInDialog.class);
        WebView page = apple.findViewById(R.id.web_view_apple);
        // the page fills the dialog (Robolectric's WebView itself measures nothing)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.getLayoutParams().height);
        // More than half the decor view's height counts as filling the dialog, since the WebView
        // itself measures to nothing.
        assertTrue(((View) page.getParent()).getHeight() > apple.getWindow().getDecorView().getHeight() / 2);
        // no empty bar above Apple's page: it starts at the dialog's top
        int[] pageAt = new int[2], dialogAt = new int[2];
        page.getLocationInWindow(pageAt);
        apple.findViewById(android.R.id.content).getLocationInWindow(dialogAt);
        // Same y in the window as the dialog's content view: no bar above the page.
        assertEquals(dialogAt[1], pageAt[1]);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://appleid.apple.com/auth/authorize?"));
        // The Apple button stays disabled while the page is open; the back key must enable it
        // again.
        assertFalse(signIn.appleButton.isEnabled());

        // the back key, as a press reaches the dialog's window
        apple.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both key down and key up go to the decor view; a back press needs both before the dialog
        // closes.
        apple.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apple.isShowing());
        assertTrue(signIn.isShowing() && signIn.appleButton.isEnabled());
    }

    /** The sign-in dialog closed by the back key releases the player of its video view. */
    @Test
    public void backClosesTheSignInAndReleasesItsVideoPlayer() {
        SignInDialog signIn = openSignInFromDrawer(a);
        // The player is read before the dialog closes, so the same player's state can be checked
        // afterwards.
        android.media.MediaPlayer player = ((com.fenlerel.connect.client.utils.TextureVideoView) signIn.findViewById(R.id.video)).mediaPlayer;
        signIn.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        signIn.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(signIn.isShowing());
        // MediaPlayer reaches END only after release(), so this shows the dialog released it on
        // close.
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void signInSheetOfTheKeyScreenSignsInByEmail() throws Exception {
        connect.emailAccount("ann@example.test");
        // a signed-out user's key in the screen of the drawer's "enter subscription key" asks for a sign-in first
        Robolectric.buildActivity(DialogsFullScreenActivity.class, new Intent().setClassName(a, DialogsFullScreenActivity.class.getName())
                .putExtra("dialog_to_open", "subscription_key_fragment")).setup();
        SubscriptionKeyDialog key = showing(SubscriptionKeyDialog.class);
        key.editText.setText("abcd efgh 2345");
        // The user is signed out (see launch), so confirming the key shows the sign-in sheet
        // instead of applying the key.
        assertTrue(key.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        SignInBottomSheetDialog sheet = showing(SignInBottomSheetDialog.class);
        assertShown(sheet.getWindow().getDecorView(), R.id.signin_title, R.id.signin_fb, R.id.signin_gp, R.id.signin_apple,
                R.id.signin_email_phone, R.id.sign_up, R.id.signin_eula);
        // The e-mail/phone choice's label must be the sheet's own string.
        assertEquals(a.getString(R.string.signin_with_email_phone), ((TextView) sheet.findViewById(R.id.signin_email_phone)).getText().toString());

        assertTrue(sheet.findViewById(R.id.signin_email_phone).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        SignInCustomDialog form = showing(SignInCustomDialog.class);
        ((TextView) form.findViewById(R.id.username)).setText("ann@example.test");
        ((TextView) form.findViewById(R.id.password)).setText("secret1");
        // The sheet's e-mail/phone form signs in like the drawer's; the test passes once signed in
        // and the form is closed.
        assertTrue(form.findViewById(R.id.sign_in).performClick());
        ConnectServerRule.await(() -> BaseApplication.getLoginService().isSignedIn() && !form.isShowing());
    }

    @Test
    public void signInFormNamesItsFieldsAndSignInFollowsThem() {
        assertTrue(openSignInFromDrawer(a).findViewById(R.id.signin_email_phone).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Sign in is the button, then username and password, the fields above it.
        assertNamedFieldsThenButton(showing(SignInCustomDialog.class), R.id.sign_in, R.id.username, R.id.password);
    }

    @Test
    public void signUpFormNamesItsFieldsAndSignUpFollowsThem() {
        assertTrue(openSignInFromDrawer(a).findViewById(R.id.sign_up).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Next step is the button, then the three fields above it.
        assertNamedFieldsThenButton(showing(SignUpWithEmailDialog.class), R.id.next_registration_step, R.id.username, R.id.full_name, R.id.password);
    }

    /** Each field is shown with its name (a hint); the button lies below them all, wholly on screen. */
    private static void assertNamedFieldsThenButton(Dialog form, int button, int... fields) {
        // Every field must first be shown with a height before the rectangles below are compared.
        assertShown(form.getWindow().getDecorView(), fields);
        Rect b = new Rect(), f = new Rect();
        // The visible rect's height equals the view's height only if the button is not clipped by
        // the screen or a parent.
        assertTrue(form.findViewById(button).getGlobalVisibleRect(b) && b.height() == form.findViewById(button).getHeight());
        for (int id : fields) {
            TextView field = form.findViewById(id);
            field.getGlobalVisibleRect(f);
            String name = field.getResources().getResourceEntryName(id);
            // The field must be empty, or its hint would be hidden, and the hint must have text.
            assertTrue(name + " has no hint", field.getText().length() == 0 && field.getHint() != null && field.getHint().length() > 0);
            // Each field's visible bottom must be at or above the button's top: all fields lie
            // wholly above the button.
            assertTrue(name + " " + f + " not above the button " + b, f.bottom <= b.top);
        }
    }

    /** Taps the form's Continue, then the confirmation's. */
    private static void submit(ForgotPasswordDialog forgot) {
        // The form first asks for confirmation in an AlertDialog; idling shows it so
        // getLatestDialog finds it.
        assertTrue(forgot.findViewById(R.id.submit).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Covers the cast of the loader's background result to List<HomeItem>.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void driveTileAsksForSignInThenOpensTheDrive() throws Exception {
        connect.emailAccount("ann@example.test");
        MelveTorFragment home = (MelveTorFragment) MelveTorFragmentTest.find(a.getSupportFragmentManager());
        // The loader runs synchronously here and its result goes straight to the fragment, with a
        // null loader argument.
        home.onLoadFinished(null, (List<HomeItem>) new LocationsLoader().loadInBackground());
        shadowOf(Looper.getMainLooper()).idle();
        int drive = -1;
        // Searches for the CloudLocationItem tagged "dorleria"; when more than one matches, the
        // last index is kept.
        for (int i = 0; i < home.items.size(); i++)
            if (home.items.get(i) instanceof CloudLocationItem && "dorleria".equals(home.items.get(i).tag))
                drive = i;
        home.recyclerView.scrollToPosition(drive);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.recyclerView.findViewHolderForAdapterPosition(drive).itemView.findViewById(R.id.storage_card).performClick());
        // 400 ms of clock advance lets the delayed sign-in dialog show after the tile tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertTrue(showing(SignInDialog.class).findViewById(R.id.signin_email_phone).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        SignInCustomDialog form = showing(SignInCustomDialog.class);
        ((TextView) form.findViewById(R.id.username)).setText("ann@example.test");
        ((TextView) form.findViewById(R.id.password)).setText("secret1");
        assertTrue(form.findViewById(R.id.sign_in).performClick());
        ConnectServerRule.await(() -> BaseApplication.getLoginService().isSignedIn());
        // After sign-in the current fragment must be a BasicDirFragment at the cloud root built
        // from the new account id.
        ConnectServerRule.await(() -> a.getCurrentFragment() instanceof BasicDirFragment
                && CloudUris.buildRootUri(BaseApplication.getLoginService().getAccountId()).equals(((BasicDirFragment) a.getCurrentFragment()).getUri()));
    }

    @Test
    public void signedOutDrawerOffersChatsAndTheDriveWhichAsksForSignIn() {
        a.drawerController.drawerLayout.openDrawer(Gravity.START);
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer's entries are read from its adapter after the drawer has opened.
        List<FileEntry> entries = a.drawerController.adapter.entries;
        int drive = -1;
        boolean chats = false;
        for (int i = 0; i < entries.size(); i++) {
            // Any entry with the chats uri sets the flag; later entries cannot clear it.
            chats |= FileEntry.chatsUri.equals(entries.get(i).getUri());
            // Signed out, the drive entry's uri is the cloud root built with a null account id.
            if (CloudUris.buildRootUri(null).equals(entries.get(i).getUri()))
                drive = i;
        }
        assertTrue(chats);
        RecyclerView list = a.findViewById(R.id.navigation_list);
        // Measured 1080 px wide and at most 20000 px tall, so every row is laid out and the drive
        // row has a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertTrue(list.findViewHolderForAdapterPosition(drive).itemView.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the drive entry while signed out must open the sign-in dialog.
        assertTrue(showing(SignInDialog.class).isShowing());
    }

    @Test
    public void phoneSignUpIsVerifiedWithTheTextedCode() throws Exception {
        // Pushed before the dialog opens; the e-mail form must then show the switch to phone
        // sign-up, asserted below.
        TagManager.pushString("phoneNumberSignUpEnable", "true");
        assertTrue(openSignInFromDrawer(a).findViewById(R.id.sign_up).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(showing(SignUpWithEmailDialog.class).getWindow().getDecorView(), R.id.username, R.id.full_name, R.id.password,
                R.id.next_registration_step, R.id.show_sign_up_with_phone);
        assertTrue(showing(SignUpWithEmailDialog.class).findViewById(R.id.show_sign_up_with_phone).performClick());
        // The switch to the phone form is delayed, so the clock is moved 300 ms forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        SignUpWithPhoneDialog form = showing(SignUpWithPhoneDialog.class);
        assertShown(form.getWindow().getDecorView(), R.id.country_code_spinner, R.id.username, R.id.full_name, R.id.password,
                R.id.next_registration_step, R.id.show_sign_up_with_mail);
        assertNamedFieldsThenButton(form, R.id.next_registration_step, R.id.username, R.id.full_name, R.id.password);
        // The full number is "+", the selected country code and the digits typed, the number the
        // server texts the code to.
        String phone = "+" + form.countryCodeSpinner.getSelectedCountryCode() + "5550001234";
        ((TextView) form.findViewById(R.id.username)).setText("5550001234");
        ((TextView) form.findViewById(R.id.full_name)).setText("Cid");
        ((TextView) form.findViewById(R.id.password)).setText("secret1");
        assertTrue(form.findViewById(R.id.next_registration_step).performClick());
        ConnectServerRule.await(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof SignUpVerificationSmsDialog && d.isShowing()));

        SignUpVerificationSmsDialog sms = showing(SignUpVerificationSmsDialog.class);
        assertShown(sms.getWindow().getDecorView(), R.id.number_belongs_text, R.id.code_field, R.id.submit, R.id.edit_phone_number,
                R.id.signup_with_email);
        String code = connect.server().lastMessageTo(phone);
        ((TextView) sms.findViewById(R.id.code_field)).setText(code.equals("000000") ? "111111" : "000000");
        assertTrue(sms.findViewById(R.id.submit).performClick());
        // The server rejects it with the invalid-code alert, and the SMS form stays open.
        awaitAlert(a.getString(R.string.invalid_verification_code));
        // The resend makes the server text a new code, so the last message is read again after it.
        resendSms(sms);
        ((TextView) sms.findViewById(R.id.code_field)).setText(connect.server().lastMessageTo(phone));
        assertTrue(sms.findViewById(R.id.submit).performClick());
        // the account is made with the verified number and the forms close
        ConnectServerRule.await(() -> ((LoginController) BaseApplication.getLoginService()).connectManager.hasUser() && !sms.isShowing() && !form.isShowing());
        ServerState.Account cid = connect.server().state.accounts.get(BaseApplication.getLoginService().getAccountId());
        assertEquals("Cid", cid.name);
        // The number is kept as an alias that is TRUE, verified, on the new account.
        assertEquals(Boolean.TRUE, cid.aliases.get(phone));
        assertEquals("Cid", openAccountFromDrawer(a).fullNameField.getText().toString());
    }
}
