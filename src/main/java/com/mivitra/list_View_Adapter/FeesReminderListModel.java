/*
 * Value object for one student with fees due: six strings kept in constructor order and returned
 * by the getters unchanged.
 */
package com.mivitra.list_View_Adapter;

/**
 * Fee reminder row: student id, name, batch, class, pending months and pending fees. Values are stored as given.
 */
public class FeesReminderListModel {

    /**
     * Pending months and pending fees are separate strings; neither is derived from the other
     * here, and both stay unparsed.
     */
    private String studentID, studentName, batchName, className, feesMonths, pendingFees;

    public FeesReminderListModel(String studentID, String studentName, String batchName, String className, String feesMonths, String pendingFees) {
        this.studentID = studentID;
        this.studentName = studentName;
        this.batchName = batchName;
        this.className = className;
        this.feesMonths = feesMonths;
        this.pendingFees = pendingFees;
    }

    public String getStudentID() {
        return studentID;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getBatchName() {
        return batchName;
    }

    public String getClassName() {
        return className;
    }

    public String getFeesMonths() {
        return feesMonths;
    }

    public String getPendingFees() {
        return pendingFees;
    }
}
