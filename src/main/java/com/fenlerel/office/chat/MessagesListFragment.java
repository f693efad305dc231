package com.fenlerel.office.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.base.BasicFragment;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.chat.ChatHelper;
import app.chat.ChatMoveToTopTask;
import app.chat.ClearUnreadRunnable;
import app.chat.DataAdapterBase;
import app.chat.FileSendFailedRunnable;
import app.chat.FilePropertiesDialog;
import app.chat.FragmentViewUpdater;
import app.chat.GroupEventsLoader;
import app.chat.MessagesAdapter;
import app.chat.MessagesResult;
import app.chat.ShowMessageRunnable;
import app.chat.SwipeRefreshListener;
import app.chat.pending.ChatMessages;
import app.core.base.ui.ItemActionListener;
import app.core2.BaseApplication;
import app.files.offline.OfflineFileHelper;
import app.login.ApiCallback;
import app.share.DropDownPopup;
import base.ui.MessageActionsListener;
import groups.GroupService;

/**
 * The messages of one chat, newest at the bottom, with a text box to send a message. Messages
 * stored on the device show first; the server's page replaces them when it arrives. Messages
 * queued or sent while the screen is open arrive as local broadcasts from ChatMessages.
 */
public class MessagesListFragment extends BasicFragment implements LoaderManager.LoaderCallbacks<MessagesResult> {
    public static final String ARG_CHAT_ID = "chat_id";
    public static final String ARG_FROM_INVITE = "isChatFromInvite";

    /** Space between the status line and the top of the list, in pixels. */
    public static final int STATUS_MARGIN = (int) (8 * Resources.getSystem().getDisplayMetrics().density);

    /** The chat list or conversation currently shown; told when the chats change. */
    public static WeakReference<Fragment> activeFragmentRef = new WeakReference<>(null);

    private static final int LOADER_ID = 1;

    public long groupId;
    public boolean fromInvite;
    public MessagesAdapter adapter;
    @Nullable
    public Conversation conversation;
    public final Object messagesLock = new Object();
    public TextView statusText;
    public View statusIndicator;
    public View topBar;
    @Nullable
    public DropDownPopup dropDown;
    public volatile boolean isClosing;
    public volatile boolean profileShown;
    @Nullable
    public AccountProfile sender;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public EditText input;
    public boolean expanded = true;
    public final MessageActions actionsListener = new MessageActions(this);

    /**
     * The actions rows and link previews report to; fragment is the screen.
     */
    public static class MessageActions implements MessageActionsListener {
        public final MessagesListFragment fragment;

        public MessageActions(MessagesListFragment fragment) {
            this.fragment = fragment;
        }
    }

