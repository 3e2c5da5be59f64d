/*
 * Envelope whose contents is an ArrayList of store tags, each a numeric id with its text, read
 * through getters.
 */
package com.ss.fashion.model.searchmodel;

import com.ss.fashion.model.CommonModel;

import java.util.ArrayList;

import lombok.Getter;

public class StoreTagModel extends CommonModel<ArrayList<StoreTagModel.StoreTag>> {

    @Getter
    public static class StoreTag {
        private int id;
        private String tag;
    }
}
