/*
 * Value object for one category row: the constructor stores four strings in order and the getters
 * return them as given, with no parsing of the time or note.
 */
package com.mivitra.list_View_Adapter;

/**
 * Category row: id, name, time and a note; InstallmentsPresetList reuses it for presets (time = installments string). Values are stored as given.
 */
public class ExamCategoryListModel {

    /**
     * The time field is a plain string, so whatever text the caller builds, such as an
     * installments list, passes through unchanged.
     */
    private String categoryID, categoryName, categoryTime, categoryNote;

    public ExamCategoryListModel(String categoryID, String categoryName, String categoryTime, String categoryNote) {
        this.categoryID = categoryID;
        this.categoryName = categoryName;
        this.categoryTime = categoryTime;
        this.categoryNote = categoryNote;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryTime() {
        return categoryTime;
    }

    public String getCategoryNote() {
        return categoryNote;
    }
}
