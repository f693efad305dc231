/*
 * Handles a long press on a link preview by opening the fragment's link preview menu for the
 * tracked message and this preview. It reaches the fragment the same way as the tap handler: the
 * host listener as a PreviewLoadTracker, then its adapter's actions listener as MessageActions. It
 * stops when either listener is null.
 */
package app.chat;

import android.view.View;

import com.fenlerel.office.chat.LinkPreview;
import com.fenlerel.office.chat.MessageItem;
import com.fenlerel.office.chat.MessagesListFragment;
import com.fenlerel.office.chat.WebPageInfo;

import base.ui.MessageActionsListener;

public class LinkPreviewLongClickListener implements View.OnLongClickListener {
	public final LinkPreviewsView host;
	public final WebPageInfo info;
	public final LinkPreview preview;

	public LinkPreviewLongClickListener(LinkPreviewsView host, WebPageInfo info, LinkPreview preview) {
		this.host = host;
		this.info = info;
		this.preview = preview;
	}

	@Override
	public boolean onLongClick(View v) {
		LinkPreviewsView.LinkPreviewListener listener = host.listener;
		if (listener != null) {
			WebPageInfo pageInfo = info;
			LinkPreview linkPreview = preview;
			PreviewLoadTracker tracker = (PreviewLoadTracker) listener;
			MessageActionsListener actions = tracker.owner.actionsListener;
			if (actions != null) {
				pageInfo.getUrl();
				MessageItem message = tracker.message;
				((MessagesListFragment.MessageActions) actions).fragment.showLinkPreviewMenu(message, linkPreview);
			}
		}
		// The press is reported as consumed even when no menu opened, so no normal click follows
		// it.
		return true;
	}
}
