/*
 * Plain holder for six student strings that are set once in the constructor and returned unchanged
 * by the getters. Unlike StudentList2Model it has no gender or school field and is not
 * Serializable.
 */
package com.mivitra.list_View_Adapter;

/**
 * Student row: id, name, mobile, class, batch and date. Values are stored as given.
 */
public class StudentListModel {

    private String studentID, studentName, studentNumber, className, batchName, date;

    /**
     * The order is id, name, mobile number, class, batch, date; mixing up the arguments changes
     * what each getter returns.
     */
    public StudentListModel(String studentID, String studentName, String studentNumber, String className, String batchName, String date) {
        this.studentID = studentID;
        this.studentName = studentName;
        this.studentNumber = studentNumber;
        this.className = className;
        this.batchName = batchName;
        this.date = date;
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

    public String getDate() {
        return date;
    }
}
