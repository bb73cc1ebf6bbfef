// Stand-in for the Google Drive Android API (com.google.android.gms.drive.query.SearchableField): the
// fields a Query can filter on.
package com.google.android.gms.drive.query;

public final class SearchableField {

    public static final Field<String> TITLE = new Field<>();
    public static final Field<Boolean> TRASHED = new Field<>();

    private SearchableField() {
    }

    /** A searchable field whose values are of type T. */
    public static final class Field<T> {
        private Field() {
        }
    }
}
