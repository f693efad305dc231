package com.fenlerel.libfilemng.fragment.chats;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.login.ILogin;
import com.fenlerel.office.chat.MessageItem;
import com.fenlerel.office.chat.MessagesListFragment;

import app.ribbon.viewoptions.EntryViewHolder;
import app.chats.ChatsAvatarCallback;
import app.core2.BaseApplication;
import app.share.picker.ViewUtils;
import app.accounts.files.FileEntry;
import app.chat.cache.DiskBitmapCache;
import app.chat.contactsearch.ContactPhotoLoader;
import app.chat.groups.GroupsConfigurationManager;
import app.chat.MessagesAdapter;
import app.chat.DataAdapterBase;
import app.helpers.AppHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

public class ChatsEntry extends BaseEntry implements DataAdapterBase.ItemListener, View.OnClickListener {
    /**
     * Shared by every entry. Keys are the contact id followed by the photo URL. bindViews only
     * checks it, to skip the loader.
     */
    public static HashSet<String> loadedAvatarKeys = new HashSet<>();
    /**
     * Requests a square thumbnail of chatAvatarSize on each side. For a size of 96, the label is
     * "96x96".
     */
    private final DiskBitmapCache.ThumbnailRequest _avatarLoadSize = new DiskBitmapCache.ThumbnailRequest(
            ChatsFragment.chatAvatarSize, ChatsFragment.chatAvatarSize,
            ChatsFragment.chatAvatarSize + "x" + ChatsFragment.chatAvatarSize);
    private final ChatItem _chatItem;
    /**
     * Holds the callback of the latest bind. bindViews sets it and onBindViewHolder cancels it.
     */
    private ContactPhotoLoader.BitmapCallback _imageLoadedListener;

    public ChatsEntry(GroupProfile chat) {
        super(R.layout.chats_list_item);
        _chatItem = new ChatItem(chat);
    }

    public ChatsEntry(ChatItem chatItem) {
        super(R.layout.chats_list_item);
        _chatItem = chatItem;
    }

    public static ChatItem chatItemOf(ChatsEntry entry) {
        return entry._chatItem;
    }

    public void addSearchResult(MessageItem searchResultEntry) {
        _chatItem.getSearchResults().add(searchResultEntry);
    }

    public ChatItem getChatItem() {
        return _chatItem;
    }

    public long getGroupId() {
        return _chatItem.getGroupId();
    }

    @Override
    public boolean isRoot() {
        return false;
    }

    public boolean isSpecial() {
        return false;
    }

    @Override
	public boolean isTrashed() {
		return false;
	}

    @Override
    public InputStream openContent() throws IOException {
        return null;
    }

    @Override
    public String getParentId() {
        // Returns the chat name, not an id.
        return _chatItem.getName();
    }

    @NonNull
    @Override
    public Uri getUri()
    {
        Uri.Builder builder = Uri.EMPTY.buildUpon();
        builder.scheme("chats");
        String host = AppHelpers.newBuilder("").append(getGroupId()).toString();
        builder.authority(host);

        return builder.build();
    }

