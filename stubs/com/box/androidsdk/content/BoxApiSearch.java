package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsSearch;

/**
 * Stand-in for the Box Android Content SDK: the search request.
 */
public class BoxApiSearch extends BoxApi {
    public BoxApiSearch(BoxSession session) {
        super(session);
    }

    public BoxRequestsSearch.Search getSearchRequest(String query) {
        return new BoxRequestsSearch.Search(ops(), query);
    }
}
