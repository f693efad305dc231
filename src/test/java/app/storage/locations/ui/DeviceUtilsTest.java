/*
 * Drives the blocked-users dialog against the rule's test connect server to check what an unblock
 * does when the server has gone away. The server is seeded with a block from one account on
 * another, the blocking account signs in, and the test waits until the groups configuration
 * reports the block before it opens the dialog on a plain activity. The server is stopped only
 * after the list row appears, so the click fails on the network rather than on missing data. The
 * test then checks the error prompt, that the block is still there, and that the negative button
 * dismisses the prompt.
 */
package app.storage.locations.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.filemano.R;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.chat.BlockedUsersDialog;
import app.chat.groups.GroupsConfigurationManager;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import replacement.chat.GroupsHandler;

/** The no-network prompt: an unblock that can't reach the server tells so, and Close dismisses it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void unreachableServerShowsTheNoNetworkPrompt() throws Exception {
        GroupsHandler groups = connect.server().groups;
        String bob = connect.emailAccount("bob@example.com");
        String ann = connect.emailAccount("ann@example.com");
        // The blocked map is keyed by the blocking account, and each value maps a blocked account
        // to a time. The inner map is a HashMap copied from the immutable singleton map, so it can
        // be modified.
        groups.blocked.put(ann, new HashMap<>(Collections.singletonMap(bob, new Date())));
        assertNull(ConnectServerRule.signIn((LoginController) BaseApplication.getLoginService(), "ann@example.com", "secret1"));
        ConnectServerRule.await(() -> GroupsConfigurationManager.getInstance().isUserBlocked(bob));
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme is set before setup because AppCompat views need an AppCompat theme
        // when they are inflated.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().visible().get();
        BlockedUsersDialog list = new BlockedUsersDialog(activity);
        list.show();
        ConnectServerRule.await(() -> list.list.getChildCount() == 1);

        connect.server().stop();
        list.list.getChildAt(0).findViewById(R.id.unblock_btn).performClick();
        // getLatestDialog keeps returning the list until a newer dialog is created, so this wait
        // ends once the prompt exists.
        ConnectServerRule.await(() -> ShadowDialog.getLatestDialog() != list);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.error_no_network),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, list.profiles.size()); // nothing was unblocked
        assertTrue(GroupsConfigurationManager.getInstance().isUserBlocked(bob));

        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets queued main-thread work run before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(prompt.isShowing());
    }
}
