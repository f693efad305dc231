/*
 * Describes a file search under a parent folder: a FileFilter, a list of sort orders and
 * ListOptions for the page. Each SortOrder pairs a Sort field with a Direction and prints in the
 * form that ListOptions carries.
 */
package com.fenlerel.connect.common.files;

import java.util.List;

/** A search under a folder: filter, sort order and page. */
public class SearchRequest {
    public enum Sort {
        name, size, contentType, modified, created, shared
    }

    public enum Direction {
        asc, desc
    }

    public static class SortOrder {
        private Sort sort;
        private Direction direction;

        public SortOrder() {
        }

        public SortOrder(Sort sort, Direction direction) {
            this.sort = sort;
            this.direction = direction;
        }

        public Sort getSort() {
            return sort;
        }

        public Direction getDirection() {
            return direction;
        }

        /** As ListOptions carries it: "sort:direction", for example "size:desc". */
        @Override
        public String toString() {
            // String concatenation uses the enum names, so a SortOrder with a null direction
            // prints as "name:null".
            return sort + ":" + direction;
        }
    }

    private FileId parent;
    private FileFilter filter;
    private List<SortOrder> sortOrders;
    private ListOptions options;

    public SearchRequest() {
    }

    /**
     * The list is stored as given, and no argument is checked.
     */
    public SearchRequest(FileId parent, FileFilter filter, List<SortOrder> sortOrders, ListOptions options) {
        this.parent = parent;
        this.filter = filter;
        this.sortOrders = sortOrders;
        this.options = options;
    }

    public FileId getParent() {
        return parent;
    }

    public FileFilter getFilter() {
        return filter;
    }

    public List<SortOrder> getSortOrders() {
        return sortOrders;
    }

    public ListOptions getOptions() {
        return options;
    }
}
