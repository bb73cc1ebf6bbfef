/*
 * Carries one exam row's four strings to AllExamsListViewAdapter. Each value may be null and is
 * kept unformatted; only the adapter formats the date for display.
 */
package com.mivitra.list_View_Adapter;

/**
 * Exam row: #1 is the raw exam date, which AllExamsList uses as the row key. Values are stored as given.
 */
public class AllExamsListModel {

    /**
     * There are no setters; each value is fixed at construction.
     */
    private String examId, examName, examMaxMarks, examDate;

    public AllExamsListModel(String examId, String examName, String examMaxMarks, String examDate) {
        this.examId = examId;
        this.examName = examName;
        this.examMaxMarks = examMaxMarks;
        this.examDate = examDate;
    }

    public String getExamId() {
        return examId;
    }

    public String getExamName() {
        return examName;
    }

    public String getExamMaxMarks() {
        return examMaxMarks;
    }

    public String getExamDate() {
        return examDate;
    }
}
