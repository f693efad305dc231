/*
 * Static helpers that chat screens and services call to send text and files into group chats and
 * to join, leave, mute, delete or block. They also turn server group events into MessageItem rows
 * and their display text. Most sends go through ChatMessages: a pending event is queued, then
 * PendingEventsIntentService.start runs. Files that are not yet in the account's cloud are handed
 * to a PrivoViaManager as a SendMessageTask instead. Mute, block and remove changes update
 * ChatsCache or GroupsConfigurationManager and then go out as local broadcasts, which the
 * is...Intent checks recognise. Network helpers fetch the GroupService or FileService first and
 * stop early when it is null.
 */
package app.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LongSparseArray;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.Fragment;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.fragment.chats.ChatItem;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.ContactPickerActivity;
import com.fenlerel.office.chat.MessageItem;
import com.fenlerel.office.chat.ShareAsPdfType;
import com.fenlerel.office.chat.pending.PendingEventType;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;
import com.fenlerel.office.onlineDocs.DorleRiaFileId;

import app.about.OfflineFiles;
import com.fenlerel.office.util.DialogUtils;
import app.about.util.MimeUtils;
import app.about.utils.StringUtils;
import app.accounts.files.FileEntry;
import app.analytics.events.Analytics;
import app.backup.ThemeHelper;
import app.backup.UriOps;
import app.chat.groups.GroupsConfigurationManager;
import app.chat.pending.ChatMessages;
import app.about.utils.ActivityUtils;
import app.recents.RecentFilesStore;
import app.chats.ChatsCache;
import app.cloud.listing.CloudUris;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.favorites.BookmarkManager;
import app.login.ApiCallback;
import app.login.ResultHolder;
import files.FileService;
import groups.GroupService;
import app.messaging.ListenerRegistry;
import app.storage.locations.ui.DeviceUtils;
import app.versions.conflict.SendMessageTask;
import connect.login.RemoteConfig;
import prefs.sync.PrefsUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds only static members; it extends ChatMessages, whose statics (sendPendingMessage,
 * updateStatus, onMessageSent, addPendingEvent) it calls throughout.
 */
public class ChatHelper extends ChatMessages {

    /**
     * Prefers the name of the device contact linked by the profile's native id. It falls back to
     * the profile's own name when there is no native id or the lookup gives an empty name.
     */
    public static String getDisplayName(AccountProfile accountProfile) {
        String displayName = "";
        String nativeId = accountProfile.getNativeId();
        if (!TextUtils.isEmpty(nativeId)) {
            displayName = ContactNameLookup.lookupDisplayName(nativeId);
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = accountProfile.getName();
        }
        return displayName;
    }

    /**
     * Formats the given string resource with the participants list.
     * @param stringId the id to be formatted
     * @param args the participants
     * @return the formatted string
     */
    public static String formatGroupMessage(final int stringId, final List<String> args) {
        // Only the logged-in user's name is captured here. isSelf compares by plain string
        // equality, so args must hold user names in the same form getUserName returns for the own
        // entry to be recognised.
        final String me = BaseApplication.getLoginService().getUserName();
        StringUtils.ProfileFilter p = new StringUtils.ProfileFilter() {
            @Override
            public boolean isSelf(final Object item) {
                return ObjectsCompat.equals(me, item);
            }

            @Override
            public String asString(Object item) {
                return (String) item;
            }
        };
        // ProfileFilter.join in StringUtils builds the participant text, using isSelf and asString
        // on each element of args.
        String participants = p.join(args);
        // The string resource must take exactly one format argument, the joined participant text.
        return BaseApplication.get().getResources().getString(stringId, participants);
    }

    /**
     * Each call creates and registers new listener instances, so the chat feature's listeners are
     * set up by whoever calls this.
     */
    public static void registerChatListeners() {
        // The country check is written to the personal preferences before the early return, so the
        // stored value also reflects the disabled case as "false".
        String isCollaborationEnable = String.valueOf(OfflineFiles.isChatAllowedInCountry());
        PrefsUtil.putString3(PrefsUtil.openPersonalPrefs("CollaborationPreferences"), "isCollaborationEnabled",
                isCollaborationEnable);

        if (!OfflineFiles.isChatAllowedInCountry())
            return;

        // ChatNotifications and UnseenEventsManager also listen for login changes; the other three
        // are only registered in ListenerRegistry.
        ChatNotifications chatNotifications = new ChatNotifications();
        ListenerRegistry.register(chatNotifications);
        BaseApplication.getLoginService().addLoginListener(chatNotifications);

        ContactJoinedNotifier contactJoinedNotifier = new ContactJoinedNotifier();
        ListenerRegistry.register(contactJoinedNotifier);

        UnseenEventsManager unseenEventsManager = new UnseenEventsManager();
        ListenerRegistry.register(unseenEventsManager);
        BaseApplication.getLoginService().addLoginListener(unseenEventsManager);

        MessageEventHandler messageEventHandler = new MessageEventHandler();
        ListenerRegistry.register(messageEventHandler);

        GroupPushHandler groupPushHandler = new GroupPushHandler();
        ListenerRegistry.register(groupPushHandler);
    }

