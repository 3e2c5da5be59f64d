/*
 * One option of a single-choice list: an id, a label and a selected flag that is false until
 * setIsSelected(true). Nothing here keeps only one option selected, so whoever holds the list
 * clears the others.
 */
package com.ss.fashion.model.dto;

/**
 * One choice of a single-choice list.
 */
public class RadioModel {
    private int id;
    private String name;
    private boolean isSelected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
