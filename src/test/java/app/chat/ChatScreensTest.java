package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;
import com.fenlerel.office.chat.ContactPickerActivity;
import com.fenlerel.office.chat.MessagesActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import app.accounts.files.FileEntry;
import app.backup.BrowserTestSupport;
import app.backup.FileBrowserActivity;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import replacement.chat.ContactsHandler;
import replacement.chat.GroupsHandler;

/** The chat screens a signed-in user taps through: new chat from the chat list's "+". */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    private GroupsHandler groups;
    private String ann, bob, carol;

    @Before
    public void accounts() {
        groups = GroupsHandler.install(connect.server());
        ContactsHandler.install(connect.server());
        ann = connect.emailAccount("ann@example.com");
        bob = connect.emailAccount("bob@example.com");
        carol = connect.emailAccount("carol@example.com");
    }

    /** Ann signed in, the launcher on screen. */
    private ActivityController<NorveTroBrowserWithDrawer> signedIn() throws InterruptedException {
        BrowserTestSupport.finishOnboarding();
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        assertNull(ConnectServerRule.signIn((LoginController) BaseApplication.getLoginService(), "ann@example.com", "secret1"));
        ActivityController<NorveTroBrowserWithDrawer> c = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class,
                BrowserTestSupport.launchIntent()).setup().visible();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** The picker opened by the screen, with query typed and its answers listed. */
    static ContactPickerActivity picker(Activity from, String query, int answers) throws InterruptedException {
        Intent started = shadowOf(from).peekNextStartedActivity();
        assertEquals(ContactPickerActivity.class.getName(), started.getComponent().getClassName());
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, started).setup().visible().get();
        ((EditText) picker.findViewById(R.id.contact_search_input)).setText(query);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView results = picker.findViewById(R.id.contact_search_results);
        ConnectServerRule.await(() -> results.getAdapter().getItemCount() == answers && results.getChildCount() == answers);
        return picker;
    }

    @Test
    public void plusOnTheChatListMakesANewChatWithThePersonPickedAndOpensIt() throws Exception {
        ActivityController<NorveTroBrowserWithDrawer> c = signedIn();
        FileBrowserActivity browser = c.get();
        browser.openUri(FileEntry.chatsUri, null, null);
        ShadowLooper.idleMainLooper();
        assertTrue(browser.getCurrentFragment() instanceof ChatsFragment);
        c.pause().resume();
        ShadowLooper.idleMainLooper();

        browser.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
        ContactPickerActivity picker = picker(browser, "bob@", 1);
        // Done with nobody chosen: the picker stays
        picker.findViewById(R.id.contact_search_done).performClick();
        assertFalse(picker.isFinishing());
        ((RecyclerView) picker.findViewById(R.id.contact_search_results)).getChildAt(0).performClick();
        picker.findViewById(R.id.contact_search_done).performClick();
        ConnectServerRule.await(picker::isFinishing);

        assertEquals(1, groups.chats.size());
        GroupsHandler.Chat chat = groups.chats.values().iterator().next();
        assertEquals(new HashSet<>(Arrays.asList(ann, bob)), chat.members);
        shadowOf(browser).receiveResult(shadowOf(browser).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent conversation = shadowOf(browser).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals(chat.id, conversation.getLongExtra(MessagesActivity.EXTRA_CHAT_ID, -1));
    }
}
