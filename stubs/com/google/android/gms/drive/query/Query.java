// Stand-in for the Google Drive Android API (com.google.android.gms.drive.query.Query): all of its filters
// must match, and its sort order.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public class Query {

    private final List<Filter> filters;
    private final SortOrder sortOrder;

    private Query(List<Filter> filters, SortOrder sortOrder) {
        this.filters = filters;
        this.sortOrder = sortOrder;
    }

    /** Whether a file with this title and trashed state passes every filter. */
    public boolean matches(String title, boolean trashed) {
        for (Filter filter : filters) {
            if (!filter.matches(title, trashed)) {
                return false;
            }
        }
        return true;
    }

    public boolean isNewestFirst() {
        return sortOrder != null && sortOrder.newestFirst;
    }

    public static class Builder {

        private final List<Filter> filters = new ArrayList<>();
        private SortOrder sortOrder;

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Builder setSortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Query build() {
            return new Query(filters, sortOrder);
        }
    }
}
