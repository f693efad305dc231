/*
 * Bundles what a file preview load needs from the messages adapter: the adapter, the preview, the
 * view holder and message it belongs to, and a flag. The visible field takes the constructor's
 * blacklistedSender argument.
 */
package app.chat;

import com.fenlerel.office.chat.FilePreview;
import com.fenlerel.office.chat.MessageItem;

public class FilePreviewCallback implements FilePreview.LoadListener {
	public final MessagesAdapter adapter;

	public final boolean visible;

	public final FilePreview preview;
	public final MessageViewHolder holder;
	public final MessageItem item;

	public FilePreviewCallback(MessagesAdapter host, boolean blacklistedSender, FilePreview preview_, MessageViewHolder holder_, MessageItem item_) {
		adapter = host;
		visible = blacklistedSender;
		preview = preview_;
		holder = holder_;
		item = item_;
	}

}
