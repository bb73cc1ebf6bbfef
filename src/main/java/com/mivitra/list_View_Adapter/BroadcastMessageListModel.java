/*
 * Carries the five strings of one student row to the list screens. The getters return each value
 * exactly as passed to the constructor, including null.
 */
package com.mivitra.list_View_Adapter;

/**
 * Student row (id, name, mobile, class, batch); EnquiryConversations reuses it by position for conversations. Values are stored as given.
 */
public class BroadcastMessageListModel {

    /**
     * There are no setters; a changed student needs a new instance.
     */
    private String studentID, studentName, studentNumber, className, batchName;

    public BroadcastMessageListModel(String studentID, String studentName, String studentNumber, String className, String batchName) {
        this.studentID = studentID;
        this.studentName = studentName;
        this.studentNumber = studentNumber;
        this.className = className;
        this.batchName = batchName;
    }

    public String getStudentID() {
        return studentID;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public String getClassName() {
        return className;
    }

    public String getBatchName() {
        return batchName;
    }
}
