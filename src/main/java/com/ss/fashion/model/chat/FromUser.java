/*
 * Bean holding the sender's numeric id, 0 until setUserId is called.
 */
package com.ss.fashion.model.chat;

/**
 * The sender of a chat message.
 */
public class FromUser {
    private long userId;

    public FromUser() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
