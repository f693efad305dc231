/*
 * Drives the chat list against the rule's test server. Each test seeds accounts and chats in the
 * server's groups handler, signs ann in, opens the chats folder, then polls with
 * ConnectServerRule.await until the fragment's last load result, rendered by names, matches.
 * Actions go through the selection bar, a row's entry menu or the toolbar menu. The test then
 * checks both sides: the server's members, muted and blocked maps, and the device's
 * GroupsConfigurationManager.
 */
package com.fenlerel.libfilemng.fragment.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.fragment.base.EntryMenuTest;
import com.fenlerel.libfilemng.fragment.base.FileListTapTest;
import com.fenlerel.libfilemng.fragment.base.ToolbarMenuTest;
import com.fenlerel.web.HelpActivity;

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

import app.accounts.files.FileEntry;
import app.backup.BrowserTestSupport;
import app.backup.FileBrowserActivity;
import app.chat.BlockedUsersDialog;
import app.chat.ChatPropertiesDialog;
import app.chat.groups.GroupsConfigurationManager;
import app.connect.api.ConnectServerRule;
import app.connect.api.LoginController;
import app.core2.BaseApplication;
import app.navdrawer.NavDrawerHostTest;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragmentTest;
import replacement.chat.GroupsHandler;

import java.util.ArrayList;
import java.util.List;

/** Job 10 from the chat list (a long press, then the selection bar): leaving a group chat takes the caller out of it on the
 * server and the chat off the open list; muting one mutes it on the server and the device. */
@RunWith(RobolectricTestRunner.class)
public class ChatListActionsTest {
    /**
     * The rule supplies the server whose groups handler and email accounts every test seeds before
     * opening the list.
     */
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    /**
     * Each test signs in through the shared login service, so signing out after each one keeps a
     * session from carrying into the next test.
     */
    @After
    public void signOut() {
        BaseApplication.getLoginService().signOut();
    }

    @Test
    public void leftChatLeavesServerAndList() throws Exception {
        GroupsHandler groups = connect.server().groups;
        String ann = connect.emailAccount("ann@example.com");
        String bob = connect.emailAccount("bob@example.com");
        String carol = connect.emailAccount("carol@example.com");
        // ann creates Trip with bob and carol, so Trip starts with three members; Budget is bob's,
        // so leaving Trip must leave it listed.
        GroupsHandler.Chat trip = groups.addChat(ann, "Trip", bob, carol);
        groups.addChat(bob, "Budget", ann);
        ChatsFragment chats = openChats();
        // The load order of the two chats is not asserted, so either order ends the wait.
        ConnectServerRule.await(() -> names(chats).equals("[Trip, Budget]") || names(chats).equals("[Budget, Trip]"));

        // a long press selects the chat; Leave is in the selection bar
        EntryMenuTest.tapInSelectionBar(chats, R.id.menu_leave_delete_chat, "Trip");
        // Leave first opens a dialog, and the test answers it with its neutral button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        // Once the list reloads without Trip, the server's chat must have dropped ann and kept its
        // other two members, three minus one.
        ConnectServerRule.await(() -> names(chats).equals("[Budget]"));
        assertFalse(trip.members.contains(ann));
        assertEquals(2, trip.members.size());
    }

    @Test
    public void mutedChatIsMutedOnServerAndDevice() throws Exception {
        GroupsHandler groups = connect.server().groups;
        String ann = connect.emailAccount("ann@example.com");
        String bob = connect.emailAccount("bob@example.com");
        // bob creates Trip and ann is only a member, so her bar shows a group's actions for an
        // unmuted chat.
        GroupsHandler.Chat trip = groups.addChat(bob, "Trip", ann);
        ChatsFragment chats = openChats();
        ConnectServerRule.await(() -> names(chats).equals("[Trip]"));

        // the bar offers the chat's own menu as its popup does: an unmuted group's Mute and Leave, not Unmute nor Delete
        FileBrowserActivity host = (FileBrowserActivity) chats.requireActivity();
        // A long press starts the selection; the activity's toolbar controller then holds the
        // action mode whose menu is read.
        assertTrue(FileListTapTest.row(host, "Trip").itemView.performLongClick());
        // Idling runs the posted work that builds the action mode before its menu is read.
        ShadowLooper.idleMainLooper();
        Menu bar = host.toolbarController.actionMode.getMenu();
        List<String> offered = new ArrayList<>();
        // Hidden items stay in the menu but are not offered, so only visible titles are collected.
        for (int i = 0; i < bar.size(); i++)
            if (bar.getItem(i).isVisible())
                offered.add(bar.getItem(i).getTitle().toString());
        // Items that do not fit the bar sit in a popup opened by the overflow item's action view;
        // its rows are read from Robolectric's latest popup window.
        assertTrue(bar.findItem(R.id.overflow).getActionView().performClick());
        ShadowLooper.idleMainLooper();
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < rows.getChildCount(); i++)
            offered.add(((TextView) rows.getChildAt(i)).getText().toString());
        assertTrue(offered.toString(), offered.contains(host.getString(R.string.chat_menu_mute)) && offered.contains(host.getString(R.string.leave_delete_chat)));
        assertFalse(offered.toString(), offered.contains(host.getString(R.string.chat_menu_unmute)) || offered.contains(host.getString(R.string.chat_menu_delete)));
        ToolbarMenuTest.tap(chats, bar, R.id.menu_mute_chat);

