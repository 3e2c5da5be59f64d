/*
 * Upper bounds of 800 for image width and height, as interface constants.
 */
package com.ss.fashion.utils;

public interface ImageSizeConstants {

    Integer MAX_WIDTH = 800;

    Integer MAX_HEIGHT = 800;
}
