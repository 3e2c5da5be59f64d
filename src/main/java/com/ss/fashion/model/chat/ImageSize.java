/*
 * Has no fields, so every instance carries no data.
 */
package com.ss.fashion.model.chat;

/**
 * Size of an image sent in a chat message. The app reads and writes none of its values.
 */
public class ImageSize {

    public ImageSize() {
    }
}
