/*
 * Carries the four strings of one batch row to BatchListViewAdapter, which shows the id, name and
 * time; the status is stored but never displayed there.
 */
package com.mivitra.list_View_Adapter;

/**
 * Batch row: id, name, time and status; teacher rows pass "" for time and status. Values are stored as given.
 */
public class BatchListModel {

    /**
     * There are no setters; each value is fixed at construction.
     */
    private String batchID, batchName, batchTime, batchStatus;

    public BatchListModel(String batchID, String batchName, String batchTime, String batchStatus) {
        this.batchID = batchID;
        this.batchName = batchName;
        this.batchTime = batchTime;
        this.batchStatus = batchStatus;
    }

    public String getBatchID() {
        return batchID;
    }

    public String getBatchName() {
        return batchName;
    }

    public String getBatchTime() {
        return batchTime;
    }

    public String getBatchStatus() {
        return batchStatus;
    }
}