        // Muting completes asynchronously, so the device's mute flag is awaited before the
        // server's muted map for ann is checked for the chat id.
        ConnectServerRule.await(() -> GroupsConfigurationManager.getInstance().isChatMuted(trip.id));
        assertTrue(groups.muted.get(ann).containsKey(trip.id));
    }

    /** Two chats selected: Mute in the bar goes with the first selected chat (the old bar's getSelectedEntries()[0]) and mutes that one, no crash. */
    @Test
    public void muteWithTwoChatsSelectedMutesOneChat() throws Exception {
        GroupsHandler groups = connect.server().groups;
        String ann = connect.emailAccount("ann@example.com");
        String bob = connect.emailAccount("bob@example.com");
        groups.addChat(bob, "Trip", ann);
        groups.addChat(bob, "Budget", ann);
        ChatsFragment chats = openChats();
        ConnectServerRule.await(() -> names(chats).equals("[Trip, Budget]") || names(chats).equals("[Budget, Trip]"));

        // Both rows are selected before Mute is tapped in the bar.
        EntryMenuTest.tapInSelectionBar(chats, R.id.menu_mute_chat, "Trip", "Budget");

        // The wait ends as soon as ann has any muted chat on the server.
        ConnectServerRule.await(() -> groups.muted.containsKey(ann) && !groups.muted.get(ann).isEmpty());
        assertEquals(1, groups.muted.get(ann).size());
        // The muted id is read back from the server, since the test does not fix which of the two
        // chats it is; the device must then mark that same id muted.
        long muted = groups.muted.get(ann).keySet().iterator().next();
        ConnectServerRule.await(() -> GroupsConfigurationManager.getInstance().isChatMuted(muted));
    }

    /** Chat properties (job 4) from a chat's menu: a personal chat shows both members, and its block button blocks the other one on the server. */
    @Test
    public void propertiesOfAPersonalChatBlockTheOtherMember() throws Exception {
        GroupsHandler groups = connect.server().groups;
        String ann = connect.emailAccount("ann@example.com");
        String bob = connect.emailAccount("bob@example.com");
        // A chat with no name between bob and ann stands for the personal chat.
        groups.addChat(bob, null, ann);
        ChatsFragment chats = openChats();
        // The wait counts entries rather than names, as this chat has no name of its own.
        ConnectServerRule.await(() -> chats.lastResult != null && chats.lastResult.allEntries != null && chats.lastResult.allEntries.size() == 1);

        // The row's entry menu is opened by the entry's listed name, and the properties item is
        // tapped by its title.
        EntryMenuTest.tap(EntryMenuTest.openEntryMenu(chats, chats.lastResult.allEntries.get(0).getName()), R.string.chat_properties_title);
        ChatPropertiesDialog properties = (ChatPropertiesDialog) ShadowDialog.getLatestDialog();
        // The dialog fills its adapter after loading, so profiles are read only once the adapter
        // exists.
        ConnectServerRule.await(() -> properties.adapter != null);
        assertTrue(properties.isShowing());
        // the add-people row, then the creator and the other member
        assertEquals(3, properties.adapter.profiles.size());
        // bob created the chat, so he is profile 1 and ann profile 2.
        assertEquals(bob, properties.adapter.profiles.get(1).getId());
        assertEquals(ann, properties.adapter.profiles.get(2).getId());
        TextView block = properties.findViewById(R.id.block);
        assertEquals(View.VISIBLE, block.getVisibility());
        block.performClick();

        // The block is awaited on the server first, as ann blocking bob, then in the device's
        // configuration; the button then reads Unblock.
        ConnectServerRule.await(() -> groups.blocked.containsKey(ann) && groups.blocked.get(ann).containsKey(bob));
        ConnectServerRule.await(() -> GroupsConfigurationManager.getInstance().isUserBlocked(bob));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.menu_unblock), block.getText().toString());
    }

    /** The server the start runs answers the chats: signed in, Chats tapped in the launcher's drawer lists them, not "The account folder cannot be opened." */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void chatsTappedInTheDrawerListTheServersChats() throws Exception {
        String ann = connect.emailAccount("ann@example.com");
        connect.server().groups.addChat(ann, "Trip", connect.emailAccount("bob@example.com"));
        // The app is put online and ann signed in before launch, so the drawer opens a signed-in
        // chats folder; signIn's result is asserted null.
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        assertNull(ConnectServerRule.signIn((LoginController) BaseApplication.getLoginService(), "ann@example.com", "secret1"));
        NorveTroBrowserWithDrawer host = ConnectServerRule.launch();
        NavDrawerHostTest.tap(host, FileEntry.chatsUri);

        ChatsFragment chats = (ChatsFragment) host.getCurrentFragment();
        // A load error also ends the wait, so a failed load fails on the next line with the empty
        // text as its message instead of timing out.
        ConnectServerRule.await(() -> chats.lastResult != null && (chats.lastResult.error != null || names(chats).equals("[Trip]")));
        assertEquals(chats.emptyText.getText().toString(), View.GONE, chats.emptyView.getVisibility());
        assertNotNull(FileListTapTest.row(host, "Trip"));

        // the list's menu: Help opens the chats' help page, Blocked people the list of those the user blocked
        ToolbarMenuTest.tap(chats, R.id.menu_help);
        // Help is checked by the component of the next activity the host starts.
        assertEquals(HelpActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        ToolbarMenuTest.tap(chats, R.id.menu_block);
        BlockedUsersDialog blocked = (BlockedUsersDialog) ShadowDialog.getLatestDialog();
        // ann has blocked no one, so the dialog ends up showing its empty view.
        ConnectServerRule.await(() -> blocked.empty.getVisibility() == View.VISIBLE);
        assertTrue(blocked.isShowing());
    }

    /** Search from the list's menu: "tri" shows the chat Trip, a query matching nothing "No matches". */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void searchTypedInTheChatListShowsTheMatchingChat() throws Exception {
        String ann = connect.emailAccount("ann@example.com");
        connect.server().groups.addChat(ann, "Trip", connect.emailAccount("bob@example.com"));
        connect.server().groups.addChat(ann, "Budget", connect.emailAccount("carol@example.com"));
        ChatsFragment chats = openChats();
        // names gives "" before any load and "[]" for an empty list, so a length over 2 means at
        // least one chat is listed.
        ConnectServerRule.await(() -> names(chats).length() > 2);
        FileBrowserActivity host = (FileBrowserActivity) chats.requireActivity();

        ToolbarMenuTest.tap(chats, R.id.menu_find);
        // The search box must be shown before text is typed into it.
        DirectoryChooserFragmentTest.onScreen(host.getSearchBox());
        host.getSearchBox().setText("tri");
        // Filtering runs after typing, so the list is polled until only Trip remains.
        ToolbarMenuTest.until(() -> names(chats).equals("[Trip]"));
        assertEquals("[Trip]", names(chats));
        DirectoryChooserFragmentTest.onScreen(FileListTapTest.row(host, "Trip").itemView);

        host.getSearchBox().setText("zzz");
        // A query matching nothing leaves no rows, and the empty view's text must then be the
        // no-matches string.
        ToolbarMenuTest.until(() -> chats.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(host.getString(R.string.no_matches), chats.emptyText.getText().toString());
        DirectoryChooserFragmentTest.onScreen(chats.emptyText);
    }

    /** Ann signed in, the chats folder open in the launcher. */
    private static ChatsFragment openChats() throws InterruptedException {
        // Onboarding is finished and the app put online before ann signs in, so the launcher opens
        // straight onto its file browser.
        BrowserTestSupport.finishOnboarding();
        ConnectServerRule.online(RuntimeEnvironment.getApplication());
        assertNull(ConnectServerRule.signIn((LoginController) BaseApplication.getLoginService(), "ann@example.com", "secret1"));
        // The drawer host is created, set up and made visible so its fragments get laid out.
        FileBrowserActivity host = Robolectric.buildActivity(NorveTroBrowserWithDrawer.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // The chats folder is opened by its uri rather than through the drawer, and the looper is
        // idled so the fragment is current when returned.
        host.openUri(FileEntry.chatsUri, null, null);
        ShadowLooper.idleMainLooper();
        return (ChatsFragment) host.getCurrentFragment();
    }

    private static String names(ChatsFragment f) {
        // No result yet gives "", which no awaited value equals.
        if (f.lastResult == null || f.lastResult.allEntries == null)
            return "";
        StringBuilder b = new StringBuilder("[");
        // Names follow the load order; a comma goes before each name but the first, as the builder
        // then holds more than "[". Trip then Budget gives "[Trip, Budget]".
        for (FileEntry e : f.lastResult.allEntries)
            b.append(b.length() > 1 ? ", " : "").append(((ChatsEntry) e).getChatItem().getName());
        return b.append(']').toString();
    }
}
