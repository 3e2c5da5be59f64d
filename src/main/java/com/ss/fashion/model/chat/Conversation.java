/*
 * Pairs a settable conversation id with a message list. The constructor starts the list empty, and
 * the list has only a getter.
 */
package com.ss.fashion.model.chat;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

@Getter
public class Conversation {
    @Setter
    private String conversationId;
    private ArrayList<Message> listMessageData;

    public Conversation() {
        listMessageData = new ArrayList<Message>();
    }
}
