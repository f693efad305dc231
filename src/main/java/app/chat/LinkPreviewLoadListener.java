/*
 * Keeps together the host view, the preview and the page info of one link preview load.
 */
package app.chat;

import com.fenlerel.office.chat.LinkPreview;
import com.fenlerel.office.chat.WebPageInfo;

public class LinkPreviewLoadListener implements LinkPreview.LoadListener {
	public final LinkPreviewsView host;
	public final LinkPreview preview;
	public final WebPageInfo info;

	public LinkPreviewLoadListener(LinkPreviewsView host, LinkPreview preview, WebPageInfo info) {
		this.host = host;
		this.preview = preview;
		this.info = info;
	}
}
