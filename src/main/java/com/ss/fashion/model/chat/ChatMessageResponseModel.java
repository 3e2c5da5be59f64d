/*
 * Response model whose content is a list of MessageModel summaries. Each summary gives a
 * conversation id, name, avatar, last message, its date as a string, and an unread count.
 */
package com.ss.fashion.model.chat;

import com.ss.fashion.model.CommonModel;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

public class ChatMessageResponseModel extends CommonModel<ArrayList<ChatMessageResponseModel.MessageModel>> {

    @Getter
    @Setter
    public static class MessageModel {
        private String avatar;
        private String conversationId;
        private String lastMessage;
        private String lastMessageDate;
        private String name;
        /**
         * This is boxed, so it can be null rather than zero.
         */
        private Integer unReadMsg;
    }
}
