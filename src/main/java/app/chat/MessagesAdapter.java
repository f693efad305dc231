/*
 * Binds chat messages to RecyclerView rows. Items are stored newest first while adapter positions
 * run oldest first, so getItem reverses the index; the view type picks an incoming, outgoing or
 * information layout. Each bind resets the reused holder, then decides the avatar, sender name and
 * bubble tail from the neighbouring older row, attaches a link or file preview, and sets the
 * upload status. Bound holders are tracked by item id. That lets updateItem either refresh one
 * row's status in place, or remove the item and reinsert it in timestamp order.
 */
package app.chat;

import android.content.Context;
import android.net.MailTo;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.ui.CircleProgress;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.StreamStatus;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.Conversation;
import com.fenlerel.office.chat.FilePreview;
import com.fenlerel.office.chat.MessageItem;

import java.util.ArrayList;
import java.util.Date;

import app.core2.BaseApplication;
import app.core.base.ui.ItemActionListener;
import base.ui.MessageActionsListener;
import app.share.picker.ViewUtils;
import app.files.FileUtils2;
import app.chat.contactsearch.ContactPhotoLoader;
import app.chat.cache.DiskBitmapCache.ThumbnailRequest;
import net.ixrino.NetworkUtils;
import app.about.util.MimeUtils;

public class MessagesAdapter extends DataAdapterBase<MessageItem> {
    public ItemActionListener itemListener;

    /** Where link previews report their clicks: the conversation screen's actions. */
    public MessageActionsListener actionsListener;

    public Conversation conversation = null;

    /**
     * Bound holders keyed by item id, filled on each bind and cleared on recycle. updateItem uses
     * it to refresh a visible row's status without rebinding the row.
     */
    public LongSparseArray<MessageViewHolder> holders = new LongSparseArray<>();

    /**
     * Read once from the login service; isCurrentUser compares sender ids against it.
     */
    public String currentUserId;

    /**
     * Square avatar size taken from the dimension resource, with a key built from it. For example,
     * a 40 pixel size gives 40, 40 and "40x40".
     */
    public final ThumbnailRequest avatarOptions;

    /**
     * Network state read once at construction and passed to getStatusRes when picking status
     * texts.
     */
    public boolean strictNetwork;

    public MessagesAdapter(Context context) {
        super(context);
        currentUserId = BaseApplication.getLoginService().getUserId();
        int cs = (int) context.getResources().getDimension(R.dimen.chat_item_message_avatar_size);
        avatarOptions = new ThumbnailRequest(cs, cs, cs + "x" + cs);
        // Stable ids come from getItemId, which lets RecyclerView keep rows matched to items as
        // messages are inserted and moved.
        setHasStableIds(true);
        strictNetwork = NetworkUtils.isStrictNetworkAvailable();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getItemId();
    }

    @Override
    public int getItemViewType(int position) {
        MessageItem item = getItem(position);

        // Type 2 is the information layout for membership, name and picture events, and 1 is a
        // message sent by the current user. Every other item gets 0, including items with no
        // sender. onCreateViewHolder maps the same numbers to layouts.
        return (item.getType() == GroupEventType.accountsRemoved ||
                item.getType() == GroupEventType.accountsAdded ||
                item.getType() == GroupEventType.nameEdit ||
                item.getType() == GroupEventType.pictureEdit) ?
                2 :
                (item.getSender() != null && isCurrentUser(item.getSender().getId()) ? 1 : 0);
    }

    /**
     * Sets the avatar name and starts a photo load for the sender; items with no sender leave the
     * avatar untouched. Each call stores a fresh callback on the holder, so onViewRecycled can
     * cancel the load still in flight.
     */
    public final void bindContact(MessageViewHolder holder, MessageItem item) {
        if (item.getSender() != null) {
            AccountProfile profile = item.getSender();
            holder.contactCallback = new AvatarLoadCallback(holder);
            if (profile != null) {
                holder.avatarView.setContactName(profile.getName());
                ContactPhotoLoader.getInstance().loadPhoto(profile.getNativeId(), profile.getPhotoUrl(), holder.contactCallback, avatarOptions);
            } else {
                holder.avatarView.setContactName(item.getSender().getName());
                ContactPhotoLoader.getInstance().loadPhoto(null, null, holder.contactCallback, avatarOptions);
            }
        }
    }

    // items are stored newest first, positions count from the oldest
    public synchronized MessageItem getItem(int position) {
        // With three items stored as [newest, middle, oldest], position 0 maps to index 2, the
        // oldest, and position 2 maps to index 0.
        return items.get(items.size() - position - 1);
    }

