/*
 * Puts Bob on Ann's block list on the test server, signs Ann in and waits until
 * GroupsConfigurationManager on the device reports Bob blocked before the dialog opens. The dialog
 * is then shown over a bare AppCompatActivity; the test taps the unblock button in its single row
 * and checks three places: the server's block map, the manager and the dialog's empty view.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.filemano.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import app.chat.groups.GroupsConfigurationManager;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import replacement.chat.GroupsHandler;

/**
 * The blocked-users list (job 7) as the chat list's menu opens it: the people blocked on the
 * server are listed, and unblocking one takes the block off on the server and on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockedUsersDialogTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void blockedPersonIsListedAndUnblocked() throws Exception {
        GroupsHandler groups = connect.server().groups;
        String bob = connect.emailAccount("bob@example.com");
        String ann = connect.emailAccount("ann@example.com");
        // The server's map goes from blocker id to blocked id and time blocked; the inner map is a
        // mutable HashMap because unblocking removes Bob from it.
        groups.blocked.put(ann, new HashMap<>(Collections.singletonMap(bob, new Date())));
        LoginController login = (LoginController) BaseApplication.getLoginService();
        // A null result is taken as a sign-in without error.
        assertNull(ConnectServerRule.signIn(login, "ann@example.com", "secret1"));
        GroupsConfigurationManager manager = GroupsConfigurationManager.getInstance();
        ConnectServerRule.await(() -> manager.isUserBlocked(bob));
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // Set before setup creates the views, because AppCompat widgets need a Theme.AppCompat
        // theme on their activity.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();

        BlockedUsersDialog dialog = new BlockedUsersDialog(activity);
        dialog.show();
        // Waits for the list to hold Bob's row before touching it, since the rows appear only
        // after the dialog's profiles load.
        ConnectServerRule.await(() -> dialog.list.getChildCount() == 1);
        assertEquals(bob, dialog.profiles.get(0).getId());
        View row = dialog.list.getChildAt(0);
        row.findViewById(R.id.unblock_btn).performClick();

        // Emptiness of profiles marks the unblock as finished; only then are the server, the
        // manager and the empty view checked.
        ConnectServerRule.await(() -> dialog.profiles.isEmpty());
        assertTrue(groups.blocked.get(ann).isEmpty());
        assertFalse(manager.isUserBlocked(bob));
        assertEquals(View.VISIBLE, dialog.empty.getVisibility());
    }
}
