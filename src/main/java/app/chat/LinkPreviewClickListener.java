/*
 * Opens a link preview's URL with an ACTION_VIEW intent when the preview is tapped. It reaches the
 * fragment through a chain: the host view's listener as a PreviewLoadTracker, that tracker's
 * adapter, and the adapter's actions listener as the fragment's MessageActions. A null listener at
 * either step makes the tap do nothing.
 */
package app.chat;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenlerel.office.chat.MessagesListFragment;
import com.fenlerel.office.chat.WebPageInfo;

import base.ui.MessageActionsListener;

public class LinkPreviewClickListener implements View.OnClickListener {
	public final LinkPreviewsView host;
	public final WebPageInfo info;
	
	public LinkPreviewClickListener(LinkPreviewsView host, WebPageInfo info) {
		this.host = host;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		LinkPreviewsView.LinkPreviewListener listener = host.listener;
		if (listener != null) {
			WebPageInfo pageInfo = info;
			// The casts rely on these concrete types; any other listener type throws
			// ClassCastException.
			MessageActionsListener actions = ((PreviewLoadTracker) listener).owner.actionsListener;
			if (actions != null) {
				String url = pageInfo.getUrl();
				MessagesListFragment.MessageActions messageActions = (MessagesListFragment.MessageActions) actions;
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
				messageActions.fragment.startActivity(intent);
			}
		}
	}
}
