package com.ss.fashion.model.chat;

/**
 * Size of an image sent in a chat message.
 */
public class ImageSize {
    private int width;
    private int height;

    public ImageSize() {
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
