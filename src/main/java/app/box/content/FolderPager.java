/*
 * Loads one page of a folder's listing for collectAll, asking for up to 1000 items from the given
 * offset with the shared field list.
 */
package app.box.content;

import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxIterator;

public final class FolderPager implements BoxContentHelper.PageLoader {
	public final BoxApiFolder folderApi;
	public final String folderId;

	@Override
	public final BoxIterator loadPage(final int offset) throws BoxException {
		return folderApi.getItemsRequest(this.folderId).setFields(BoxContentHelper.itemFields)
				.setOffset(offset).setLimit(1000).send();
	}

	public FolderPager(final BoxApiFolder folderApi, final String folderId) {
		this.folderApi = folderApi;
		this.folderId = folderId;
	}
}
