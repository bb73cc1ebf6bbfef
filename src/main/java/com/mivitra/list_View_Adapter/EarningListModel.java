/*
 * Plain value object for one earning row; the constructor stores six strings in parameter order
 * and the getters return them untouched.
 */
package com.mivitra.list_View_Adapter;

/**
 * Fee earning row: raw fees id, student, batch, net amount, period text and added datetime. Values are stored as given.
 */
public class EarningListModel {

    /**
     * All six are strings, including the amount and both dates, so no numeric or date parsing
     * happens here and a null stays null.
     */
    private String feesID, studentName, batchName, amount, feesDate, dateTime;

    public EarningListModel(String feesID, String studentName, String batchName, String amount, String feesDate, String dateTime) {
        this.feesID = feesID;
        this.studentName = studentName;
        this.batchName = batchName;
        this.amount = amount;
        this.feesDate = feesDate;
        this.dateTime = dateTime;
    }

    public String getFeesID() {
        return feesID;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getBatchName() {
        return batchName;
    }

    public String getAmount() {
        return amount;
    }

    public String getFeesDate() {
        return feesDate;
    }

    public String getDateTime() {
        return dateTime;
    }
}