    /**
     * Recognises the broadcast sent by broadcastBlockedUsers: the user-info-update action with the
     * block-users operation extra. A null action gives false, because equals is called on the
     * constant.
     */
    public static boolean isBlockUsersIntent(Intent intent) {
        boolean result = false;

        if ("com.fenlerel.user_info_update".equals(intent.getAction())) {
            String operationInfo = intent.getStringExtra("com.fenlerel.chat_operation_info");
            if ("extraBlockUsers".equals(operationInfo)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Recognises the broadcast sent by broadcastMutedChats, which applyMuteStates triggers: the
     * chat-update action with the mute operation extra.
     */
    public static boolean isMuteChatIntent(Intent intent) {
        boolean result = false;

        if ("com.fenlerel.chat_update".equals(intent.getAction())) {
            String operationInfo = intent.getStringExtra("com.fenlerel.chat_operation_info");
            if ("extraMuteChat".equals(operationInfo)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Recognises the broadcast sent by removeChat. It shares the chat-update action with mute
     * broadcasts, so only the operation extra tells the two apart.
     */
    public static boolean isRemoveChatIntent(Intent intent) {
        boolean result = false;

        if ("com.fenlerel.chat_update".equals(intent.getAction())) {
            String operationInfo = intent.getStringExtra("com.fenlerel.chat_operation_info");
            if ("extraRemoveChat".equals(operationInfo)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * The dialog has three layouts. If showMute is false, it shows a delete title and message with
     * Delete as the positive button. If showMute is true and the chat is not muted, Leave is
     * neutral and Mute is positive. If showMute is true and the chat is already muted, Leave is
     * positive and there is no mute choice. The mute listener is only attached in the second case.
     * The method returns true in every case.
     */
    public static boolean showLeaveOrDeleteDialog(Long groudId, Context context,
                                                  final DialogInterface.OnClickListener
                                                          leaveChatOnClickListener,
                                                  final DialogInterface.OnClickListener
                                                          muteChatOnClickListener,
                                                  boolean showMute) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(showMute ? R.string.leave_delete : R.string.delete);
        boolean showNeutral = false;
        if (showMute) {
            // The muted state is looked up only when a mute choice may be offered; otherwise
            // showNeutral stays false.
            showNeutral = !GroupsConfigurationManager.getInstance().isChatMuted(groudId);
        }

        if (showMute) {
            builder.setMessage(showNeutral ? R.string.leave_or_mute_chat_confirmation : R.string.leave_chat_confirmation);
        } else
            builder.setMessage(R.string.delete_conversation_confirmation);

        if (showNeutral) {
            builder.setNeutralButton(R.string.leave_delete, leaveChatOnClickListener);
            builder.setPositiveButton(context.getString(R.string.mute_btn), muteChatOnClickListener);

        } else {
            builder.setPositiveButton(showMute ? R.string.leave_delete : R.string.delete,
                    leaveChatOnClickListener);
        }

        // Cancel is present in every layout and only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, DismissClickListener.INSTANCE);

        DialogUtils.showDialog(builder.create());
        return true;
    }

    /**
     * When there is no group service, the request is not made and the callback is never called.
     */
    public static void leaveGroup(final long groupId, final ApiCallback<GroupProfile> callback) {
        GroupService groupService = BaseApplication.getLoginService().getGroupService();
        if (groupService != null)
            groupService.leaveGroup(groupId)
                    .enqueue(callback);
    }

    /**
     * With acceptAndMute, the group added by an unknown user is accepted and muted. Otherwise the
     * group's notification setting is sent as false. On success, the local mute state is set to
     * the value of acceptAndMute in both cases.
     */
    public static void joinGroup(final long groupId, final boolean acceptAndMute,
                                 final Context context, final ApiCallback<GroupProfile> callback) {
        GroupService groupService = BaseApplication.getLoginService().getGroupService();
        if (groupService == null)
            return;

        ResultHolder<GroupProfile> rh = null;
        if (acceptAndMute) {
            rh = groupService.acceptAndMuteUnknownGroup(groupId);
            // The added-by-unknown flag is cleared before the server answers, so it stays cleared
            // even if the request then fails.
            GroupsConfigurationManager.getInstance().clearAddedByUnknown(groupId);
        } else
            rh = groupService.setGroupNotifications(groupId, false);

        rh.enqueue(new ApiCallback<GroupProfile>() {
            @Override
            public void onSuccess(GroupProfile result) {

                // A one-entry array lets applyMuteStates update the cache, persist to
                // configuration and send the mute broadcast for just this group.
                LongSparseArray<Boolean> list = new LongSparseArray<>(1);
                list.put(groupId, acceptAndMute);
                ChatHelper.applyMuteStates(list, true);

                // Posted to the main handler so the toast is shown on the main thread, whatever
                // thread runs onSuccess.
                BaseApplication.mainHandler.post(new ChatMuteToast(context, acceptAndMute, result));
                if (callback != null)
                    callback.onSuccess(result);
            }

            @Override
            public void onError(ApiException e) {
                if (callback != null)
                    callback.onError(e);
            }
        });
    }

    /**
     * Receivers read the ids from the chat id list extra and check the operation with
     * isMuteChatIntent.
     */
    public static void broadcastMutedChats(ArrayList<Long> chatIds) {
        Intent intent = new Intent("com.fenlerel.chat_update")
                .putExtra("com.fenlerel.chat_id_list", chatIds)
                .putExtra("com.fenlerel.chat_operation_info", "extraMuteChat");
        BroadcastHelper.broadcastManager.sendBroadcast(intent);
    }

    public static void broadcastBlockedUsers(ArrayList<String> userIds) {
        Intent intent = new Intent("com.fenlerel.user_info_update")
                .putExtra("com.fenlerel.user_id_list", userIds)
                .putExtra("com.fenlerel.chat_operation_info", "extraBlockUsers");
        BroadcastHelper.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Removes the first cached chat whose group id equals chatId and resets its muted flag in the
     * configuration. The cache is rewritten only if a chat was found. The broadcast and the
     * analytics event are sent even when the chat was not cached, so listeners still drop it.
     */
    public static void removeChat(long chatId) {
        boolean needsUpdate = false;
        ChatsCache chatsCache = ChatsCache.getInstance();
        ArrayList<ChatItem> chatItems = chatsCache.getAllChats();
        if (chatItems != null) {
            for (ChatItem item : chatItems) {
                long groupId = item.getGroupId();
                if (groupId == chatId) {
                    needsUpdate = true;
                    // Removing inside the for-each works only because the break follows at once.
                    // Going on to the next element after a remove would normally throw
                    // ConcurrentModificationException.
                    chatItems.remove(item);

                    GroupsConfigurationManager.getInstance().setChatMuted(groupId, false);

                    break;
                }
            }

        }

        if (needsUpdate) {
            chatsCache.putChats(null, chatItems);
        }

        // The single removed id goes in the chat id extra, not in the list extra used by the mute
        // broadcast.
        Intent intent = new Intent("com.fenlerel.chat_update")
                .putExtra("com.fenlerel.chat_id", chatId)
                .putExtra("com.fenlerel.chat_operation_info", "extraRemoveChat");
        BroadcastHelper.broadcastManager.sendBroadcast(intent);

        Analytics.newEvent("leave_chat").send();
    }

    /**
     * The method is synchronized on the class, so two calls cannot interleave their read, change
     * and write-back of the cached chat list. Only chats whose muted flag differs from the
     * requested value are changed and reported. Example: cache {5: unmuted, 7: muted}, input {5:
     * true, 7: true, 9: false}. Only chat 5 changes, giving [(5, true)]; 9 is ignored because it
     * is not cached. If the cache is null, nothing happens, not even a broadcast.
     */
    public static synchronized void applyMuteStates(LongSparseArray<Boolean> muteStateList, boolean persist) {
        ChatsCache chatsCache = ChatsCache.getInstance();
        ArrayList<ChatItem> chatItems = chatsCache.getAllChats();

        ArrayList<Pair<Long, Boolean>> updateMutedList = new ArrayList<>();
        if (chatItems != null) {
            for (ChatItem item : chatItems) {
                long groupId = item.getGroupId();
                // get returns null for chats not in the input, so those chats are left as they
                // are.
                Boolean mStates = muteStateList.get(groupId);
                if(mStates != null && item.isMuted()!= mStates) {
                    item.setMuted(mStates);
                    Pair<Long, Boolean> updatePair = new Pair<Long, Boolean>(groupId, mStates);
                    updateMutedList.add(updatePair);
                }
            }
            // With persist false, only the in-memory cache items change and
            // GroupsConfigurationManager is not told.
            if (persist)
                GroupsConfigurationManager.getInstance().updateMutedChats(updateMutedList);

            ArrayList<Long> chatIds = new ArrayList<>(updateMutedList.size());
            for (Pair pair : updateMutedList)
                chatIds.add((Long) pair.first);

            // The broadcast goes out even when no chat changed, carrying an empty id list. The
            // cache write below is skipped in that case.
            ChatHelper.broadcastMutedChats(chatIds);

            if (!updateMutedList.isEmpty())
                chatsCache.putChats(null, chatItems);
        }
    }

    public static void startShareAsPdf(Activity context, Uri uri, int requestCode, String displayName,
                                       String mimeType, Uri parentFile, boolean isDirectory, long chatId, @Nullable ShareAsPdfType shareAsPdfType) {
        Intent shareIntent;

        // The picker gets a null parent, no search-list flag, no comment, no source or local uri
        // and no link. Its description is the file name taken from the uri, and because the
        // comment is null, createChatIntent uses that name as the comment too. The share-as-pdf
        // flag is true only for the PDF type.
        shareIntent = createChatIntent(context, uri, displayName,
                MimeUtils.normalizeMimeType(mimeType), null,
                false, UriOps.getFileName(uri), null,
                null, null, shareAsPdfType == ShareAsPdfType.PDF, null, isDirectory, chatId);
        // The full ShareAsPdfType value, possibly null, is added as a separate extra next to the
        // boolean stored in the bundle.
        shareIntent.putExtra("extraShareAsPdf", shareAsPdfType);

        context.startActivityForResult(shareIntent, requestCode);
    }

    /**
     * When createGroup is true, only the create flag is sent. Otherwise the create-new-group flag
     * goes with a ChatBundle carrying the existing chat's id, so the picker adds people to that
     * chat. The participant set is attached in both cases.
     */
    public static void startContactPicker(Activity act, int reqCode,
                                          long chatId, HashSet<AccountProfile> participants, boolean createGroup) {
        Intent intent = new Intent(act, ContactPickerActivity.class);

        if (createGroup) {
            intent.putExtra("extraCreateGroup", createGroup);
        } else {
            intent.putExtra("extraCreateNewGroup", !createGroup);

            ChatBundle chatBundle = new ChatBundle();
            chatBundle.setGroupId(chatId);
            intent.putExtra("chatBundle", chatBundle);
        }

        intent.putExtra("extraGroupParticipants", participants);
        act.startActivityForResult(intent, reqCode);

    }

    public static void tintMenuIcons(Menu menu, Context context) {
        // Dark themes tint icons white; light themes use the chat_icons colour. Items without an
        // icon are skipped.
        if (!ThemeHelper.isLightTheme(context)) {

            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getIcon() != null)
                    item.getIcon().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }
        } else {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getIcon() != null)
                    item.getIcon().mutate().setColorFilter(ContextCompat.getColor(context, R.color.chat_icons), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static void resendChat(ChatBundle bundle, ApiCallback<GroupProfile> callback,
                                 UploadListener uploadListener) {
        Uri uri = bundle.getCloudUri();
        // content uris are resolved before the event is queued
        if (uri != null && "content".equals(uri.getScheme())) {
            // If the content uri cannot be resolved, resolveUri returns null and the bundle keeps
            // the original content uri.
            Uri resolvedUri = UriOps.resolveUri(uri, true, true);
            if (resolvedUri != null)
                bundle.setCloudUri(resolvedUri);
        }
        // The event is queued first and the service is started afterwards, so the service finds
        // the new event when it runs.
        // the row's text is the file's name (MessagesAdapter.getFileLabel reads its extension there)
        ChatMessages.sendPendingMessage(bundle.getDestination(), bundle.getFileName(), GroupEventType.filesAdded,
                bundle, callback, null);
        // Starting the service is all this method does with the upload listener's work; the
        // listener itself is not passed on here.
        PendingEventsIntentService.start();
    }

    /**
     * Returns false only when there is no group service. A cloud uri that still needs uploading is
     * handed to the PrivoViaManager as a silent SendMessageTask, and the method returns true
     * without sending. Otherwise the message is marked uploading and the result of sendBundle is
     * returned.
     */
    public static boolean uploadFiles(PrivoViaManager privoViaManager,
                                      ChatBundle bundle, long chatId,
                                      ApiCallback<GroupProfile> callback, UploadListener uploadListener) {
        GroupService groupService = BaseApplication.getLoginService().getGroupService();
        if (groupService == null)
            return false;

        // The task id is the bundle's local message id, the same rule as hashBundleId. Metadata
        // {"messageId": "42"} gives 42. Metadata without that key gives -1. Null metadata gives a
        // random hash, so repeated calls on such a bundle get different ids.
        int taskId = bundle.getMetadata() != null ? ChatHelper.parseMessageId(bundle.getMetadata()) :
                UUID.randomUUID().toString().hashCode();

        if (bundle.getCloudUri() != null) {
            if (needsUpload(bundle.getCloudUri())) {
                SendMessageTask sendTask = new SendMessageTask(taskId, bundle, uploadListener, callback, true);
                sendTask.setSilent(true);
                // The progress bar is hidden, matching the silent flag set on the task.
                privoViaManager.setPendingTask(sendTask);
                privoViaManager.setProgressVisible(false);
                return true;
            }
        }

        // A file already in the account's cloud is sent by reference. Its single FileId, built
        // from the uri's encoded key, replaces any file ids the bundle held.
        if (bundle.getCloudUri() != null) {
            Set<FileId> fileIds = new HashSet<>();
            Uri uri = bundle.getCloudUri();
            String key = CloudUris.getEncodedKey(uri);
            FileId fileId = CloudUris.toFileId(key, ChatHelper.getMyAccountId());
            fileIds.addAll(Collections.singletonList(fileId));
            bundle.setFileIds(fileIds);
        }

        // The pending message is marked uploading with no file id and an event id of -1 before the
        // group request is queued.
        ChatMessages.updateStatus(chatId, taskId, StreamStatus.uploading, null,
                -1L);
        return ChatHelper.sendBundle(bundle, callback);
    }

    /**
     * Upload is skipped only for a file already in this account's cloud whose FileId is not an
     * DorleRiaFileId, or is one without a revision. Any other cloud uri, or a non-cloud uri, is
     * uploaded first.
     */
    public static boolean needsUpload(Uri cloudUri) {
        // Example: a cloud uri whose root segment is this account's id and whose key maps to a
        // plain FileId returns false. The same file under another account's root, or any non-cloud
        // uri, returns true.
        if (UriOps.isCloudUri(cloudUri)) {
            String account = CloudUris.getRootSegment(cloudUri);
            if (account.equals(ChatHelper.getMyAccountId())) {
                String key = CloudUris.getEncodedKey(cloudUri);
                FileId fileId = CloudUris.toFileId(key, ChatHelper.getMyAccountId());
                if (fileId != null && (!(fileId instanceof DorleRiaFileId) || ((DorleRiaFileId) fileId).getRevision() == null))
                    return false;
            }
        }
        return true;
    }

    public static void sendTextMessage(long chatId, String message, ApiCallback<GroupProfile> callback) {
        // A text message travels as an empty ChatBundle with the text as the event's message. The
        // service is started only after the event is queued, so it finds the event.
        ChatMessages.sendPendingMessage(chatId, message, GroupEventType.message,
                new ChatBundle(), callback, null);
        PendingEventsIntentService.start();
    }

    public static GroupProfile sendMessage(long chatId, MessageItem messageItem)
            throws ApiException {
        // Returns null without sending when there is no group service.
        GroupService groupService = BaseApplication.getLoginService().getGroupService();
        if (groupService == null)
            return null;

        // The message's local id is stored first with its event id. It is then sent as the
        // messageId metadata, so the server event comes back carrying it, and toMessageItem can
        // restore it and match the local row.
        int userMessageId = messageItem.getMessageId();
        ChatMessages.updateStatus(chatId, userMessageId, null, null, messageItem.getEventId());
        // execute performs the request in the calling thread and throws ApiException on failure,
        // so the analytics event and onMessageSent below run only after a successful send.
        GroupProfile groupProfile = groupService.updateGroup(chatId,
                messageItem.getText(), ChatHelper.messageMetadata(userMessageId),
                true).execute();

        Analytics.newEvent("send_text_message").send();

        // The group's last event, which is the message just sent, is turned into a MessageItem so
        // ChatMessages can update the pending row with the server's data.
        MessageItem m = toMessageItem(groupProfile.getLastEvent());
        ChatMessages.onMessageSent(chatId, m);

        return groupProfile;
    }

    /**
     * Records whether a file is shared publicly (a public link or a chat with access) in the
     * recent files list, whose rows show the shared state; files not in the list are left alone.
     */
    public static void setIsPublic(final String uri, final boolean isPublic) {
        // The write runs on the shared executor, so the caller returns before the database
        // changes.
        ActivityUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The update holds RecentFilesStore.lock, so it is serialised with any other code
                // that synchronises on that lock. Only rows whose uri column exactly equals the
                // given string change; a missing row updates nothing.
                synchronized (RecentFilesStore.lock) {
                    android.content.ContentValues values = new android.content.ContentValues(1);
                    values.put("isShared", isPublic ? 1 : 0);
                    RecentFilesStore.INSTANCE.dbHelper.getWritableDatabase()
                            .update("simple_recent_files", values, "uri = ?", new String[]{uri});
                }
            }
        });
    }

    public static void updateStreamStatus(FileId fileId, StreamStatus status,
                                          long chatId, int taskId, long eventId) {
        // updateStatus reports whether the status change leaves something for the pending-events
        // service to send. Only then is the service started.
        boolean sent = ChatMessages.updateStatus(chatId, taskId, status, fileId, eventId);
        if (sent)
            PendingEventsIntentService.start();
    }

    public static boolean updateUploadStatus(FileId fileId, StreamStatus status,
                                             long chatId, long tempEventId)
            throws ApiException {

        // Only canceled and failed statuses reach the server. Cancel goes to the group service for
        // the temporary event; failure is reported to the file service for the stream. Any other
        // status does nothing and returns true. False means the needed service was missing. Both
        // calls block and can throw ApiException.
        if (status == StreamStatus.canceled) {
            GroupService groupService = BaseApplication.getLoginService().getGroupService();
            if (groupService == null)
                return false;
            groupService.groupCancelUpload(chatId, tempEventId).execute();
        } else if (status == StreamStatus.failed) {
            FileService fileService = BaseApplication.getLoginService().getFileService();
            if (fileService == null)
                return false;

            fileService.streamUpdateStatus(fileId, status).execute();
        }
        return true;
    }

    /**
     * The same click listener receives every button, so it must tell them apart by the button id.
     * A personal chat offers Unblock and Cancel; a group adds See conversation and uses Leave as
     * the positive button.
     */
    public static void showBlockedDialog(boolean privateGroup, Context context,
                                         DialogInterface.OnCancelListener cancelListener,
                                         final DialogInterface.OnClickListener
                                                 clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.blocked_contact_text);

        int message = privateGroup ? R.string.message_personal_chat_blocked_user :
                R.string.message_group_with_block_users;
        builder.setMessage(message);

        builder.setOnCancelListener(cancelListener);

        String posButtonText = context.getString(privateGroup ? R.string.menu_unblock :
                R.string.leave_group);
        builder.setPositiveButton(posButtonText, clickListener);

        builder.setNegativeButton(context.getString(R.string.cancel), clickListener);

        if (!privateGroup)
            builder.setNeutralButton(context.getString(R.string.see_conversation), clickListener);

        // Only the building happens here; creating and showing the dialog is posted to the main
        // thread, so the method can be called from any thread.
        BaseApplication.mainHandler.post(new DialogShowTask(builder));
    }

    /**
     * Receives the uri built by buildOfficeChatUri, which calls it before returning.
     */
    public interface UriCallback {
        void onUriResult(Uri uri);
    }

    public static void handleDialogError(Dialog dialog, ApiException e) {
        Context context = dialog.getContext();
        // The no-network dialog is shown only while the dialog is still on screen; otherwise a
        // toast is used.
        showApiError(dialog.isShowing(), e, context);
    }

    public static void handleFragmentError(Fragment container, ApiException e) {
        Context context = container.getContext();
        // A dialog is shown only when the fragment is attached, visible and its view is actually
        // shown. Otherwise the error falls back to a toast.
        boolean showDialog = container.isAdded() && container.isVisible() &&
                container.getView() != null && container.getView().isShown();
        showApiError(showDialog, e, context);

    }

    public static void showApiError(boolean showDialog, ApiException e, Context context) {
        // Client errors are treated as having no network, and showDialog picks a dialog or a short
        // toast. Every other error ignores showDialog and shows the ErrorUtils message in a long
        // toast.
        if (e.getApiErrorCode() == ApiErrorCode.clientError) {
            if (showDialog)
                DeviceUtils.showNoNetworkDialog(context, null);
            else
                Toast.makeText(context, R.string.error_no_network, Toast.LENGTH_SHORT).show();
        } else {
            String errorMessage = ErrorUtils.getErrorMessage(e, null, null);
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    public static void saveGroupFiles(GroupEventInfo eventInfo) {
        List<GroupEventInfo.GroupFileInfo> fileList = eventInfo.getFiles();
        // Each file of the event is turned into a file entry, and its synced flag is stored as the
        // shared state of the entry's uri in BookmarkManager.
        for (GroupEventInfo.GroupFileInfo fileInfo : fileList) {
            FileResult fileResult = fileInfo.getFile();

            FileEntry fileEntry = UriOps.getDorleRiaEntry(fileResult);

            BookmarkManager.setShared(fileEntry.getUri().toString(), fileEntry.isSynced());
        }
    }

    public static void saveOfflineFile(ChatBundle bundle, ApiCallback<GroupProfile> callback,
                                       UploadListener uploadListener) {
        // The offline save is queued as an upload_file pending event with no callback. The service
        // is started afterwards so it finds the event.
        ChatMessages.addPendingEvent(bundle.getDestination(), GroupEventType.offline_file_save, bundle,
                null, uploadListener, PendingEventType.upload_file);
        PendingEventsIntentService.start();
    }

    public static boolean uploadWithResponse(PrivoViaManager privoViaManager, ChatBundle bundle,
                                             StreamCreateResponse streamCreateResponse,
                                             ApiCallback<GroupProfile> callback,
                                             UploadListener uploadListener) {

        // Returns false only when there is no group service; the service is not otherwise used
        // here.
        GroupService groupService = BaseApplication.getLoginService().getGroupService();
        if (groupService == null)
            return false;

        // Same id rule as uploadFiles: the bundle's local message id, -1 if the metadata lacks it,
        // or a random hash when there is no metadata.
        int taskId = hashBundleId(bundle);

        boolean checkConflicts = bundle.shouldCheckConflicts();
        // The bundle's dedup strategy is used when set; otherwise the upload overrides an existing
        // file.
        Files.DeduplicateStrategy strategy = bundle.getDedupStrategy() != null ? bundle.getDedupStrategy() :
                Files.DeduplicateStrategy.override;

        SendMessageTask pendingTask = new SendMessageTask(taskId,
                bundle, uploadListener, null,
                false);
        // A bundle that checks conflicts gets alreadyRetried false; one that does not gets true.
        pendingTask.setAlreadyRetried(!checkConflicts);
        pendingTask.setDedupStrategy(strategy);
        // The task is marked not chat-related and as a pending upload. It gets no callback, so the
        // result reaches the caller only through uploadListener.
        pendingTask.setChatRelated(false);
        pendingTask.setPendingUploads(true);
        pendingTask.setSilent(true);
        privoViaManager.setPendingTask(pendingTask);
        // The already created stream response is attached to the task so the task has it when it
        // runs.
        pendingTask.setStreamResponse(streamCreateResponse);
        privoViaManager.setProgressVisible(false);

        return true;
    }

    public static void blockUser(final String userName, final String userId, final boolean block,
                                 final ApiCallback<Void> callback) {
        // When there is no group service, the request is not made and the callback is never
        // called.
        GroupService groupService = BaseApplication.getLoginService().getGroupService();
        if (groupService == null)
            return;

        groupService.setBlockedState(userId, block).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                GroupsConfigurationManager configurationManager = GroupsConfigurationManager.getInstance();

                // Only this user's new blocked state is written to the configuration, as a
                // one-entry list.
                ArrayList<Pair<String, Boolean>> list = new ArrayList<>(1);
                list.add(new Pair(userId, block));
                configurationManager.updateBlockedUsers(list);

                // Posted to the main handler so the toast appears on the main thread.
                BaseApplication.mainHandler.post(new BlockedUserToast(block, userName));

                if (callback != null)
                    callback.onSuccess(result);

                // Only blocking is counted in analytics; unblocking is not.
                if (block)
                    Analytics.newEvent("block_user").send();
            }

            @Override
            public void onError(ApiException e) {
                if (callback != null)
                    callback.onError(e);
            }
        });
    }

    /**
     * Example: 42 gives {"messageId": "42"}. parseMessageId and toMessageItem read this key back.
     */
    public static HashMap<String, String> messageMetadata(int localMessageId) {
        HashMap<String, String> map = new HashMap<>(1);
        map.put("messageId", Integer.toString(localMessageId));
        return map;
    }

    /**
     * Create or update a group.
     */
    public static boolean sendBundle(final ChatBundle bundle,
                                     final ApiCallback<GroupProfile> callback) {
        // Only the fields below that feed the request or GroupCreatedCallback matter for what is
        // sent.
        final int createOrUpdate = bundle.getCreateOrUpdate();
        final Uri cloudUri = bundle.getCloudUri();
        final String description = bundle.getDescription();
        final boolean shareAsLink = bundle.isShareAsLink();
        final int destinationType = bundle.getDestinationType();
        final Serializable destination = bundle.getDestination();
        Set<FileId> fileIds = bundle.getFileIds();
        final String localFileUrl = bundle.getLocalFileUrl();
        Map<String, String> metadata = bundle.getMetadata();
        final boolean isDir = bundle.isDir;

        GroupService groupService = BaseApplication.getLoginService().getGroupService();
        if (groupService == null)
            return false;

        // Null metadata and file ids are replaced with empty collections, so the group service
        // always gets non-null values.
        if (metadata == null)
            metadata = new HashMap<>();

        if (fileIds == null)
            fileIds = new HashSet<>();

        // The callback sends the bundle's text once the files are in the chat, counts the people
        // of a new group, and tells whether the file came from the device.
        final int peopleCount = destinationType == 1 && destination instanceof Set ? ((Set<?>) destination).size() : 0;
        final GroupCreatedCallback groupCreatedCallback = new GroupCreatedCallback(cloudUri,
                bundle.getMessage(), peopleCount, isDir, description, localFileUrl != null, callback);

        ResultHolder<GroupProfile> rh = null;
        // The destination type decides how destination is cast. 1 is a Set of account ids for a
        // new group, 2 is a String for a personal group, and 3 is a Long id of an existing group.
        // A mismatched destination throws ClassCastException.
        switch (destinationType) {
            case 1:
                rh = groupService.createGroupWithMetadata(
                        (Set<String>) destination, fileIds, metadata);
                break;

            case 2:
                rh = groupService.findOrCreatePersonalGroupWithMetadata(
                        (String) destination, fileIds, metadata);
                break;

            case 3:
                rh = groupService.groupAddFilesWithMetadata((Long) destination,
                        fileIds, metadata, true);
                break;

            // Type 4 returns false without making a request or calling the callback.
            case 4:
                return false;
        }

        // A destination type outside 1 to 4 leaves rh null, so nothing is sent, yet the method
        // still returns true.
        if (rh != null)
            rh.enqueue(groupCreatedCallback);

        return true;
    }

    /**
     * Every item gets the event's date, account, event id and type. Text starts empty and is
     * filled by type: the message text; the first file's name; the new group name; or, for picture
     * edits, only the removed flag. Added or removed accounts are copied for membership events.
     */
    @NonNull
    public static MessageItem toMessageItem(@NonNull GroupEventInfo info) {
        String m = "";

        GroupEventType type = info.getType();

        MessageItem.Builder builder =
                new MessageItem.Builder()
                        .text(m)
                        .date(info.getDate().getTime())
                        .account(info.getAccount())
                        .eventId(info.getEventId())
                        .eventType(type);

        if (GroupEventType.message.equals(type)) {
            m = info.getMessage();
            builder.text(m);
            builder.removed(info.getRemoved() != null);
        } else if (GroupEventType.containsAddedFiles(type)) {
            List<GroupEventInfo.GroupFileInfo> fileInfos = info.getFiles();
            // Only the first file of an event becomes part of the item; later files are ignored.
            GroupEventInfo.GroupFileInfo fileInfo = (fileInfos == null || fileInfos.isEmpty()) ? null :
                    fileInfos.get(0);
            if (fileInfo != null) {
                FileResult fileResult = fileInfo.getFile();
                if (fileResult != null) {
                    // A folder name that ends with a slash loses it: "Docs/" becomes "Docs". A
                    // plain file name is kept as it is.
                    if (fileResult.isDir() && !TextUtils.isEmpty(fileResult.getName()) &&
                            fileResult.getName().endsWith("/"))
                        builder.text(fileResult.getName().substring(0, fileResult.getName().length() - 1));
                    else
                        builder.text(fileResult.getName());
                }
                builder.file(fileResult);
                // A file counts as removed when its access is "none" or the server sent no file
                // result.
                builder.removed("none".equals(fileInfo.getAccess()) ||
                        fileResult == null);
                builder.status(fileInfo.getStatus());
            }
        } else if (GroupEventType.accountsAdded.equals(type) ||
                GroupEventType.accountsRemoved.equals(type)) {
            builder.accounts(info.getAccounts());
        } else if (GroupEventType.nameEdit.equals(type)) {
            String newName = (String) info.getPayload().get("newName");
            if (newName != null)
                builder.text(newName);
        } else if (GroupEventType.pictureEdit.equals(type)) {
            String removed = (String) info.getPayload().get("removed");
            // Boolean.valueOf turns a missing or non-"true" payload value into false.
            builder.removed(Boolean.valueOf(removed));
        }

        // Restores the local id stored by messageMetadata, so a sent message can be matched to its
        // pending row. A non-numeric value would throw NumberFormatException.
        String messageId = info.getMetadata().get("messageId");
        if (!TextUtils.isEmpty(messageId))
            builder.messageId(Integer.parseInt(messageId));

        return builder.build();
    }

    /**
     * Creates the intent that starts the ContactPickerActivity and allows the user to choose an account
     *
     * @param activity        - the context from which we call for the picker
     * @param cloudUri        - the file we want to share
     * @param filename        - the name of the file we want to share (including extension)
     * @param mimeType        - the mime-type for the file to be shared
     * @param comment         - the comment; the description is used when it is null
     * @return Intent to start the picker
     */
    public static Intent createChatIntent(final Context activity, Uri cloudUri, String filename,
                                          String mimeType, Uri parentFile,
                                          boolean isFromSearchList, String description, String comment,
                                          Uri sourceLocalUri, String link, boolean shareAsPdfType,
                                          Uri localUri, boolean isDirectory, long chatId) {
        // The whole share request travels to ContactPickerActivity as one ChatBundle extra.
        Intent result = new Intent(activity, ContactPickerActivity.class);

        ChatBundle chatBundle = new ChatBundle();
        chatBundle.setCloudUri(cloudUri);
        chatBundle.setFileName(filename);
        chatBundle.setMimeType(mimeType);
        chatBundle.setParentUri(parentFile);
        chatBundle.setFromSearchList(isFromSearchList);
        chatBundle.setDescription(description);
        chatBundle.isDir = isDirectory;
        // Only the boolean PDF flag goes into the bundle; startShareAsPdf adds the full type as
        // its own extra.
        chatBundle.setShareAsPdf(shareAsPdfType);

        if (localUri != null) {
            chatBundle.setLocalUri(localUri);
        }

        if (comment == null)
            comment = description;
        chatBundle.setComment(comment);

        // Bundles built here are always marked not editable.
        chatBundle.setEditable(false);

        // The source uri is stored as a string, and only when present; a null local uri likewise
        // leaves the bundle's value unset.
        if (sourceLocalUri != null)
            chatBundle.setSourceLocalUri(sourceLocalUri.toString());

        chatBundle.setLink(link);

        chatBundle.setChatId(chatId);

        result.putExtra("chatBundle", chatBundle);

        return result;
    }

    public static void deleteGroup(long groupId, ApiCallback<Void> callback) {
        GroupService groupService = BaseApplication.getLoginService().getGroupService();
        // When there is no group service, the request is not made and the callback is never
        // called.
        if (groupService == null)
            return;

        groupService.deleteGroup(groupId)
                .enqueue(callback);
    }

    public static int hashBundleId(ChatBundle bundle) {
        // With metadata present, the id is the stored local message id, or -1 when the key is
        // missing. Without metadata, the id is the hash of a fresh random UUID, so it differs on
        // every call.
        return bundle.getMetadata() != null ? parseMessageId(bundle.getMetadata()) :
                UUID.randomUUID().toString().hashCode();
    }

    public static int parseMessageId(Map<String, String> metadata) {
        String messageId = metadata.get("messageId");
        // A missing or empty id gives -1. Any other text must be a decimal int, or
        // Integer.parseInt throws NumberFormatException.
        if (TextUtils.isEmpty(messageId))
            return -1;
        return Integer.parseInt(messageId);
    }

    /**
     * The message for a failed send reported by the contact picker: the same text as
     * getFileErrorText.
     */
    public static String getErrorMessage(ApiException e) {
        return getFileErrorText(e);
    }

    public static String getFileErrorText(ApiException e) {
        // A missing file has its own message; every other error code gets the generic send-failure
        // text.
        return e.getApiErrorCode() == ApiErrorCode.faeEntryNotFound ?
                BaseApplication.get().getString(R.string.anon_file_not_found) :
                BaseApplication.get().getString(R.string.chat_message_error_files_send_to);
    }


    public static String getChatTitle(GroupProfile groupProfile) {
        String result = "";

        // The title depends on the member count. Zero gives an empty title. One gives "just you"
        // for a personal chat, or else the group name, with a "group just you" fallback. More
        // members give the other person's display name for a personal chat, or the group name with
        // a generic title fallback.
        int members = groupProfile.getTotalMembers();
        if (members == 0)
            result = "";
        else if (members == 1) {
            if (groupProfile.isPersonal()) {
                result = BaseApplication.get().getString(R.string.chat_just_you);
            } else
                result = !TextUtils.isEmpty(groupProfile.getName()) ? groupProfile.getName() :
                        BaseApplication.get().getString(R.string.chat_group_just_you);
        } else {
            if (groupProfile.isPersonal()) {
                // The member list can hold fewer entries than getTotalMembers. Example: members
                // [me] gives the unknown name; [me, B] gives B's display name; [B, me] gives B's
                // display name. If the list is empty, the unknown name is used.
                List<AccountProfile> accountProfiles = groupProfile.getMembers();

                final String myId = ChatHelper.getMyAccountId();
                String name = AccountProfile.unknown.getName();
                if (!accountProfiles.isEmpty()) {
                    AccountProfile contactProfile = accountProfiles.get(0);
                    boolean isCurrentLogin = myId != null && myId.equals(contactProfile.getId());

                    if(accountProfiles.size() == 1) {
                        if(!isCurrentLogin) {
                            name = ChatHelper.getDisplayName(contactProfile);
                        }
                    } else {
                        name = isCurrentLogin ? ChatHelper.getDisplayName(accountProfiles.get(1)) : ChatHelper.getDisplayName(contactProfile);
                    }
                }
                result = name;
            } else
                result = TextUtils.isEmpty(groupProfile.getName()) ?
                        BaseApplication.get().getString(R.string.chat_properties_title) :
                        groupProfile.getName();
        }

        return result;
    }

    public static String getMyAccountId() {
        // getChatTitle checks this value for null before comparing it.
        return BaseApplication.getLoginService().getAccountId();
    }

    public static void buildOfficeChatUri(String accountId, final String itemId, final UriCallback callback) {
        // The id "accountId:itemId" is encoded as URL-safe Base64 without line breaks or padding,
        // so it fits as one path segment. UTF-8 is always supported in Java, so the catch does not
        // run in practice.
        String uriPath = accountId + ":" + itemId;
        try {
            uriPath = Base64.encodeToString(uriPath.getBytes("UTF-8"), Base64.URL_SAFE
                    | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (UnsupportedEncodingException e) {
        }

        String serverName = RemoteConfig.getWebServerUrl();
        String chatUrl = serverName + "/officechats/";
        Uri generatedUri = Uri.parse(chatUrl + uriPath);
        // The callback runs synchronously, before this method returns.
        callback.onUriResult(generatedUri);
    }

    /**
     * Returns a new list and leaves the input untouched. Example: [A, me, B] becomes [me, A, B].
     * Every matching profile is inserted at index 0, so several matches end up in reverse order. A
     * null myId matches nothing.
     */
    public static List<AccountProfile> moveAccountFirst(List<AccountProfile> groupProfiles, String myId) {
        ArrayList<AccountProfile> result = new ArrayList<>();
        for (AccountProfile profile : groupProfiles) {
            if (profile.getId().equals(myId))
                result.add(0, profile);
            else
                result.add(profile);
        }
        return result;
    }

    public static class Registry {

        /**
         * A public, mutable list shared through the static registry field below; its element type
         * is left open.
         */
        public ArrayList<?> items = new ArrayList<>();
    }


    /**
     * Volatile, so a pair written by one thread is seen by later reads on any other thread.
     */
    public static volatile Pair<String, String> lastPair;

    public static final Registry registry = new Registry();

    /**
     * Returns default text content to be displayed for an event item. Handles file/folder items.
     */
    @NonNull
    public static String getEventText(@NonNull MessageItem eventItem) {
        // Message and file events show their text, or a removed notice. Membership, rename and
        // picture events are written as sentences from the stored account data. Any other case,
        // including missing account lists, gives an empty string.
        GroupEventType type = eventItem.getType();

        String result = null;

        // True when the event's actor is the logged-in account; this picks the "you" wording
        // below.
        boolean isCurrentLogin = ObjectsCompat.equals(eventItem.getAccount().getId(), getMyAccountId());
        if (GroupEventType.message.equals(type)) {
            result = eventItem.isRemoved() ? BaseApplication.get().getString(R.string.chat_message_removed) :
                    eventItem.getText();
        } else if (GroupEventType.containsAddedFiles(type)) {
            result = eventItem.isRemoved() ? BaseApplication.get().getString(R.string.chat_file_removed) :
                    eventItem.getText();
        } else if (GroupEventType.accountsAdded.equals(type)) {
            final List<AccountProfile> accountProfiles = eventItem.getAccounts();
            if (accountProfiles != null) {
                StringBuilder builder = new StringBuilder();
                // Names are joined with a bare comma and no space, so A and B appear as "A,B".
                for (AccountProfile profile : accountProfiles) {
                    if (builder.length() > 0)
                        builder.append(",");
                    builder.append(profile.getName());
                }

                if (isCurrentLogin)
                    result = BaseApplication.get().getString(R.string.added_to_chat_by_me2, builder);
                else {
                    if (accountProfiles.size() == 1) {
                        String accountId = accountProfiles.get(0).getId();
                        // When someone else added only the logged-in user, the added-by-unknown
                        // text is used, naming just the person who added them.
                        boolean addedByNoLogin = !TextUtils.isEmpty(accountId) && accountId.equals
                                (ChatHelper.getMyAccountId());//current login
                        if (addedByNoLogin)
                            result = BaseApplication.get().getString(R.string.added_by_unknown_dialog_content,
                                    eventItem.getAccount().getName());
                        else
                            result = BaseApplication.get().getString(R.string.added_to_chat_by_user2,
                                    eventItem.getAccount().getName(), builder);
                    } else
                        result = BaseApplication.get().getString(R.string.added_to_chat_by_user2, eventItem.getAccount().getName(),
                                builder);
                }


            }
        } else if (GroupEventType.accountsRemoved.equals(type)) {
            AccountProfile profile = eventItem.getAccount();
            if (eventItem.getAccounts() != null) {
                // A single removed account equal to the actor means the actor left. An empty list
                // means someone unknown left. Otherwise the actor removed the listed accounts.
                if (eventItem.getAccounts().size() == 1 &&
                        eventItem.getAccounts().get(0) != null &&
                        eventItem.getAccounts().get(0).getId().equals(profile.getId())) {
                    result = BaseApplication.get().getString(R.string.left_chat, eventItem.getAccount().getName());
                } else if (eventItem.getAccounts().isEmpty()) {
                    result = BaseApplication.get().getString(R.string.left_chat, AccountProfile.unknown.getName());
                } else {
                    StringBuilder builder = new StringBuilder();
                    for (AccountProfile profile1 : eventItem.getAccounts()) {
                        if (builder.length() > 0)
                            builder.append(",");
                        builder.append(profile1.getName());
                    }

                    result = BaseApplication.get().getString(R.string.removed_from_chat, eventItem.getAccount().getName(), builder);
                }
            }
        } else if (GroupEventType.nameEdit.equals(type)) {
            if (isCurrentLogin)
                result = BaseApplication.get().getString(R.string.chats_you_changed_group_name, eventItem.getText());
            else
                result = BaseApplication.get().getString(R.string.chats_user_changed_group_name, eventItem.getAccount().getName(), eventItem.getText());
        } else if (GroupEventType.pictureEdit.equals(type)) {
            if (isCurrentLogin)
                result = BaseApplication.get().getString(eventItem.isRemoved() ?
                        R.string.chats_you_removed_group_picture : R.string
                        .chats_you_changed_group_picture);
            else
                result = BaseApplication.get().getString(
                        eventItem.isRemoved() ? R.string.chats_user_removed_group_picture :
                                R.string.chats_user_changed_group_picture, eventItem.getAccount().getName());
        } else if (GroupEventType.filesRemoved.equals(type)) {
            // Removed files and removed events both use the same file-removed text.
            result = BaseApplication.get().getString(R.string.chat_file_removed);
        } else if (GroupEventType.eventRemoved.equals(type)) {
            result = BaseApplication.get().getString(R.string.chat_file_removed);
        }

        if (result == null)
            result = "";

        return result;
    }

}
