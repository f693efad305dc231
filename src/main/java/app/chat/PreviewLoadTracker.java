/*
 * Counts one message's link previews as they load. When the message needs all of them and every
 * one has loaded, the view holder hides the message content and text and redraws its background
 * for the sender's side.
 */
package app.chat;

import com.fenlerel.office.chat.MessageItem;
import com.fenlerel.office.chat.WebPageInfo;

import java.util.ArrayList;

public class PreviewLoadTracker implements LinkPreviewsView.LinkPreviewListener {
	public final MessagesAdapter owner;
	public final boolean allPreviewsRequired;
	public final ArrayList previews;
	public int loadedCount;
	public final MessageViewHolder holder;
	public final MessageItem message;

	public PreviewLoadTracker(MessagesAdapter host, boolean allPreviewsRequired, ArrayList previews, MessageViewHolder holder, MessageItem message) {
		owner = host;
		this.allPreviewsRequired = allPreviewsRequired;
		this.previews = previews;
		this.holder = holder;
		this.message = message;
	}

	@Override
	public void onPreviewLoaded(WebPageInfo info) {
		// A null result is not counted. For example, three previews with one null result stop at
		// 2, and the content stays shown.
		if (info != null)
			++loadedCount;
		if (allPreviewsRequired && loadedCount == previews.size()) {
			holder.hideContent = true;
			holder.setBackground(owner.isCurrentUser(message.getSender().getId()), false);
			holder.setTextVisible(false);
		}
	}
}
