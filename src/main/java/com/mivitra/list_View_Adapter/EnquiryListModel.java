package com.mivitra.list_View_Adapter;

/**
 * Enquiry sent to EnquiryBroadcastSmsSend through a Bundle, hence Serializable. Values are stored as given.
 */
public class EnquiryListModel implements java.io.Serializable {

    private String enqueryName, enqueryNumber, enquerySubject;

    public EnquiryListModel(String enqueryName, String enqueryNumber, String enquerySubject) {
        this.enqueryName = enqueryName;
        this.enqueryNumber = enqueryNumber;
        this.enquerySubject = enquerySubject;
    }

    public String getEnqueryName() {
        return enqueryName;
    }

    public String getEnqueryNumber() {
        return enqueryNumber;
    }

    public String getEnquerySubject() {
        return enquerySubject;
    }
}
