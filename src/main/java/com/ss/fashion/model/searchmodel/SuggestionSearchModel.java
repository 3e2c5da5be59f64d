/*
 * Holds one search suggestion as two separate strings, displayName and keyword. The class has
 * plain accessors and no logic tying the two together.
 */
package com.ss.fashion.model.searchmodel;

public class SuggestionSearchModel {
    private String displayName;
    private String keyword;

    public String getDisplayName() {
        return displayName;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

}
