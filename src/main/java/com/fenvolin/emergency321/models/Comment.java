/*
 * Immutable pair of a comment's text and its rating, both set once in the constructor.
 */
package com.fenvolin.emergency321.models;

public class Comment {
    private final String mComment;
    private final int rate;

    public Comment(String comment, int rate) {
        this.mComment = comment;
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }

    public String getComment() {
        return this.mComment;
    }
}
