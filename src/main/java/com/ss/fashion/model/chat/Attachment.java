/*
 * Bean holding a message's file list, null until setFiles; the empty constructor and accessors let
 * it be mapped field by field.
 */
package com.ss.fashion.model.chat;

import java.util.List;

/**
 * The files sent with one chat message.
 */
public class Attachment {
    private List<FileMessage> files;

    public Attachment() {
    }

    public List<FileMessage> getFiles() {
        return files;
    }

    public void setFiles(List<FileMessage> files) {
        this.files = files;
    }
}
