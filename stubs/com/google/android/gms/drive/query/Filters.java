// Stand-in for the Google Drive Android API (com.google.android.gms.drive.query.Filters).
package com.google.android.gms.drive.query;

public final class Filters {

    private Filters() {
    }

    public static <T> Filter eq(SearchableField.Field<T> field, T value) {
        return new Filter(field, value);
    }
}
