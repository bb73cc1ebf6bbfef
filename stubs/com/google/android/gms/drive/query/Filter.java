// Stand-in for the Google Drive Android API (com.google.android.gms.drive.query.Filter): field == value.
package com.google.android.gms.drive.query;

public class Filter {

    private final SearchableField.Field<?> field;
    private final Object value;

    Filter(SearchableField.Field<?> field, Object value) {
        this.field = field;
        this.value = value;
    }

    boolean matches(String title, boolean trashed) {
        // Any field other than TITLE is compared with trashed.
        return value.equals(field == SearchableField.TITLE ? title : trashed);
    }
}
