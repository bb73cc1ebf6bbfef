/*
 * Value object for one staff member; the constructor stores eight strings in order and the getters
 * return them unchanged.
 */
package com.mivitra.list_View_Adapter;

/**
 * Staff row, read through student-named getters; status is "ACTIVE" or not. Values are stored as given.
 */
public class StaffListModel {

    /**
     * The salary and the date are unparsed strings, and the mobile number is returned by
     * getStudentNumber, so callers must use the student-named getters to reach staff data.
     */
    private String studentID, studentName, studentStatus, batchName, className, studentNumber, date, salary;

    public StaffListModel(String studentID, String studentName, String studentStatus, String batchName, String className, String studentNumber, String date, String salary) {
        this.studentID = studentID;
        this.studentName = studentName;
        this.studentStatus = studentStatus;
        this.batchName = batchName;
        this.className = className;
        this.studentNumber = studentNumber;
        this.date = date;
        this.salary = salary;
    }

    public String getStudentID() {
        return studentID;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getStudentStatus() {
        return studentStatus;
    }

    public String getBatchName() {
        return batchName;
    }

    public String getClassName() {
        return className;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public String getDate() {
        return date;
    }

    public String getSalary() {
        return salary;
    }
}