    /**
     * Returns null for items that carry no added files. Otherwise it starts from the extension of
     * the item's text. If the attachment is a non-folder FileInfo and the upload has finished, a
     * non-empty extension derived from the content type replaces it. While the item is uploading,
     * the text's extension is kept.
     */
    public final String getFileLabel(MessageItem item) {
        if (!GroupEventType.containsAddedFiles(item.getType()))
            return null;

        String ext = item.getText() != null ? FileUtils2.getFileExtension(item.getText()) : null;
        if (item.getAttachment() instanceof FileInfo) {
            if (item.getStreamStatus() == StreamStatus.uploading)
                return ext;

            FileInfo fileInfo = (FileInfo) item.getAttachment();
            if (!fileInfo.isDir()) {
                String format = MimeUtils.getExtension(fileInfo.getContentType());
                if (!TextUtils.isEmpty(format))
                    ext = format;
            }
        }

        return ext;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        // RecyclerView reuses holders across items, so every holder field set here must be reset
        // on each bind. Click listeners go on the message block when the layout has one, otherwise
        // on the whole row.
        MessageViewHolder holder = (MessageViewHolder) baseHolder;
        MessageItem item = getItem(position);
        holder.data = item;
        holder.context = context;
        holder.listener = listener;

        if (holder.messageBlock != null) {
            holder.messageBlock.setOnClickListener(holder);
            holder.messageBlock.setOnLongClickListener(holder);
            holder.messageBlock.setOnTouchListener(holder);
        } else {
            holder.itemView.setOnClickListener(holder);
            holder.itemView.setOnLongClickListener(holder);
            holder.itemView.setOnTouchListener(holder);
        }

        // In a run of consecutive messages from one sender, only the first, oldest row shows the
        // avatar, and position - 1 is the row above. Either item may lack a sender.
        boolean showAvatar = true;

        // Position 0, the oldest item, always shows the avatar. For example, if rows 4 and 5 are
        // both from sender A, row 5 shows no avatar, unless row 4 is an event.
        if (position > 0) {
            MessageItem lowerItem = getItem(position - 1);

            showAvatar = !(lowerItem.getSender() == null ? item.getSender() == null : lowerItem.getSender().equals(item.getSender())) || isEventItem(lowerItem);
        }

        // Event rows always show the avatar, even inside a run. A hidden avatar is made INVISIBLE,
        // so its space is kept and the bubbles in a run stay aligned.
        if (showAvatar || isEventItem(item)) {
            ViewUtils.show2(holder.avatarView);
            bindContact(holder, item);
        } else {
            ViewUtils.hideInvisible(holder.avatarView);
        }

        // The bubble gets a tail only on the first row of a run, decided by the same test as the
        // avatar.
        holder.setBackground(isCurrentUser(item.getSender() != null ? item.getSender().getId() : null), showAvatar);

        // hide attachments
        holder.setPreviewVisibility(View.GONE);
        holder.releasePreview();

        /* hide content (only thumbnail shown) */
        holder.hideContent = false;

        /* hide attachment (file icon) */
        holder.hideAttachment = false;

        /* show message text */
        holder.setTextVisible(true);

        // The autolink mask must be set before setText, since links are added while the text is
        // set. bindLinkPreview then reads the resulting URL spans, so it must come after setText.
        // Only plain messages get links.
        holder.textView.setAutoLinkMask((item.getType() == GroupEventType.message) ? (Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES) : 0);
        holder.textView.setText(item.getText());
        holder.textView.setOnLongClickListener(holder);
        holder.textView.setOnClickListener(holder);
        // File rows show their name on a single line.
        holder.textView.setSingleLine(GroupEventType.containsAddedFiles(item.getType()));

        bindLinkPreview(holder, item);

        holder.textView.setVisibility(View.VISIBLE);
        String time = MessageItem.formatTime(context, new Date(item.getTimestamp()));
        GroupEventType type = item.getType();

        if ((item.getSender() != null)) {
            // Handles removed items and event items. Events get their generated text, and the
            // avatar is hidden for the current user's own events. Removed files and removed
            // messages hide the text and show the removed label in place of the icon and time.
            if (item.isRemoved() || type.equals(GroupEventType.accountsAdded) || type.equals(GroupEventType.accountsRemoved) ||
                    type.equals(GroupEventType.nameEdit) || type.equals(GroupEventType.pictureEdit)) {
                if (!GroupEventType.containsAddedFiles(type) && !(type == GroupEventType.message)) {
                    CharSequence text = ChatHelper.getEventText(item);
                    holder.textView.setText(text);
                    if (isCurrentUser(item.getSender().getId())) {
                        ViewUtils.hideGone(holder.avatarView);
                    } else {
                        bindContact(holder, item);
                        ViewUtils.show2(holder.avatarView);
                    }
                } else {
                    holder.textView.setVisibility(View.GONE);
                }

                boolean isPresentFile = GroupEventType.containsAddedFiles(type);
                if (holder.removedFileView != null) {
                    holder.removedFileView.setText(isPresentFile ? R.string.chat_file_removed : R.string.chat_message_removed);
                }
                if (isPresentFile || item.isRemoved()) {
                    ViewUtils.show2(holder.removedFileView);
                    holder.setAttachmentVisibility(View.GONE);
                    ViewUtils.hideGone(holder.detailsView);
                }
            } else {
                // Ordinary rows show the time, plus a folder or MIME icon only when the item
                // carries added files.
                holder.detailsView.setText(time);
                if (GroupEventType.containsAddedFiles(type)) {
                    int icon = isFolderItem(item) ? R.drawable.ic_folder : FileUtils2.getMimeIcon(getFileLabel(item));
                    holder.fileIcon.setImageResource(icon);
                    holder.setAttachmentVisibility(View.VISIBLE);
                } else {
                    holder.setAttachmentVisibility(View.GONE);
                }
                holder.removedFileView.setVisibility(View.GONE);
                holder.setTextVisible(true);
                holder.detailsView.setVisibility(View.VISIBLE);
            }
        }

        Conversation currentConversation = conversation;
        // A chat with no conversation set counts as personal. Sender names appear only in group
        // chats, on the first row of another user's run.
        boolean isPersonal = currentConversation == null || (currentConversation.getProfile() != null && currentConversation.getProfile().isPersonal());
        if (isPersonal || item.getSender() == null || isCurrentUser(item.getSender().getId()) || !showAvatar) {
            ViewUtils.hideGone(holder.nameView);
        } else {
            String accountName = ChatHelper.getDisplayName(item.getSender());
            if (holder.nameView != null) {
                holder.nameView.setText(accountName);
                ViewUtils.show2(holder.nameView);
            }
        }

        // Status is set without animation on bind; updateItem animates it when it refreshes a
        // bound row.
        bindStatus(holder, item, false);

        holder.itemListener = itemListener;

        // Registers the holder so updateItem can find it; onViewRecycled removes it.
        holders.put(item.getItemId(), holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 maps to the incoming layout, 1 to the outgoing layout, and any other value to the
        // information layout.
        int resId = viewType == 0 ?
                R.layout.msg_list_item_message_in :
                (viewType == 1 ? R.layout.msg_list_item_message_out : R.layout.msg_list_item_information);
        View view = LayoutInflater.from(context).inflate(resId, parent, false);
        MessageViewHolder holder = new MessageViewHolder(context, view);

        return holder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder baseHolder) {
        MessageViewHolder holder = (MessageViewHolder) baseHolder;
        // The holder will be bound to another item. Its cancel listener is dropped and its pending
        // avatar callback is flagged cancelled; then the preview is released and the holder leaves
        // the id map.
        holder.itemListener = null;
        ContactPhotoLoader.BitmapCallback callback = holder.contactCallback;
        if (callback != null) {
            callback.cancelled = true;
            holder.contactCallback = null;
        }
        holder.releasePreview();
        holders.remove(holder.data.getItemId());
        super.onViewRecycled(baseHolder);
    }

    /**
     * Only a non-uploading item whose attachment is a FileInfo directory counts as a folder;
     * during upload it is treated as a file.
     */
    public final boolean isFolderItem(MessageItem item) {
        if (!GroupEventType.containsAddedFiles(item.getType()))
            return false;
        if (item.getAttachment() instanceof FileInfo && item.getStreamStatus() != StreamStatus.uploading) {
            FileInfo fileInfo = (FileInfo) item.getAttachment();
            if (fileInfo.isDir())
                return true;
        }

        return false;
    }

    public final boolean isCurrentUser(String id) {
        // Null or empty ids never match, so items without a sender count as someone else's.
        return !TextUtils.isEmpty(id) && id.equals(currentUserId);
    }

    public final boolean isEventItem(MessageItem item) {
        GroupEventType type = item.getType();
        return type == GroupEventType.accountsAdded ||
                type == GroupEventType.accountsRemoved ||
                type == GroupEventType.nameEdit ||
                type == GroupEventType.pictureEdit;
    }

    /**
     * Builds at most one preview for the row. A plain message gets link previews for its
     * autolinked URLs, skipping mailto links. An added file that is not a folder gets a file
     * preview. That preview turns the row into a thumbnail row only when the attachment is a
     * FileResult with a thumbnail, and is hidden otherwise. A preview is attached and loaded only
     * if its view is visible.
     */
    public final void bindLinkPreview(MessageViewHolder holder, MessageItem item) {
        Loadable preview = null;

        if (item.getType() == GroupEventType.message && item.getText() != null && !item.isRemoved()) {
            CharSequence text = holder.textView.getText();
            if (text instanceof Spannable) {
                Spannable spannable = (Spannable) text;
                URLSpan[] spans = spannable.getSpans(0, text.length(), URLSpan.class);
                if (spans != null && spans.length > 0) {
                    ArrayList<String> urls = new ArrayList<>(spans.length);
                    for (URLSpan span : spans) {
                        if (!MailTo.isMailTo(span.getURL()))
                            urls.add(span.getURL());
                    }

                    if (!urls.isEmpty()) {
                        String[] links = item.getText().split("\\s+");
                        boolean singleUrl = links != null && links.length == urls.size();
                        LinkPreviewsView previewsView = new LinkPreviewsView(holder.context);
                        preview = previewsView;
                        previewsView.setOrientation(LinearLayout.VERTICAL);
                        previewsView.setData(urls);
                        previewsView.setListener(new PreviewLoadTracker(this, singleUrl, urls, holder, item));
                    }
                }
            }
        } else if (GroupEventType.containsAddedFiles(item.getType()) && !item.isRemoved()) {
            FileId fileId = item.getAttachment();
            if (fileId != null && !isFolderItem(item)) {
                FilePreview filePreview = (FilePreview) LayoutInflater.from(holder.context).inflate(R.layout.file_preview, null);
                int icon = FileUtils2.getMimeIcon(getFileLabel(item));
                filePreview.setData(new FilePreview.PreviewData(fileId, icon));
                boolean supportsThumbnails = (fileId instanceof FileResult) && ((FileResult) fileId).isHasThumbnail();
                if (supportsThumbnails) {
                    bindThumbnail(holder, item);
                } else {
                    filePreview.setVisibility(View.GONE);
                }

                filePreview.setListener(new FilePreviewCallback(this, supportsThumbnails, filePreview, holder, item));

                preview = filePreview;
            }
        }

        // Registering the preview as currentPreview lets releasePreview reset it at the next bind
        // or recycle.
        if (preview != null && preview.getView().getVisibility() == View.VISIBLE) {
            if (holder.previewsContainer != null) {
                holder.previewsContainer.currentPreview = preview;
                holder.previewsContainer.addView(preview.getView(), new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                preview.load();
            }

            holder.setPreviewVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the read flag of the items whose attachment matches the given file.
     *
     * @param itemId FileId of the attachment to match.
     * @param read   Set to true to mark as read or false to mark as unread.
     */
    public void setItemRead(FileId itemId, boolean read) {
        // An item changes only when its flag differs from the requested value, so repeating a call
        // notifies nothing. Positions are walked through getItem, which maps them to the
        // newest-first storage.
        if (itemId != null) {
            for (int i = 0; i < getDataSize(); i++) {
                if ((getItem(i).getAttachment() != null) && (getItem(i).getAttachment().equals(itemId)) && (getItem(i).isRemoved() != read)) {
                    getItem(i).setRemoved(read);
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Turns the row into a thumbnail row. The hide flags keep the text and file icon hidden
     * through later visibility calls, the bubble loses its tail, and the preview area is shown.
     */
    public final void bindThumbnail(MessageViewHolder holder, MessageItem item) {
        holder.hideContent = true;
        holder.hideAttachment = true;
        holder.setAttachmentVisibility(View.GONE);

        holder.setBackground(isCurrentUser(item.getSender() != null ? item.getSender().getId() : null), false);

        holder.setTextVisible(false);

        holder.setPreviewVisibility(View.VISIBLE);
    }

    /**
     * Pending items and uploads below 100 percent show progress, and failed items show their
     * status text. Any other item hides the status, keeping its space only on the newest row,
     * which is the last position.
     */
    public final void bindStatus(MessageViewHolder holder, MessageItem item, boolean animate) {
        boolean isMessage = item.getType() == GroupEventType.message;
        boolean isCurrentUser = isCurrentUser(item.getSender() != null ? item.getSender().getId() : null);
        int progress = item.getProgress();
        if (item.isPending() || (item.isUploading() && progress < 100)) {
            int resId = item.getStatusRes(strictNetwork);
            if (resId != 0)
                holder.statusView.setText(resId);

            // Plain messages show only the status text; the progress ring is used only for file
            // uploads.
            if (isMessage) {
                ViewUtils.show2(holder.statusView);
                ViewUtils.hideInvisible(holder.progressContainer);
            } else {
                if (item.isUploading()) {
                    if (isCurrentUser) {
                        // A progress of -1 or less means the amount is unknown, so the ring spins
                        // instead of showing a fraction.
                        if (progress > -1) {
                            CircleProgress progressView = holder.progressView;
                            if (progressView != null) {
                                // The sweep is updated while holding the view as lock. animate is
                                // true for live updates from updateItem and false on bind.
                                synchronized (progressView) {
                                    if (animate) {
                                        progressView.animateProgress(progress);
                                    } else {
                                        progressView.currentSweep = progressView.sweepAngle / progressView.max * progress;
                                        progressView.invalidate();
                                    }
                                }
                            }
                        } else {
                            holder.startProgressAnimation();
                        }
                        // At progress 0 the ring stays invisible while the status text and cancel
                        // button show.
                        if (progress != 0) {
                            ViewUtils.show2(holder.progressContainer);
                        } else {
                            ViewUtils.hideInvisible(holder.progressContainer);
                        }
                        ViewUtils.show2(holder.statusView);
                        ViewUtils.show2(holder.cancelButton);
                    } else {
                        // Another user's upload always spins, with the cancel button hidden.
                        holder.startProgressAnimation();

                        ViewUtils.show2(holder.progressContainer);

                        // The last adapter position is the newest row. There the status keeps its
                        // space as INVISIBLE; on other rows it collapses to GONE.
                        if (holder.getAdapterPosition() == (items.size() - 1)) {
                            ViewUtils.hideInvisible(holder.statusView);
                        } else {
                            ViewUtils.hideGone(holder.statusView);
                        }
                        ViewUtils.hideInvisible(holder.cancelButton);
                    }
                } else {
                    ViewUtils.show2(holder.statusView);
                }
            }
        } else if (item.isFailed()) {
            int resId = item.getStatusRes(strictNetwork);
            if (resId != 0)
                holder.statusView.setText(resId);
            ViewUtils.show2(holder.statusView);
            ViewUtils.hideInvisible(holder.progressContainer);
        } else {
            if (holder.getAdapterPosition() == (items.size() - 1)) {
                ViewUtils.hideInvisible(holder.statusView);
            } else {
                ViewUtils.hideGone(holder.statusView);
            }
            ViewUtils.hideInvisible(holder.progressContainer);
        }
    }

    /**
     * Finds the stored item with the same id; index equals items.size() when none matches. With
     * groupingChanged the item is removed and reinserted in order, keeping a positive progress
     * from the old copy. Otherwise the item replaces the old copy in place and only the bound
     * row's status is refreshed, with animation.
     */
    public synchronized void updateItem(MessageItem item, boolean groupingChanged) {
        int index = 0;
        MessageItem old = null;
        for (MessageItem i : items) {
            if (i.getItemId() == item.getItemId()) {
                old = i;
                break;
            }
            index++;
        }

        if (groupingChanged) {
            if (index < items.size()) {
                items.remove(index);

                int progress = old.getProgress();
                if (progress > 0) {
                    item.setProgress(progress);
                }
            }

            index = 0;
            // Pending items go to index 0, the newest end. A settled item skips pending items and
            // items with newer or equal timestamps. For example, with stored timestamps [pending,
            // 30, 20, 10] and a new item at 25, index stops at 2, between 30 and 20.
            if (!item.isPending()) {
                for (MessageItem i : items) {
                    if (!i.isPending() && item.getTimestamp() > i.getTimestamp()) {
                        break;
                    }
                    index++;
                }
            }

            insert(index, item);
        } else {
            if (index < items.size()) {
                items.set(index, item);
            }

            // Only the status of a row still bound to this id is refreshed, with animation.
            MessageViewHolder holder = holders.get(item.getItemId());
            if (holder != null) {
                bindStatus(holder, item, true);
            }
        }
    }
}
