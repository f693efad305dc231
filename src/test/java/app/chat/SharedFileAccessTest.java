/*
 * Runs the app end to end against the local server that ConnectServerRule provides. properties()
 * seeds two accounts, a one-to-one chat and the group chat Trip, uploads report.txt and shares it
 * into both chats. It then opens the chat list, Trip, and the file's Properties dialog, and
 * returns the dialog once its people list has three rows. The first test sets one chat's access to
 * none and follows the file's removal to the server, the dialog, the other chat and the Chats
 * search; the second taps the share-link row twice and reads the clipboard.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.ui.SpinnerProUIOnlyNotify;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.io.UploadEntry;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;
import com.fenlerel.office.chat.MessagesActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashMap;

import app.accounts.files.FileEntry;
import app.backup.BrowserTestSupport;
import app.backup.FileBrowserActivity;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.connect.api.StreamingFilesIO;
import app.core2.BaseApplication;
import replacement.chat.GroupsHandler;

/** report.txt of Ann's drive, shared in her chat with Bob Brown and in Trip: its Properties opened from Trip's row of it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SharedFileAccessTest {
    /**
     * Holds the server state (accounts, groups) and the helpers for sign-in, launch and waiting
     * that every step here uses.
     */
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    /**
     * Set by properties(); the first test asks the server for this file's details after the access
     * change.
     */
    private FileId report;
    /**
     * Kept from properties() so the first test can tap rows in the chat list and run the search in
     * the same launcher.
     */
    private FileBrowserActivity browser;
    /**
     * Kept so the first test can back out of Trip's conversation to the chat list.
     */
    private MessagesActivity conversation;

    @After
    public void signOut() {
        // Ends the session that properties() opened, so each test signs in from no session.
        BaseApplication.getLoginService().signOut();
    }

    /** Ann signed in, the chat list opened in the launcher, Trip tapped, report.txt's row tapped: its Properties with both chats listed. */
    private FilePropertiesDialog properties() throws Throwable {
        GroupsHandler groups = connect.server().groups;
        String ann = connect.emailAccount("ann@example.com"), bob = connect.emailAccount("bob@example.com");
        // The display name gives the one-to-one chat a text the test can find, both in the
        // dialog's rows and in the chat list.
        connect.server().state.accounts.get(bob).name = "Bob Brown";
        // A null name makes the one-to-one chat; Trip is named and has three members.
        GroupsHandler.Chat personal = groups.addChat(ann, null, bob), trip = groups.addChat(ann, "Trip", bob, connect.emailAccount("carol@example.com"));
        // Onboarding is finished and the network marked online before sign-in and launch.
        BrowserTestSupport.finishOnboarding();
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        LoginController login = (LoginController) BaseApplication.getLoginService();
        // A null result is a successful sign-in.
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        // Uploads a one-byte text file to the root of the signed-in account's drive.
        FileResult stored = new StreamingFilesIO(login.getFileService()).scFileOnly(FileId.root(ann), "report.txt",
                new UploadEntry("text/plain", new ByteArrayInputStream(new byte[1]), 1));
        // Built from the owner account and the key the server gave back, so it names the stored
        // file.
        report = new FileId(ann, stored.getKey());
        for (GroupsHandler.Chat chat : new GroupsHandler.Chat[]{personal, trip})
            login.getGroupService().groupAddFilesWithMetadata(chat.id, Collections.singleton(report), new HashMap<>(), true).get();

        browser = ConnectServerRule.launch();
        browser.openUri(FileEntry.chatsUri, null, null);
        FileListTapTest.row(browser, "Trip").itemView.performClick();
        // The tap on Trip's row only records an intent; the conversation activity is built from
        // that intent and made visible by hand.
        conversation = Robolectric.buildActivity(MessagesActivity.class, shadowOf(browser).getNextStartedActivity()).setup().visible().get();
        RecyclerView messages = conversation.findViewById(R.id.chat_messages_list);
        // Once loaded, the conversation has exactly one message: the shared file.
        ConnectServerRule.await(() -> messages.getChildCount() == 1);
        messages.getChildAt(0).findViewById(R.id.message_block).performClick();
        // The tap opens the Properties dialog, taken as the latest dialog shown.
        FilePropertiesDialog properties = (FilePropertiesDialog) ShadowDialog.getLatestDialog();
        // Three rows once loaded; the tests read rows 1 and 2 as the two chats.
        ConnectServerRule.await(() -> properties.peopleRecycler.getChildCount() == 3);
        return properties;
    }

    /** Each chat's row shows its access (can view); No access picked in Bob Brown's, and OK: the file leaves his chat, on the server, the screen and his chat opened, where its removed row opens no Properties, and the Chats search. */
    @Test
    public void eachChatShowsItsAccessAndNoAccessTakesTheFileOutOfTheChat() throws Throwable {
        FilePropertiesDialog properties = properties();
        SpinnerProUIOnlyNotify bobs = null;
        // Rows 1 and 2 are the two chats; both must start at can-view, and the one-to-one chat's
        // spinner is kept for the change below.
        for (int i = 1; i < 3; i++) {
            View row = properties.peopleRecycler.getChildAt(i);
            SpinnerProUIOnlyNotify access = row.findViewById(R.id.spinner_access);
            assertEquals(R.id.can_view, access.getSelectedItemId());
            // the spinner shows the access's icon (the dialog scrolls to the rows below)
            assertTrue(((ImageView) access.getSelectedView()).getDrawable() != null && access.getSelectedView().getHeight() > 0);
            if ("Bob Brown".contentEquals(((TextView) row.findViewById(R.id.user_name)).getText()))
                bobs = access;
        }

        // Opening the spinner shows its choices in a popup window, which appears once the main
        // looper is idled.
        assertTrue(bobs.performClick());
        ShadowLooper.idleMainLooper();
        ViewGroup list = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The third entry of the popup is the no-access choice; tapping it asks for confirmation
        // in a new dialog.
        assertEquals(properties.getContext().getString(R.string.chat_file_no_access), ((TextView) list.getChildAt(2)).getText().toString());
        list.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog remove = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with the positive button sends the removal to the server.
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The list drops to two rows, and the chat row left is Trip.
        ConnectServerRule.await(() -> properties.peopleRecycler.getChildCount() == 2);
        assertEquals("Trip", ((TextView) properties.peopleRecycler.getChildAt(1).findViewById(R.id.user_name)).getText().toString());
        // On the server, the file's filtered permissions hold one entry once the one-to-one share
        // is gone.
        assertEquals(1, PermissionsAdapter.filterPermissions(BaseApplication.getLoginService().getApi().details(report).get()).size());

        // back to the Chats list, Bob Brown's chat opened: report.txt's row says the file was removed
        properties.onBackPressed();
        conversation.onBackPressed();
        FileListTapTest.row(browser, "Bob Brown").itemView.performClick();
        MessagesActivity bobsChat = Robolectric.buildActivity(MessagesActivity.class, shadowOf(browser).getNextStartedActivity()).setup().visible().get();
        RecyclerView bobsMessages = bobsChat.findViewById(R.id.chat_messages_list);
        ConnectServerRule.await(() -> bobsMessages.getChildCount() == 1);
        // In the one-to-one chat the file's message now shows the removed-file text.
        TextView removed = bobsMessages.getChildAt(0).findViewById(R.id.removed_file_view);
        assertEquals(bobsChat.getString(R.string.chat_file_removed), removed.getText().toString());
        assertTrue(removed.isShown() && removed.getHeight() > 0);
        // that row tapped: no Properties open for the removed file
        bobsMessages.getChildAt(0).findViewById(R.id.message_block).performClick();
        ShadowLooper.idleMainLooper();
        // The latest dialog is still the confirmation, so the tap opened nothing new.
        assertEquals(remove, ShadowDialog.getLatestDialog());

        // Chats › ⋮ › Search "report": report.txt is found in Trip, not in Bob Brown's chat that it left
        bobsChat.onBackPressed();
        ToolbarMenuTest.tap((DirFragment) browser.getCurrentFragment(), R.id.menu_find);
        browser.getSearchBox().setText("report");
        // Polls up to 300 times, 10 ms apart (about 3 s), idling the main looper each time so the
        // search results get posted.
        for (int i = 0; i < 300 && FileListTapTest.row(browser, "Trip").getSearchResults().getChildCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(FileListTapTest.row(browser, "Trip").getSearchResults().getChildAt(0).isShown());
        // The one-to-one chat has no row in the search results, since the file left it.
        assertNull("Bob Brown's chat is found", FileListTapTest.row(browser, "Bob Brown"));
    }

    /** The share-link row tapped: the link is made and copied; tapped again in the same dialog, copied again. */
    @Test
    public void shareLinkTappedTwiceCopiesTheLink() throws Throwable {
        FilePropertiesDialog properties = properties();
        TextView name = properties.shareLinkView.findViewById(R.id.user_name);
        // The first tap makes the link on the server; the row's label turns to the anyone-can-view
        // text once it exists.
        properties.shareLinkView.performClick();
        ConnectServerRule.await(() -> properties.getContext().getString(R.string.anyone_can_view_link).contentEquals(name.getText()));
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied link is under the local server's address.
        assertTrue(link, link.startsWith(connect.server().address()));

        // Cleared so that the next assertion sees only the second tap's copy.
        clipboard.clearPrimaryClip();
        properties.shareLinkView.performClick();
        // Read right after the click with no wait, so the second copy happens within the tap and
        // gives the same link; a toast then says the link was copied.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(properties.getContext().getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());
    }
}
