/*
 * Holds a filter and sort response whose CommonModel payload is a FilterSortObject. A
 * FilterSortObject has a list of filter Types, each with a title, a request name and its Options,
 * plus a list of SortOptions. The toString overrides build readable text from the bottom up:
 * Option and SortOption give their name, Type gives its title and options, and FilterSortObject
 * joins it all with newlines.
 */
package com.ss.fashion.model.response.store;

import android.text.TextUtils;

import com.ss.fashion.model.CommonModel;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class FilterModel extends CommonModel<FilterModel.FilterSortObject> {
    public static class Option {
        private String name;
        private int value;

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(int value) {
            this.value = value;
        }

        /**
         * Returns only the name, so a list of options prints as names alone. A null name returns
         * null.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    public static class Type {
        private String requestName;
        private ArrayList<Option> options;
        private String title;

        public ArrayList<Option> getOptions() {
            return options;
        }

        public String getRequestName() {
            return requestName;
        }

        public String getTitle() {
            return title;
        }

        public void setOptions(ArrayList<Option> options) {
            this.options = options;
        }

        public void setRequestName(String requestName) {
            this.requestName = requestName;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            // ArrayList.toString calls each Option's toString, so a title "Size" with options S
            // and M gives "Size [S, M]". options must not be null here.
            return title + " " + options.toString();
        }
    }

    public static class SortOption {
        private String sortValue;
        private String sortName;

        public String getSortName() {
            return sortName;
        }

        public String getSortValue() {
            return sortValue;
        }

        public void setSortName(String sortName) {
            this.sortName = sortName;
        }

        public void setSortValue(String sortValue) {
            this.sortValue = sortValue;
        }

        @Override
        public String toString() {
            return sortName;
        }
    }

    public static class FilterSortObject {
        private ArrayList<Type> filterInfos;
        private ArrayList<SortOption> sortOptions;

        public ArrayList<Type> getFilterInfos() {
            return filterInfos;
        }

        public ArrayList<SortOption> getSortOptions() {
            return sortOptions;
        }

        public void setFilterInfos(ArrayList<Type> filterInfos) {
            this.filterInfos = filterInfos;
        }

        public void setSortOptions(ArrayList<SortOption> sortOptions) {
            this.sortOptions = sortOptions;
        }

        @Override
        public String toString() {
            // Puts one Type per line, then one sort option per line. For example, two types and
            // one sort option give three lines. Both lists must be non-null, or toArray() throws.
            return TextUtils.join("\n", filterInfos.toArray())
                    + "\n"
                    + TextUtils.join("\n", sortOptions.toArray());
        }
    }
}
