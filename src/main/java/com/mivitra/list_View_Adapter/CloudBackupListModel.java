/*
 * Immutable holder for one backup entry: the constructor takes four strings and the getters return
 * them unchanged, so any formatting has to happen before construction.
 */
package com.mivitra.list_View_Adapter;

/**
 * Server backup row: id (always ""), file name, formatted date and formatted size. Values are stored as given.
 */
public class CloudBackupListModel {

    /**
     * No field is checked or defaulted, so a null passed in comes back as null.
     */
    private String id, fileName, date, size;

    public CloudBackupListModel(String id, String fileName, String date, String size) {
        this.id = id;
        this.fileName = fileName;
        this.date = date;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDate() {
        return date;
    }

    public String getSize() {
        return size;
    }
}