    @Override
    public CharSequence getDescription() {
        return _chatItem.getDescription();
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public boolean isChildOf(FileEntry other) {
        if (!super.isChildOf(other))
            return false;

        // Reached only when the base check passes. If other is not a ChatsEntry, the cast throws
        // ClassCastException.
        ChatsEntry otherEntry = (ChatsEntry) other;
        return _chatItem.isContentEqual(otherEntry._chatItem);
    }

    /** A chat's time and size are 0: a fresh listing is unchanged only when every shown field is (isChildOf). */
    @Override
    public boolean isSameAs(FileEntry other) {
        return super.isSameAs(other) && isChildOf(other);
    }

    @Override
    public void loadEntry() {
    }

    @Override
    public void onPreview(Object item, View view) {
        MessageItem m = (MessageItem) item;
    }

    @Override
    public void onClick(View view) {
        // A group id of 0 opens nothing.
        if (_chatItem.getGroupId() != 0) {
            ChatsFragment.openChat(view.getContext(), _chatItem.getGroupId(), -1, false);
        }
    }

    @Override
    public void onOpenMessage(Object item, View view) {
        MessageItem m = (MessageItem) item;
        Context context = view.getContext();
        // Debug.check returns its condition, so the message opens only when the context is an
        // AppCompatActivity.
        if (Debug.check(context instanceof AppCompatActivity))
            MessagesListFragment.openMessage((AppCompatActivity) context, m);
    }

    @Override
    public void onBindViewHolder(EntryViewHolder holder) {
        // Marks the previous bind's avatar callback as cancelled and forgets it, so that callback
        // is not the one kept for this entry.
        if (_imageLoadedListener != null) {
            _imageLoadedListener.cancelled = true;
            _imageLoadedListener = null;
        }
    }

    @Override
    public void bindViews(EntryViewHolder h) {
        super.bindViews(h);

        // Any count above 0 switches both the name and the date to the unread styles.
        boolean unread = _chatItem.getUnseenMsgNum() > 0;
        int textAppearance = unread ? R.style.UnreadChatItemNameAppearance : R.style.FBFileTextAppearance;
        int dateAppearance = unread ? R.style.UnreadChatItemDateAppearance : R.style.ChatItemDateAppearance;
        String date = MessageItem.formatDate(h.getChatDate().getContext(), _chatItem.getLastMessageDate());

        h.getChatDate().setText(date);
        // Before API 23 only the setTextAppearance overload that takes a Context exists, so it is
        // used there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            h.getLabel().setTextAppearance(h.getLabel().getContext(), textAppearance);
            h.getChatDate().setTextAppearance(h.getLabel().getContext(), dateAppearance);
        } else {
            h.getLabel().setTextAppearance(textAppearance);
            h.getChatDate().setTextAppearance(dateAppearance);
        }

        // INVISIBLE keeps the badge's space in the layout, and its text is set even when the count
        // is 0.
        h.getView(R.id.chat_item_unread_msg_num).setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
        ((TextView) h.getView(R.id.chat_item_unread_msg_num)).setText(String.valueOf(_chatItem.getUnseenMsgNum()));

        // Cleared first so that a recycled holder does not keep showing the previous chat's avatar
        // while the new one loads.
        h.getAvatar().setImageDrawable(null);
        if (_chatItem.isPersonal()) {
            h.getAvatar().setContactName(getName());
        }

        if (_chatItem.isJustYou()) {
            ILogin ls = BaseApplication.getLoginService();
            h.getAvatar().setImageDrawable(ls.getIconDrawable(R.attr.mscDefaultUserPicSettings));
        } else {
            _imageLoadedListener = new ChatsAvatarCallback(this, h);
            // Null fields become "null" when joined. For example, an empty contact id and URL "u"
            // give the key "u".
            String avatarKey = _chatItem.getContactNativeId() + _chatItem.getPhotoUrl();
            if (!loadedAvatarKeys.contains(avatarKey))
                ContactPhotoLoader.getInstance().loadPhoto(_chatItem.getContactNativeId(),
                        _chatItem.getPhotoUrl(), _imageLoadedListener, _avatarLoadSize);
            else
                _imageLoadedListener.dispatch(null);
        }

        if (_chatItem.getSearchResults().isEmpty()) {
            h.getSearchResults().setVisibility(View.GONE);
        } else {
            h.getSearchResults().setVisibility(View.VISIBLE);
            // Each bind creates a new MessagesAdapter and LinearLayoutManager, and this entry
            // receives the item taps through listener.
            h.getSearchResults().setNestedScrollingEnabled(false);
            DataAdapterBase adapter = new MessagesAdapter(h.getSearchResults().getContext());
            adapter.addAll(_chatItem.getSearchResults());
            adapter.listener = this;
            h.getSearchResults().setAdapter(adapter);
            LinearLayoutManager mgr = new LinearLayoutManager(h.getSearchResults().getContext());
            h.getSearchResults().setLayoutManager(mgr);
        }

        Typeface tf = h.getDescription().getTypeface();
        // Each bind derives the style from the view's current typeface, so italic is turned off
        // again when a reused row shows a normal chat.
        if (_chatItem.isLastEventRemove()) {
            h.getDescription().setTypeface(Typeface.create(tf, Typeface.ITALIC));
        } else {
            h.getDescription().setTypeface(Typeface.create(tf, Typeface.NORMAL));
        }

        // The mute icon follows GroupsConfigurationManager, not ChatItem.isMuted.
        if (GroupsConfigurationManager.getInstance().isChatMuted(_chatItem.getGroupId())) {
            ViewUtils.show2((ImageView) h.getView(R.id.title_label_icon));
        } else {
            ViewUtils.hideGone((ImageView) h.getView(R.id.title_label_icon));
        }
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isOffline() {
        return true;
    }

}
