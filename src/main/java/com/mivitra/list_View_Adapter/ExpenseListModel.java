/*
 * Value object for one expense entry; the constructor assigns six strings in parameter order and
 * the getters return them unchanged, with no parsing of the amount or date.
 */
package com.mivitra.list_View_Adapter;

/**
 * Expense row. Mind the order: remarks before amount, category before date. Values are stored as given.
 */
public class ExpenseListModel {

    /**
     * The category and date getters lack the expense prefix the other getters use, and a swapped
     * constructor argument would silently move text between fields, since every field is a String.
     */
    private String expenseID, expenseName, expenseRemarks, expenseAmount, category, date;

    public ExpenseListModel(String expenseID, String expenseName, String expenseRemarks, String expenseAmount, String category, String date) {
        this.expenseID = expenseID;
        this.expenseName = expenseName;
        this.expenseRemarks = expenseRemarks;
        this.expenseAmount = expenseAmount;
        this.category = category;
        this.date = date;
    }

    public String getExpenseID() {
        return expenseID;
    }

    public String getExpenseName() {
        return expenseName;
    }

    public String getExpenseRemarks() {
        return expenseRemarks;
    }

    public String getExpenseAmount() {
        return expenseAmount;
    }

    public String getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }
}
