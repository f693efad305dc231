/*
 * Shows the user's chats as a list in the directory-browser UI, using a ChatsLoader instead of a
 * file listing. The loader's ChatsResult goes through showContent, which reports unread counts and
 * shows or hides the overflow view. The entries then go through onEntriesReady, which may insert
 * native ad rows. Lifecycle calls must stay paired: the broadcast receiver lives from onCreate to
 * onDestroy, the event registration from onResume to onPause, and the photo loader from onStart to
 * onStop. Context-menu choices go through ContextMenuListener into onPrepareMenu and
 * onOptionsItemSelected2, and mute changes show the activity's progress views while a group call
 * runs.
 */
package com.fenlerel.libfilemng.fragment.chats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.NativeAdGridEntry;
import com.fenlerel.libfilemng.entry.NativeAdListEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.office.chat.MessagesActivity;
import com.fenlerel.office.chat.MessagesListFragment;
import com.fenlerel.web.HelpActivity;

import app.helpers.AppHelpers;
import app.core2.BaseApplication;
import app.ads.AdUtils;
import app.ads.AdViewHost;
import app.share.picker.ViewUtils;
import ui.fab.anchor.MenuCallbackDispatch;
import app.menu.overflow.MenuActionListener;
import app.ratedialog.RateDialog;
import app.login.ApiCallback;
import app.messaging.Flags;
import app.messaging.ListenerRegistry;
import app.messaging.Registrable;
import e.k.navigation.open.AccessRules;
import e.k.navigation.open.KeyItem;
import e.k.navigation.open.VaultMenuHost;
import app.chats.ChatDeleteListener;
import app.chats.ChatLeaveListener;
import app.chats.ChatsLoadParams;
import app.chats.ChatsLoader;
import app.chats.ChatsResult;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;
import app.chat.BlockedUsersDialog;
import app.chat.ChatHelper;
import app.chat.ChatPropertiesDialog;
import app.chat.UnseenEventsManager;
import app.chat.contactsearch.ContactPhotoLoader;
import app.chat.groups.GroupsConfigurationManager;
import app.chat.pending.ChatMessages;
import app.accounts.files.FileEntry;
import net.ixrino.NetworkUtils;
import app.about.utils.ActivityUtils;
import app.util.DensityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.overlay.api.OverlayConfig;
import app.files.PermissionUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class ChatsFragment extends DirFragment implements Registrable, VaultMenuHost
{
    /**
     * Read once when the class is first loaded, so BaseApplication.get() must already return the
     * running application by then.
     */
    public static final int chatAvatarSize = BaseApplication.get().getResources().getDimensionPixelSize(R.dimen.chat_avatar_size);
    public static final KeyItem newChatItem;
    /**
     * Stays null unless the hosting activity implements AdViewHost, and onEntriesReady then adds
     * no ad rows.
     */
    public AdViewHost adHost;

    /**
     * Builds the shared new-chat item once for every instance; getOptions hands out this same
     * object.
     */
    static
    {
        String label = AppHelpers.getAppString(R.string.chats_create_new_chat_label);
        newChatItem = new KeyItem(0, R.drawable.ic_new_chat, true);
        newChatItem.label = label;
    }

    public Dialog blockedUsersDialog;
    public TextView progressText;
    public View progressView;

    @Override
    public Class<GroupEventInfo> loadClass(String payloadType)
    {
        // Only the "group" payload type maps to a class; any other type, null included, gives
        // null.
        if ("group".equals(payloadType))
        {
            return GroupEventInfo.class;
        }
        return null;
    }

    /**
     * Creates the location list for the chats root
     *
     * @return the created list
     */
    public static List<LocationInfo> createLocationInfos()
    {
        return Collections.singletonList(
                new LocationInfo(BaseApplication.get().getString(R.string.chats_fragment_title), FileEntry.chatsUri));
    }

    @Override
    public List<LocationInfo> getLocations()
    {
        return createLocationInfos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Both fields are assigned before super.onCreate, so they already hold these values while
        // the base class is being created.
        searchPromptRes = R.string.enter_new_name_or_contact;
        forcedViewMode = DirViewMode.List;
        super.onCreate(savedInstanceState);
        // Fixes the order to DirSort.Nothing; setSort is overridden to do nothing, so later sort
        // requests cannot change it.
        applySort(DirSort.Nothing, false);
        FragmentActivity activity = getLifecycleActivity();
        if (activity instanceof AdViewHost)
        {
            adHost = (AdViewHost) activity;
        }
        // Unregistered in onDestroy; the receiver reloads the list when chats are blocked, muted
        // or removed elsewhere.
        BroadcastHelper.broadcastManager.registerReceiver(chatsReceiver, ChatMessages.createPendingFilter());
    }

    @Override
    public String resolveName(String uri, String name)
    {
        return "Chats";
    }

    @Override
    public boolean hasContainer()
    {
        return false;
    }

    @Override
    public boolean isRootLevel()
    {
        return false;
    }

    @Override
    public void showLoading(boolean show)
    {

    }

    @Override
    public View createLoadingView()
    {
        return getLayoutInflater().inflate(R.layout.loading_progress_text_view, null);
    }

    @Override
    public int getContextMenuRes()
    {
        return R.menu.chats_context_menu;
    }

    @Override
    public int getEmptyStringRes()
    {
        // A non-empty search query chooses the "no matches" text; with an empty query the
        // empty-chats text is shown.
        String s = container.getSearchEditText().getText().toString();
        return !s.isEmpty() ? R.string.no_matches : R.string.empty_chats_messages;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        EditText et = this.container.getSearchEditText();
        // The no-suggestions flag keeps the keyboard from offering word suggestions while typing
        // names or contacts.
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        Activity acti = getLifecycleActivity();
        // These activity views are later used by setNotificationsEnabled, so that method needs
        // onCreateView to have run first.
        progressText = acti.findViewById(R.id.operation_progress_text);
        progressView = acti.findViewById(R.id.operation_progress);

        Drawable d = ActivityUtils.getTintedDrawable(R.drawable.ic_new_chat, Color.WHITE);
        int size = DensityUtils.dpToPx(24);
        d.setBounds(0, 0, size, size);

        return v;
    }
    @Override
    public void setSort(DirSort dirSort, boolean apply)
    {
        // sort changes are ignored
    }

    @Override
    public void onDestroyView()
    {
        AdUtils.setHostFlag(getLifecycleActivity(), true);
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        // Clears the shared reference only if it still points here, so a fragment that resumed
        // later keeps its entry.
        if(MessagesListFragment.activeFragmentRef.get() == this)
        {
            MessagesListFragment.activeFragmentRef = new WeakReference<>(null);
        }
        BroadcastHelper.broadcastManager.unregisterReceiver(chatsReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        ListenerRegistry.unregister(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Set on each resume so MessagesListFragment can reach the visible chats list; onDestroy
        // clears it.
        MessagesListFragment.activeFragmentRef = new WeakReference<>(this);
        ListenerRegistry.register(this);
        super.onResume();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean showContextMenu(final FileEntry entry, final View anchorView)
    {
        // The popup is bound to this entry through ContextMenuListener and shown with a vertical
        // offset of minus the anchor's measured height.
        DirFragment.createPopupMenu(
                getLifecycleActivity(), R.menu.chats_context_menu, null, anchorView, new ContextMenuListener(entry))
                .showRelativeTo(DirFragment.getPopupGravity(anchorView), 0, -anchorView.getMeasuredHeight(), false);

        return true;
    }

    @Override
    public boolean isLocked()
    {
        // Under automated tests nothing is launched, yet the method still returns true.
        if (!PermissionUtils.isAutomatedTest())
        {
            // All chat fields are null, false or -1L; the "createNewChat" extra marks this intent
            // as a request to start a new chat.
            Intent intent = ChatHelper.createChatIntent(getContext(), null, null, null, null, false, null, null,
                    null, null, false, null, false, -1L);
            intent.putExtra("createNewChat", true);
            intent.putExtra("extraShareAsPdf", (Serializable) null);
            // the browser takes the result (request 210) and opens the new chat
            requireActivity().startActivityForResult(intent, 210);
        }
        return true;
    }

    @Nullable
    @Override
    public KeyItem getOptions()
    {
        // In search mode no option item is offered, so the new-chat button is hidden while
        // searching.
        if (container.isSearchMode())
            return null;

        return newChatItem;
    }

    @Override
    public void inflateMenu(Menu menu)
    {
        // Starts from the base menu and hides the file-oriented actions that do not apply to
        // chats. Find is shown only outside search mode.
        super.inflateMenu(menu);
        setMenuItemVisible(menu, R.id.menu_paste, false);
        setMenuItemVisible(menu, R.id.menu_browse, false);
        setMenuItemVisible(menu, R.id.menu_sort, false);
        setMenuItemVisible(menu, R.id.menu_filter, false);
        setMenuItemVisible(menu, R.id.manage_in_fc, false);
        setMenuItemVisible(menu, R.id.menu_new_folder, false);
        setMenuItemVisible(menu, R.id.properties, false);
        setMenuItemVisible(menu, R.id.menu_find, !container.isSearchMode());
        setMenuItemVisible(menu, R.id.menu_block, true);
        OverlayConfig.isOfficeEnabled();
        setMenuItemVisible(menu, R.id.menu_help, true);
    }

    @Override
    public void onPrepareMenu(Menu menu, @Nullable FileEntry entry)
    {
        // Icons are tinted even when no entry is given; only the per-chat items depend on the
        // entry.
        ChatHelper.tintMenuIcons(menu, getLifecycleActivity());
        if (entry != null)
        {
            // The entry must be a ChatsEntry, or this cast throws ClassCastException.
            ChatItem chatItem = ((ChatsEntry) entry).getChatItem();
            // Personal chats can only be deleted, and group chats offer leave-and-delete, so
            // exactly one of the two items is shown.
            boolean p2p = chatItem.isPersonal();
            setMenuItemVisible(menu, R.id.menu_delete_chat, p2p);
            setMenuItemVisible(menu, R.id.menu_leave_delete_chat, !p2p);

            GroupsConfigurationManager groupsConfigurationManager = GroupsConfigurationManager.getInstance();

            // Exactly one of mute and unmute is visible, picked from the chat's current muted
            // state.
            boolean mutedChat = groupsConfigurationManager.isChatMuted(((ChatsEntry) entry).getGroupId());

            setMenuItemVisible(menu, R.id.menu_mute_chat, !mutedChat);
            setMenuItemVisible(menu, R.id.menu_unmute_chat, mutedChat);
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.menu_block)
        {
            // Kept in the field so dismissDialog can close it later.
            this.blockedUsersDialog = new BlockedUsersDialog(getContext());
            DialogUtils.show(this.blockedUsersDialog);
            return true;
        }

        if (id == R.id.menu_help)
        {
            // Opens the help page built from "chats.html".
            getLifecycleActivity().startActivity(HelpActivity.createIntent(RateDialog.getHelpUrl("chats.html")));
            return true;
        }

        return super.onMenuItemSelected(item);
    }

    @Override
    public void dismissDialog()
    {
        // The dialog is closed and the field cleared only while it is showing; a dialog already
        // hidden stays referenced.
        Dialog blockedUsersDialog = this.blockedUsersDialog;
        if (blockedUsersDialog != null && blockedUsersDialog.isShowing())
        {
            this.blockedUsersDialog.dismiss();
            this.blockedUsersDialog = null;
        }
    }

    /**
     * Reloads the chat list and marks the event as applied to the activity, the app and the
     * current screen. It returns false whatever the event holds.
     */
    public boolean applyEventFlags(Flags flags)
    {
        ((ChatsLoader) dirLoader).refreshContent();
        flags.applyToActivity = true;
        flags.applyToApp = true;
        flags.current = true;
        return false;
    }

    @Override
    public boolean onOptionsItemSelected2(MenuItem item, FileEntry entry)
    {
        // The entry must be a ChatsEntry. The method returns true for every item id, including ids
        // it does not handle.
        ChatItem chatItem = ((ChatsEntry) entry).getChatItem();
        long groupId = chatItem.getGroupId();
        switch (item.getItemId())
        {
            case R.id.menu_delete_chat:
            case R.id.menu_leave_delete_chat:
                // Both delete items open the same dialog; the last argument is true for group
                // chats, so the dialog can offer leaving.
                ChatHelper.showLeaveOrDeleteDialog(groupId,
                        getLifecycleActivity(),
                        new ChatDeleteListener(this, chatItem, groupId),
                        new ChatLeaveListener(this, groupId),
                        !chatItem.isPersonal());
                break;
            case R.id.menu_mute_chat:
            {
                // Passing true (mute) shows the "turn off notifications" text while the request
                // runs.
                setNotificationsEnabled(groupId, true);
            }
            break;
            case R.id.menu_unmute_chat:
            {
                setNotificationsEnabled(groupId, false);
            }
            break;
            case R.id.properties:
                DialogUtils.show(new ChatPropertiesDialog(getLifecycleActivity(), groupId, null));
                break;
        }

        return true;
    }

    @Override
    public boolean handle(Context context, String postId, Object event, Flags flags)
    {
        // Every event routed here leads to the same refresh, so the payload itself is not read.
        GroupEventInfo groupEventInfo = (GroupEventInfo) event;
        return applyEventFlags(flags);
    }

    @Override
    public int getPriority()
    {
        return 199;
    }
    @Override
    public boolean onItemClick(@NonNull FileEntry entry, @NonNull View view)
    {
        // Any pending load is cancelled before the chat opens. Entries that are not ChatsEntry,
        // such as ad rows, do nothing but still count as handled.
        if (entry instanceof ChatsEntry)
        {
            ((ChatsLoader) dirLoader).cancelLoad();
            openChat(getLifecycleActivity(), ((ChatsEntry) entry).getGroupId(), -1, false);
        }
        return true;
    }

    public static void openChat(Context context, long groupId, int onBackTaskId, boolean messageThread)
    {
        // Under automated tests no chat screen is opened.
        if (PermissionUtils.isAutomatedTest())
            return;
        // The intent is built with the application context, so it does not depend on the caller's
        // context type.
        Intent messageChat = new Intent(BaseApplication.get(), MessagesActivity.class);
        messageChat.putExtra("chat_id", groupId);
        messageChat.putExtra("on_back_task_id", onBackTaskId);
        messageChat.putExtra("isChatFromInvite", messageThread);
        // An AppCompatActivity caller starts the chat for a result with request code 7; any other
        // context gets a plain startActivity.
        if (Debug.check(context instanceof AppCompatActivity))
        {
            ((AppCompatActivity) context).startActivityForResult(messageChat, 7);
        }
        else
        {
            context.startActivity(messageChat);
        }
    }

    @Override
    public boolean canHandleKey(int keyCode)
    {
        // Key access is decided only by AccessRules for this fragment.
        return AccessRules.isAccessAllowedFor(this, keyCode);
    }

    @Override
    public void onMenuReady(Menu inflaterMenu)
    {
        // All four menu callbacks forward to MenuCallbackDispatch, passing this fragment along.
        MenuCallbackDispatch.dispatchCreateMenu(this, inflaterMenu);
    }

    @Override
    public void onMenuSyncing(Menu menu)
    {
        MenuCallbackDispatch.dispatchMenuClosed(this, menu);
    }

    @Override
    public void onMenuInflating(Menu menu)
    {
        MenuCallbackDispatch.dispatchMenuOpened(this, menu);
    }

    @Override
    public void onFabMenuItemSelected(MenuItem menuItem)
    {
        MenuCallbackDispatch.dispatchMenuItemSelected(this, menuItem);
    }

    public BroadcastReceiver chatsReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Block, mute and remove broadcasts each trigger a reload on the UI thread. Only a
            // block broadcast also notifies the selection listener.
            boolean removed = ChatHelper.isBlockUsersIntent(intent);
            boolean changed = removed || ChatHelper.isMuteChatIntent(intent) || ChatHelper.isRemoveChatIntent(intent);
            if (changed)
            {
                NetworkUtils.runOnUiThread(reloadRunnable);
                if (removed)
                {
                    selectionListener.notifyChanged();
                }
            }
        }
    };

    @Override
    public void setSelectAllEnabled(boolean b)
    {
        // toggles focusability of the dummy focus view, if present
        if (getView() != null && getView().findViewById(R.id.dummy_focus_view) != null)
            getView().findViewById(R.id.dummy_focus_view).setFocusable(b);
    }
    @Override
    public void onStart()
    {
        // Acquired before the forced reload so contact photos can load; onStop releases it after
        // super.onStop.
        ContactPhotoLoader.getInstance().acquire();
        ((ChatsLoader) dirLoader).requestForceReload();
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ContactPhotoLoader.getInstance().release();
    }

    @Override
    public boolean supportsSorting()
    {
        return false;
    }

    @Override
    public DirLoader createLoader()
    {
        // Called by the base class; other methods here cast dirLoader to ChatsLoader, so this must
        // keep returning one.
        return new ChatsLoader(this);
    }

    @Override
    public void onFilterText(String query) throws Exception
    {

    }

    @Override
    public void onEntryOpened(FileEntry entry)
    {

    }

    @Override
    public DirLoader getDirLoader()
    {
        return (ChatsLoader) dirLoader;
    }

    @Override
    public void showContent(@Nullable LoadResult result)
    {
        // The result must be a ChatsResult or null, otherwise the cast throws.
        ChatsResult lr = (ChatsResult) result;
        // While more pages are pending (hasMore), the base class gets null instead of the partial
        // result; a null or final result passes through.
        result = ((lr == null || !lr.hasMore) ? result : null);
        super.showContent(result);

        if (lr != null && lr.error == null)
        {
            ChatsLoadParams lp = (ChatsLoadParams) lr.state;
            // Unread counts are reported only for non-search loads, since a filtered list would
            // give a smaller count.
            boolean isSearch = (lp != null && !TextUtils.isEmpty(lp.query));
            if (!isSearch)
            {
                UnseenEventsManager.notifyUnreadCount(lr.newEventCount);
            }
            // The overflow container is shown only while more results remain, and hidden (gone)
            // otherwise.
            if (lr.hasMore)
            {
                ViewUtils.show(overflowContainer);
            }
            else
            {
                ViewUtils.hideGone(overflowContainer);
            }
        }
    }

    @Override
    public void refreshContent(boolean invalidateNetwork)
    {
        super.refreshContent(invalidateNetwork);
        // The ad host flag gets the same invalidateNetwork value passed to the refresh.
        AdUtils.setHostFlag(getLifecycleActivity(), invalidateNetwork);
    }
    @Override
    public int getFilterMode()
    {
        return 3;
    }

    @Override
    public boolean isEditing()
    {
        return AccessRules.isAccessAllowed(this);
    }

    @Override
    public void onEntriesReady(List<FileEntry> entries, DirState state)
    {
        super.onEntriesReady(entries, state);
        DirViewMode effectiveViewMode = state.viewMode;

        // add ads in the list only if ads are enabled and entries are available
        if (entries.isEmpty())
        {
            return;
        }

        // ads for list
        AdViewHost host = adHost;
        if (host != null && host.shouldShowAds(true))
        {
            final int clamp = 1;
            // Since the list is non-empty here, firstAdPosition is always 1, right after the first
            // chat.
            int firstAdPosition = Math.min(clamp, entries.size());
            int chatHeight = BaseApplication.get().getResources().getDimensionPixelSize(R.dimen.chat_item_height);
            Point size = new Point();
            WindowManager wm = (WindowManager) BaseApplication.get().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getSize(size);
            // Screen height in chat rows, rounded up, plus two. For example, a 2000 px screen with
            // 160 px rows gives ceil(12.5) + 1 + 1 = 15.
            int maxAdPosition = (int) Math.ceil((double) size.y / chatHeight) + firstAdPosition + 1;
            int secondAdPosition = Math.min(maxAdPosition, entries.size() + 1);
            // If the list cannot reach a full screen past the first ad, the second ad is dropped.
            // For example, with 5 chats, secondAdPosition = min(14, 6) = 6, and 6 - 1 + 1 = 6 < 14, so
            // it collapses onto firstAdPosition and only one ad is added.
            if (secondAdPosition - firstAdPosition + 1 < maxAdPosition)
            {
                secondAdPosition = firstAdPosition;
            }

            // Only List and Grid modes get ads; any other view mode leaves the entries unchanged.
            if (effectiveViewMode == DirViewMode.List)
            {
                // The first ad is inserted before the second so that secondAdPosition already counts
                // it. Swapping the two inserts would shift the second ad by one row.
                entries.add(firstAdPosition, new NativeAdListEntry(AdLogic.NativeAdPosition.OS_CHATS_LIST, AdLogic.NativeAdPosition.OS_CHATS_LIST, host, false));
                if (firstAdPosition != secondAdPosition)
                {
                    entries.add(secondAdPosition, new NativeAdListEntry(AdLogic.NativeAdPosition.OS_CHATS_LIST, AdLogic.NativeAdPosition.OS_CHATS_LIST, host, true));
                }
            }
            else if (effectiveViewMode == DirViewMode.Grid)
            {
                // Grid mode uses the same positions as the list branch, only with grid ad entries.
                entries.add(firstAdPosition, new NativeAdGridEntry(AdLogic.NativeAdPosition.OS_CHATS_LIST, AdLogic.NativeAdPosition.OS_CHATS_LIST, host, false));
                if (firstAdPosition != secondAdPosition)
                {
                    entries.add(secondAdPosition, new NativeAdGridEntry(AdLogic.NativeAdPosition.OS_CHATS_LIST, AdLogic.NativeAdPosition.OS_CHATS_LIST, host, true));
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Ad hosting is flagged again after configuration changes such as rotation.
        AdUtils.setHostFlag(getLifecycleActivity(), true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A key press during search with an empty query leaves search mode and consumes the key;
        // otherwise the key is left unhandled.
        if (container.isSearchMode() && TextUtils.isEmpty(container.getSearchEditText().getText()))
        {
            toggleSearch();
            return true;
        }
        return false;
    }

    @Override
    public void toggleSearch()
    {
        // Under automated tests search cannot be toggled, and neither the selection nor the ad
        // flag is touched.
        if (PermissionUtils.isAutomatedTest())
            return;
        super.toggleSearch();
        selectionListener.notifyChanged();
        AdUtils.setHostFlag(getLifecycleActivity(), true);
    }

    /**
     * Binds one entry to the popup so that preparing and handling the menu both act on that chat.
     */
    public class ContextMenuListener implements MenuActionListener
    {
        public FileEntry entry;

        public ContextMenuListener(FileEntry entry)
        {
            this.entry = entry;
        }

        @Override
        public void populateMenu(Menu menu, int menuId)
        {
            onPrepareMenu(menu, entry);
        }

        @Override
        public void onMenuItemAction(MenuItem item, View anchorView)
        {
            onOptionsItemSelected2(item, entry);
        }
    }

    /**
     * The mute argument picks the progress text: true shows the turn-off text and false the
     * turn-on text. It is forwarded to joinGroup unchanged.
     */
    public final void setNotificationsEnabled(long groupId, final boolean mute)
    {
        int askTextRes;
        if (mute)
        {
            askTextRes = R.string.turn_off_notifications_text;
        }
        else
        {
            askTextRes = R.string.turn_on_notifications_text;
        }

        progressText.setText(askTextRes);
        // The progress view stays visible until one of the callbacks below hides it.
        ViewUtils.show(progressView);

        ChatHelper.joinGroup(groupId, mute, getContext(), new ApiCallback<GroupProfile>()
        {
            @Override
            public void onError(ApiException ex)
            {
                // The progress view is hidden before the error is handed to ChatHelper, so it is
                // gone on both paths.
                ViewUtils.hideGone(progressView);
                ChatHelper.handleFragmentError(ChatsFragment.this, ex);
            }

            @Override
            public void onSuccess(GroupProfile profile)
            {
                ViewUtils.hideGone(progressView);
            }
        });
    }

}
