package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxStandInOps;
import com.box.androidsdk.content.models.BoxIteratorItems;

/**
 * Stand-in for the Box Android Content SDK: the search request, over the local store.
 */
public final class BoxRequestsSearch {
    private BoxRequestsSearch() {
    }

    public static class Search extends BoxRequest<BoxIteratorItems, Search> {
        public static final String CONTENT_TYPE_NAME = "name";
        public static final String CONTENT_TYPE_DESCRIPTION = "description";

        final BoxStandInOps ops;
        final String query;
        int offset = 0;
        int limit = 30;
        String[] ancestorFolderIds;
        String[] contentTypes;
        String type;
        String[] fileExtensions;

        public Search(BoxStandInOps ops, String query) {
            this.ops = ops;
            this.query = query;
        }

        public Search setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Search setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Search limitAncestorFolderIds(String[] ids) {
            ancestorFolderIds = ids;
            return this;
        }

        public Search limitContentTypes(String[] types) {
            contentTypes = types;
            return this;
        }

        /**
         * "file" or "folder".
         */
        public Search limitType(String type) {
            this.type = type;
            return this;
        }

        public Search limitFileExtensions(String[] extensions) {
            fileExtensions = extensions;
            return this;
        }

        /**
         * The types set by limitContentTypes are never passed on, so no content-type limit applies
         * here, while the Box search API then matches only those fields.
         */
        @Override
        public BoxIteratorItems send() throws BoxException {
            return ops.search(query, ancestorFolderIds, type, fileExtensions, offset, limit);
        }
    }
}
