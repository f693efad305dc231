package com.fenlerel.office.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.ContactPickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.contacts.ContactSearchResult2;
import app.core2.BaseApplication;
import replacement.chat.GroupsHandler;

/**
 * Contact search (job 6) in the picker the app opens for a new chat: typing finds the other
 * accounts on the server by e-mail address, and the two chosen people make a group with the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchFragmentTest {
    /**
     * Provides a fresh fake server for each test, whose accounts and chats the assertions read
     * directly.
     */
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void searchFindsAccountsAndChosenPeopleMakeAChat() throws Exception {
        GroupsHandler groups = connect.server().groups;
        String ann = connect.emailAccount("ann@example.com");
        String bob = connect.emailAccount("bob@example.com");
        String carol = connect.emailAccount("carol@example.com");
        // This address does not contain "example.com", so it must not be found.
        connect.emailAccount("dan@other.org");
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        assertNull(ConnectServerRule.signIn((LoginController) BaseApplication.getLoginService(), "ann@example.com", "secret1"));

        Activity picker = Robolectric.buildActivity(ContactPickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactPickerActivity.class)).setup().get();
        ContactSearchFragment search = (ContactSearchFragment) ((ContactPickerActivity) picker)
                .getSupportFragmentManager().findFragmentById(R.id.chat_messages_container);
        ((EditText) picker.findViewById(R.id.contact_search_input)).setText("EXAMPLE.com");
        // Moves the main looper clock forward 600 ms so that any search posted with a delay after
        // typing gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The await bounds the wait for results that arrive from the server off the main thread.
        ConnectServerRule.await(() -> search.resultsAdapter.items.size() == 2);
        HashSet<String> found = new HashSet<>();
        // The loop runs over a copy, so it is unaffected if toggling changes the adapter's list.
        for (ContactSearchResult2 r : new ArrayList<>(search.resultsAdapter.items)) {
            found.add(r.getId());
            search.toggle(r);
        }
        assertEquals(new HashSet<>(Arrays.asList(bob, carol)), found);

        picker.findViewById(R.id.contact_search_done).performClick();
        // Creating the chat finishes the picker asynchronously, so the result is read only after
        // isFinishing turns true.
        ConnectServerRule.await(picker::isFinishing);
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ChatBundle result = (ChatBundle) shadow.getResultIntent().getSerializableExtra("chatBundle");
        // The chat id from the result bundle is looked up on the fake server, so the members
        // checked are the server's, not the picker's.
        GroupsHandler.Chat chat = groups.chats.get(result.getChatId());
        assertEquals(new HashSet<>(Arrays.asList(ann, bob, carol)), chat.members);
    }
}
