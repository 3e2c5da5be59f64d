/*
 * A message record: the sender as a FromUser, text content, status and time strings, and an
 * optional Attachment listing files. Every field has a getter and setter and the constructor takes
 * no arguments, so each field maps by name, and any field not set stays null.
 */
package com.ss.fashion.model.chat;

/**
 * One chat message as stored in the realtime database; a plain bean so the database can read and
 * write it. time is UTC in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
 */
public class Message {
    private String id;
    private FromUser fromUser;
    private String content;
    /**
     * Its accessors are getdOS and setdOS, which keep the field's lowercase first letter after get
     * and set.
     */
    private String dOS;
    private String status;
    /**
     * The pattern is fixed width and zero-padded, so sorting these strings sorts the messages by
     * time.
     */
    private String time;
    private Attachment attachment;

    public Message() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public FromUser getFromUser() {
        return fromUser;
    }

    public void setFromUser(FromUser fromUser) {
        this.fromUser = fromUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getdOS() {
        return dOS;
    }

    public void setdOS(String dOS) {
        this.dOS = dOS;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }
}
