/*
 * Loads one page of name search results for collectAll, up to 200 items from the given offset,
 * limited to the given ancestor folders and optionally to file extensions.
 */
package app.box.content;

import com.box.androidsdk.content.BoxApiSearch;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxIterator;
import com.box.androidsdk.content.requests.BoxRequestsSearch;

public final class SearchPager implements BoxContentHelper.PageLoader {
	public final BoxApiSearch searchApi;
	public final String query;
	public final String[] fileExtensions;
	public final String[] ancestorFolderIds;

	@Override
	public final BoxIterator loadPage(final int offset) throws BoxException {
		BoxRequestsSearch.Search rx = searchApi.getSearchRequest(this.query)
				.setFields(BoxContentHelper.itemFields).setOffset(offset).setLimit(200).
						limitAncestorFolderIds(ancestorFolderIds).limitContentTypes(BoxContentHelper.contentTypes);

		String[] exts = fileExtensions;
		// A null extensions array leaves the search unfiltered by extension.
		if (exts != null)
			rx.limitFileExtensions(exts);

		return rx.send();
	}

	public SearchPager(final BoxApiSearch searchApi, final String query,
	            final String[] ancestorFolderIds, final String[] fileExtensions) {
		this.searchApi = searchApi;
		this.query = query;
		this.ancestorFolderIds = ancestorFolderIds;
		this.fileExtensions = fileExtensions;
	}
}
