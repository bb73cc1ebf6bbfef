// Stand-in for the Google Drive Android API (com.google.android.gms.drive.query.SortOrder): modified date,
// newest first, or no order.
package com.google.android.gms.drive.query;

public class SortOrder {

    final boolean newestFirst;

    private SortOrder(boolean newestFirst) {
        this.newestFirst = newestFirst;
    }

    public static class Builder {

        private boolean newestFirst;

        /** field: SortableField.MODIFIED_DATE, the only sortable field. */
        public Builder addSortDescending(String field) {
            newestFirst = true;
            return this;
        }

        public SortOrder build() {
            return new SortOrder(newestFirst);
        }
    }
}