    private final BroadcastReceiver pendingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenlerel.new_pending_message".equals(action) || "com.fenlerel.sent".equals(action)) {
                Object message = intent.getSerializableExtra("com.fenlerel.message");
                if (message instanceof MessageItem && intent.getLongExtra("com.fenlerel.chat_id", groupId) == groupId) {
                    // A new pending message is not in the list yet: it is inserted, a sent one replaces its row.
                    if ("com.fenlerel.new_pending_message".equals(action)) {
                        adapter.updateItem((MessageItem) message, true);
                    } else {
                        new ShowMessageRunnable(MessagesListFragment.this, (MessageItem) message).run();
                    }
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }
            } else {
                reloadMessages(true, false);
            }
        }
    };

    public static MessagesListFragment newInstance(long chatId, boolean fromInvite) {
        MessagesListFragment fragment = new MessagesListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_CHAT_ID, chatId);
        args.putBoolean(ARG_FROM_INVITE, fromInvite);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tells the chat list on screen, if any, to reload.
     */
    public static void notifyChatsChanged() {
        BaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = activeFragmentRef.get();
                if (fragment instanceof ChatsFragment && fragment.isAdded()) {
                    ((ChatsFragment) fragment).reloadContent();
                }
            }
        });
    }

    /**
     * Opens a message found by a search of the chats: its file's properties; a file taken out of
     * the chat (shown as removed) opens nothing.
     */
    public static void openMessage(AppCompatActivity activity, MessageItem message) {
        if (message.getAttachment() != null && !message.isRemoved()) {
            new FilePropertiesDialog(activity, null, message.getAttachment()).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getArgumentsOrEmpty().getLong(ARG_CHAT_ID, -1);
        fromInvite = getArgumentsOrEmpty().getBoolean(ARG_FROM_INVITE, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.chat_messages_fragment, container, false);
        recyclerView = root.findViewById(R.id.chat_messages_list);
        swipeRefresh = root.findViewById(R.id.chat_messages_refresh);
        statusText = root.findViewById(R.id.chat_status_text);
        statusIndicator = root.findViewById(R.id.chat_status_indicator);
        topBar = root.findViewById(R.id.chat_top_bar);
        input = root.findViewById(R.id.chat_message_input);
        View send = root.findViewById(R.id.chat_send_button);

        adapter = new MessagesAdapter(requireContext());
        adapter.actionsListener = actionsListener;
        // a tapped file message opens its file's properties, as a file found by a search of the chats does;
        // a long-pressed message shows its menu, as a long-pressed link preview does
        adapter.listener = new DataAdapterBase.ItemListener<MessageItem>() {
            @Override
            public void onPreview(MessageItem item, View view) {
                showLinkPreviewMenu(item, view);
            }

            @Override
            public void onOpenMessage(MessageItem item, View view) {
                openMessage((AppCompatActivity) requireActivity(), item);
            }
        };
        // a tapped upload progress cancels that upload: its task (the upload task's id is the message id)
        // and the queued send; the list loaded again leaves the canceled message out
        adapter.itemListener = new ItemActionListener() {
            @Override
            public void onCancel(long itemId) {
                int messageId = adapter.holders.get(itemId).data.getMessageId();
                OfflineFileHelper.removeTask(requireContext(), messageId);
                ChatMessages.updateStatus(groupId, messageId, StreamStatus.canceled, null, -1L);
                reloadMessages(true, false);
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshListener(this));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadConversation();
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        activeFragmentRef = new WeakReference<Fragment>(this);
        BroadcastHelper.broadcastManager.registerReceiver(pendingReceiver, ChatMessages.createPendingFilter());
        new Thread(new ClearUnreadRunnable(this)).start();
    }

    @Override
    public void onPause() {
        BroadcastHelper.broadcastManager.unregisterReceiver(pendingReceiver);
        if (activeFragmentRef.get() == this) {
            activeFragmentRef = new WeakReference<>(null);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        isClosing = true;
        if (dropDown != null) {
            dropDown.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Reads the stored conversation off the main thread and shows its messages until the server's
     * page arrives.
     */
    public void loadConversation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Conversation loaded = ChatMessages.openConversation(groupId);
                BaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        conversation = loaded;
                        adapter.conversation = loaded;
                        GroupProfile group = loaded.getGroup();
                        if (group != null) {
                            updateTitle(ChatHelper.getChatTitle(group));
                        }
                        loadGroup();
                        if (adapter.getItemCount() == 0) {
                            showMessages(loaded.getMessages());
                        }
                    }
                });
            }
        }).start();
    }

    /** Asks the server for the chat (its name and members), which the title is made of, and keeps it with the conversation. */
    public void loadGroup() {
        GroupService groups = BaseApplication.getLoginService().getGroupService();
        if (groups == null) {
            return;
        }
        groups.getGroup(groupId).enqueue(new ApiCallback<GroupProfile>() {
            @Override
            public void onError(@Nullable ApiException apiException) {
                // the title stays the stored chat's; the messages' own load reports a failure on the status line
            }

            @Override
            public void onSuccess(GroupProfile group) {
                if (conversation != null) {
                    conversation.setGroupProfile(group);
                    // rows bound before this showed or hid sender names by the stored group
                    adapter.notifyDataSetChanged();
                }
                // stored on a fresh read: the server's page may have stored messages since this screen read the chat
                Conversation stored = ChatMessages.openConversation(groupId);
                stored.setGroupProfile(group);
                ChatMessages.runSerialized(stored);
                updateTitle(ChatHelper.getChatTitle(group));
            }
        });
    }

    /**
     * Shows the given messages; the adapter keeps them newest first.
     */
    public void showMessages(List<MessageItem> messages) {
        List<MessageItem> sorted = new ArrayList<>(messages);
        Collections.sort(sorted, new Comparator<MessageItem>() {
            @Override
            public int compare(MessageItem a, MessageItem b) {
                return Long.compare(b.getTimestamp(), a.getTimestamp());
            }
        });
        synchronized (messagesLock) {
            adapter.setItems(sorted);
        }
        recyclerView.scrollToPosition(Math.max(0, adapter.getItemCount() - 1));
    }

    /**
     * Loads the newest page from the server again. With showProgress the pull-to-refresh spinner
     * shows while it loads.
     */
    public void reloadMessages(boolean force, boolean showProgress) {
        if (!isAdded()) {
            return;
        }
        if (showProgress && swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
        if (force) {
            LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
        } else {
            LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
        }
    }

    @NonNull
    @Override
    public Loader<MessagesResult> onCreateLoader(int id, @Nullable Bundle args) {
        return new GroupEventsLoader(groupId, 0, false, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<MessagesResult> loader, MessagesResult result) {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        if (result.error != null) {
            showStatus(R.string.chat_messages_load_failed, false);
            return;
        }
        hideStatus();
        if (result.items != null) {
            showMessages(result.items);
        }
        new Thread(new ChatMoveToTopTask(this)).start();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<MessagesResult> loader) {
    }

    public void sendText() {
        final String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        input.setText(null);
        ChatHelper.sendTextMessage(groupId, text, new ApiCallback<GroupProfile>() {
            @Override
            public void onError(@Nullable ApiException apiException) {
                BaseApplication.mainHandler.post(new FileSendFailedRunnable(MessagesListFragment.this, apiException));
            }

            @Override
            public void onSuccess(GroupProfile groupProfile) {
                BaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reloadMessages(true, false);
                    }
                });
            }
        });
    }

    public void showStatus(int textRes, boolean showIndicator) {
        BaseApplication.mainHandler.post(new FragmentViewUpdater(this, textRes, showIndicator));
    }

    public void hideStatus() {
        if (statusText != null) {
            statusText.setVisibility(View.GONE);
        }
        if (statusIndicator != null) {
            statusIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * With show, the status line shows textRes and the progress indicator; otherwise both hide.
     */
    public void showProgress(Boolean show, int textRes) {
        if (Boolean.TRUE.equals(show)) {
            showStatus(textRes, true);
        } else {
            BaseApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideStatus();
                }
            });
        }
    }

    public void updateTitle(String title) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    /**
     * Shows or hides the bar above the list.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (topBar != null) {
            topBar.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The user accepted the chat they were added to by someone unknown: it is joined and shown.
     */
    public void onConfirmed() {
        ChatHelper.joinGroup(groupId, false, requireContext(), new ApiCallback<GroupProfile>() {
            @Override
            public void onError(@Nullable ApiException apiException) {
                BaseApplication.mainHandler.post(new FileSendFailedRunnable(MessagesListFragment.this, apiException));
            }

            @Override
            public void onSuccess(GroupProfile groupProfile) {
                BaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reloadMessages(true, true);
                    }
                });
            }
        });
    }

    public Activity getHostActivity() {
        return requireActivity();
    }

    /**
     * Tells that the given member is blocked, named by the status line.
     */
    public void showProfile(final AccountProfile profile) {
        sender = profile;
        BaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    Toast.makeText(requireContext(), getString(R.string.chat_user_blocked, ChatHelper.getDisplayName(profile)), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Long press on a message or its link preview: a menu to copy the message's text.
     */
    public void showLinkPreviewMenu(final MessageItem message, View anchor) {
        PopupMenu menu = new PopupMenu(requireContext(), anchor);
        menu.getMenu().add(0, android.R.id.copy, 0, android.R.string.copy);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, message.getText()));
                return true;
            }
        });
        menu.show();
    }
}
