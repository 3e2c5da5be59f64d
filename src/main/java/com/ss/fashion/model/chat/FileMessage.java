/*
 * Describes a chat file with its ids, names, kind, type, thumbnail URL, duration string and image
 * size. Lombok generates every accessor.
 */
package com.ss.fashion.model.chat;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FileMessage {
    private String dispayName;
    private String duration;
    private String fileId;
    private ImageSize imageSize;
    private String kind;
    private String name;
    private String thumbURL;
    private String type;
}
