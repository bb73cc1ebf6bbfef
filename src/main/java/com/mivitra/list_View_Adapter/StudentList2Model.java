/*
 * Holds one student row as eight strings that the constructor stores and plain getters return
 * unchanged; nothing is checked or converted, so callers must handle null values and their own
 * date and number formats.
 */
package com.mivitra.list_View_Adapter;

import java.io.Serializable;

/**
 * Student row of StudentList and FamilyStudentList. Serializable because the shown list goes
 * through a Bundle. Values are stored as given and may be null (raw cursor).
 */
public class StudentList2Model implements Serializable {

    /**
     * All eight fields are set only by the constructor and never reassigned, so an instance keeps
     * the values it was built with.
     */
    private String studentID, studentName, studentNumber, className, batchName, date, studentGender, schoolCollege;

    /**
     * The order is id, name, number, class, batch, date, gender, then school. Swapping two
     * positional arguments silently mislabels the row.
     */
    public StudentList2Model(String studentID, String studentName, String studentNumber, String className,
                             String batchName, String date, String studentGender, String schoolCollege) {
        this.studentID = studentID;
        this.studentName = studentName;
        this.studentNumber = studentNumber;
        this.className = className;
        this.batchName = batchName;
        this.date = date;
        this.studentGender = studentGender;
        this.schoolCollege = schoolCollege;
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

    /**
     * The student's gender ("Male", "Female", ...), as FilterInfoDialog counts it.
     */
    public String getStudentGender() {
        return studentGender;
    }

    public String getSchoolCollege() {
        return schoolCollege;
    }
}
