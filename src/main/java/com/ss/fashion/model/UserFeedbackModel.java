/*
 * Holds one user feedback entry: name, avatar, comment text, a time kept as a string and an int
 * rating, with an empty constructor and one that sets all five fields.
 */
package com.ss.fashion.model;

import java.io.Serializable;

public class UserFeedbackModel implements Serializable {

    private String nameUser;
    private String avatarUser;
    private String comment;
    /**
     * Any int is accepted; neither the constructor nor setRating checks its range.
     */
    private int rating;
    private String timeComment;

    /**
     * Leaves every string null and rating 0 until the setters run.
     */
    public UserFeedbackModel() {

    }

    /**
     * Parameters run avatar, name, time, comment, rating, not in field order; the first four are
     * all Strings, so passing two of them swapped still compiles and stores each value in the
     * other's field.
     */
    public UserFeedbackModel(String avatarUser, String nameUser,String timeComment, String comment, int rating) {
        this.avatarUser = avatarUser;
        this.nameUser = nameUser;
        this.timeComment = timeComment;
        this.comment = comment;
        this.rating = rating;
    }

    public String getAvatarUser() {
        return avatarUser;
    }

    public String getComment() {
        return comment;
    }

    public String getNameUser() {
        return nameUser;
    }

    public int getRating() {
        return rating;
    }

    public String getTimeComment() {
        return timeComment;
    }

    public void setAvatarUser(String avatarUser) {
        this.avatarUser = avatarUser;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setNameUser(String nameUser) {
        this.nameUser = nameUser;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setTimeComment(String timeComment) {
        this.timeComment = timeComment;
    }


}
