/*
 * Value object for one student's result in one exam; the constructor stores eight strings in
 * parameter order and the getters return them unchanged.
 */
package com.mivitra.list_View_Adapter;

/**
 * A student's result in one exam; all values are raw cursor columns. Values are stored as given.
 */
public class StudentExamsListModel {

    /**
     * The exam topic and exam id come last in the constructor, after the date, and the maximum
     * marks come before the obtained marks. Every field is a String, so a swapped argument
     * compiles but silently moves the value to the wrong field.
     */
    private String studentID, studentName, studentRemarks, maxMarks, obtainedMarks, date, examTopic, examID;

    public StudentExamsListModel(String studentID, String studentName, String studentRemarks, String maxMarks, String obtainedMarks, String date, String examTopic, String examID) {
        this.studentID = studentID;
        this.studentName = studentName;
        this.studentRemarks = studentRemarks;
        this.maxMarks = maxMarks;
        this.obtainedMarks = obtainedMarks;
        this.date = date;
        this.examTopic = examTopic;
        this.examID = examID;
    }

    public String getStudentID() {
        return studentID;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getStudentRemarks() {
        return studentRemarks;
    }

    public String getMaxMarks() {
        return maxMarks;
    }

    public String getObtainedMarks() {
        return obtainedMarks;
    }

    public String getDate() {
        return date;
    }

    public String getExamTopic() {
        return examTopic;
    }

    public String getExamID() {
        return examID;
    }
}
