/*
 * Value object for one exam result: five strings stored by the constructor and returned unchanged,
 * so marks and dates are never parsed or checked here.
 */
package com.mivitra.list_View_Adapter;

/**
 * One exam result of a student, as sent by WhatsAppMessage.ExamsData. Values are stored as given.
 */
public class ExamListModel {

    /**
     * Obtained and maximum marks are separate strings; nothing here relates them or computes a
     * percentage.
     */
    private String examTopic, examMarks, examMaxMarks, examRemarks, examDate;

    public ExamListModel(String examTopic, String examMarks, String examMaxMarks, String examRemarks, String examDate) {
        this.examTopic = examTopic;
        this.examMarks = examMarks;
        this.examMaxMarks = examMaxMarks;
        this.examRemarks = examRemarks;
        this.examDate = examDate;
    }

    public String getExamTopic() {
        return examTopic;
    }

    public String getExamMarks() {
        return examMarks;
    }

    public String getExamMaxMarks() {
        return examMaxMarks;
    }

    public String getExamRemarks() {
        return examRemarks;
    }

    public String getExamDate() {
        return examDate;
    }
}
