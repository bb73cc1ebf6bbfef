/*
 * Value object for one plan: five strings kept as passed to the constructor and returned unchanged
 * by the getters.
 */
package com.mivitra.list_View_Adapter;

/**
 * Plan row: id, name, months, new amount and old amount. Values are stored as given.
 */
public class PlansListModel {

    /**
     * Both amounts and the months are strings, so any discount or price comparison has to parse
     * them first.
     */
    private String plansID, plansName, plansTime, plansAmount, plansOldAmount;

    public PlansListModel(String plansID, String plansName, String plansTime, String plansAmount, String plansOldAmount) {
        this.plansID = plansID;
        this.plansName = plansName;
        this.plansTime = plansTime;
        this.plansAmount = plansAmount;
        this.plansOldAmount = plansOldAmount;
    }

    public String getPlansID() {
        return plansID;
    }

    public String getPlansName() {
        return plansName;
    }

    public String getPlansTime() {
        return plansTime;
    }

    public String getPlansAmount() {
        return plansAmount;
    }

    public String getPlansOldAmount() {
        return plansOldAmount;
    }
}
