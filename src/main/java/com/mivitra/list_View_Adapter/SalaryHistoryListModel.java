/*
 * Value object for one salary period, matching the fee history row field for field except that it
 * carries a salary id. The constructor stores eight strings and the getters return them unchanged.
 */
package com.mivitra.list_View_Adapter;

/**
 * Salary history row; paidText is "PAID", "PENDING" or "LAST DUES". Values are stored as given.
 */
public class SalaryHistoryListModel {

    /**
     * Amount, discount and paid amount are stored independently with no arithmetic, and the period
     * dates are not checked for order.
     */
    private String salaryID, paidText, dateFrom, dateTo, amount, discount, paidAmount, date;

    public SalaryHistoryListModel(String salaryID, String paidText, String dateFrom, String dateTo, String amount, String discount, String paidAmount, String date) {
        this.salaryID = salaryID;
        this.paidText = paidText;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.amount = amount;
        this.discount = discount;
        this.paidAmount = paidAmount;
        this.date = date;
    }

    public String getSalaryID() {
        return salaryID;
    }

    public String getPaidText() {
        return paidText;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public String getAmount() {
        return amount;
    }

    public String getDiscount() {
        return discount;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public String getDate() {
        return date;
    }
}
