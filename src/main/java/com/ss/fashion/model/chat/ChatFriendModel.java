/*
 * Holds a chat reply with a code, a status, an untyped message, and a ContentModel that carries a
 * conversation id and a nullable friend flag.
 */
package com.ss.fashion.model.chat;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ChatFriendModel {

    private int code;
    private ContentModel contents;
    private Object message;
    private String status;


    public class ContentModel {
        /**
         * These Lombok annotations cover only conversationId. isFriend is reached through the
         * hand-written getFriend and setFriend.
         */
        @Getter
        @Setter
        private String conversationId;
        private Boolean isFriend;

        public Boolean getFriend() {
            return isFriend;
        }

        public void setFriend(Boolean isFriend) {
            this.isFriend = isFriend;
        }
    }

}
