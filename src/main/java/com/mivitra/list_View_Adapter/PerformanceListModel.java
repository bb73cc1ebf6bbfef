/*
 * Value object for one performance rating: six strings stored in constructor order and returned by
 * the getters unchanged.
 */
package com.mivitra.list_View_Adapter;

/**
 * One performance rating of a student, as sent by WhatsAppMessage.PerformanceData. Values are stored as given.
 */
public class PerformanceListModel {

    /**
     * The total rating is stored as given and is not computed from the four separate scores, so it
     * can differ from their sum or average.
     */
    private String ratingDate, behaviour, punctuality, intelligence, taskCompletion, totalRating;

    public PerformanceListModel(String ratingDate, String behaviour, String punctuality, String intelligence, String taskCompletion, String totalRating) {
        this.ratingDate = ratingDate;
        this.behaviour = behaviour;
        this.punctuality = punctuality;
        this.intelligence = intelligence;
        this.taskCompletion = taskCompletion;
        this.totalRating = totalRating;
    }

    public String getRatingDate() {
        return ratingDate;
    }

    public String getBehaviour() {
        return behaviour;
    }

    public String getPunctuality() {
        return punctuality;
    }

    public String getIntelligence() {
        return intelligence;
    }

    public String getTaskCompletion() {
        return taskCompletion;
    }

    public String getTotalRating() {
        return totalRating;
    }
}
