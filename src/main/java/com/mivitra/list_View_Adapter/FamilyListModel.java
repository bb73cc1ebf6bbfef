/*
 * Value object for one family row: the constructor stores four strings and the getters return them
 * unchanged.
 */
package com.mivitra.list_View_Adapter;

/**
 * Family row: parent name, mobile, address and admission count. Values are stored as given.
 */
public class FamilyListModel {

    /**
     * The admission count is kept as a string, so callers must parse it before doing any
     * arithmetic.
     */
    private String parentName, mobile, address, admission;

    public FamilyListModel(String parentName, String mobile, String address, String admission) {
        this.parentName = parentName;
        this.mobile = mobile;
        this.address = address;
        this.admission = admission;
    }

    public String getParentName() {
        return parentName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getAdmission() {
        return admission;
    }
}
