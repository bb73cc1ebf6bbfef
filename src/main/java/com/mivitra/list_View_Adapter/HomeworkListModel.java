/*
 * Value object for one homework item; the constructor stores seven strings in order and the
 * getters return them unchanged.
 */
package com.mivitra.list_View_Adapter;

/**
 * Homework row; both dates are already formatted by the caller. Values are stored as given.
 */
public class HomeworkListModel {

    /**
     * Subject and topic are the fields the homework adapter searches, and it calls toLowerCase on
     * both without a null check, so callers should pass non-null values for them.
     */
    private String homeworkID, subject, topic, note, type, date, submissionDate;

    public HomeworkListModel(String homeworkID, String subject, String topic, String note, String type, String date, String submissionDate) {
        this.homeworkID = homeworkID;
        this.subject = subject;
        this.topic = topic;
        this.note = note;
        this.type = type;
        this.date = date;
        this.submissionDate = submissionDate;
    }

    public String getHomeworkID() {
        return homeworkID;
    }

    public String getSubject() {
        return subject;
    }

    public String getTopic() {
        return topic;
    }

    public String getNote() {
        return note;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getSubmissionDate() {
        return submissionDate;
    }
}
