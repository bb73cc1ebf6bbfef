// Stand-in for the Google Drive Android API (com.google.android.gms.drive.query.SortableField): the field a
// SortOrder can sort on.
package com.google.android.gms.drive.query;

public final class SortableField {

    public static final String MODIFIED_DATE = "modifiedDate";

    private SortableField() {
    }
}
