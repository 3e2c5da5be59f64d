/*
 * Models a response that lists business-information choices as a four-level tree. Categories hold
 * subcategories, subcategories hold information entries, and entries hold options. Every level
 * carries an icon and a selected flag, so a choice can be marked at any depth. Each level's
 * toString returns one text field, so string conversion shows a label rather than the full object.
 * The outer envelope adds a numeric code, a status text and an untyped message.
 */
package com.ss.fashion.model.response.store;

import java.util.List;

public class BusinessInforData {
    private int code;
    private List<Contents> contents;
    /**
     * message is typed Object so it can hold any value from the sender. Check its runtime type
     * before use.
     */
    private Object message;
    private String status;

    public int getCode() {
        return code;
    }

    public List<Contents> getContents() {
        return contents;
    }

    public Object getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContents(List<Contents> contents) {
        this.contents = contents;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public static class Contents {
        private int catId;
        private String catName;
        private String icon;
        /**
         * The field is named selected, the getter isSelected() and the setter setIsSelected().
         * Under JavaBeans naming the read and write sides therefore map to different property
         * names (selected versus isSelected), and the same pattern repeats at every level below.
         */
        private boolean selected;
        private List<SubCategories> subCategories;

        public int getCatId() {
            return catId;
        }

        public String getCatName() {
            return catName;
        }

        public String getIcon() {
            return icon;
        }

        public List<SubCategories> getSubCategories() {
            return subCategories;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setCatId(int catId) {
            this.catId = catId;
        }

        public void setCatName(String catName) {
            this.catName = catName;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setIsSelected(boolean selected) {
            this.selected = selected;
        }

        public void setSubCategories(List<SubCategories> subCategories) {
            this.subCategories = subCategories;
        }

        /**
         * Returns catName alone, so anything that renders a category through toString shows just
         * its name. It returns null when catName was never set.
         */
        public String toString() {
            return catName;
        }

        public static class SubCategories {
            private List<BusinessInfo> businessInfo;
            private String icon;
            private boolean selected;
            private int subCatId;
            private String subCatName;

            public List<BusinessInfo> getBusinessInfo() {
                return businessInfo;
            }

            public String getIcon() {
                return icon;
            }

            public int getSubCatId() {
                return subCatId;
            }

            public String getSubCatName() {
                return subCatName;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setBusinessInfo(List<BusinessInfo> businessInfo) {
                this.businessInfo = businessInfo;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setIsSelected(boolean selected) {
                this.selected = selected;
            }

            public void setSubCatId(int subCatId) {
                this.subCatId = subCatId;
            }

            public void setSubCatName(String subCatName) {
                this.subCatName = subCatName;
            }

            /**
             * Returns subCatName alone, or null when it was never set.
             */
            public String toString() {
                return subCatName;
            }

            public static class BusinessInfo {
                private String icon;
                private List<Options> options;
                /**
                 * requestName, not title, is what toString returns for an entry, so string
                 * conversion gives this name even when a title is set.
                 */
                private String requestName;
                private boolean selected;
                private String title;
                private String type;
                /**
                 * value is an int held next to the options list. Nothing here ties it to any
                 * option's value or to which options are selected.
                 */
                private int value;

                public String getIcon() {
                    return icon;
                }

                public List<Options> getOptions() {
                    return options;
                }

                public String getRequestName() {
                    return requestName;
                }

                public String getTitle() {
                    return title;
                }

                public String getType() {
                    return type;
                }

                public int getValue() {
                    return value;
                }

                public boolean isSelected() {
                    return selected;
                }

                public void setIcon(String icon) {
                    this.icon = icon;
                }

                public void setIsSelected(boolean selected) {
                    this.selected = selected;
                }

                public void setOptions(List<Options> options) {
                    this.options = options;
                }

                public void setRequestName(String requestName) {
                    this.requestName = requestName;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public void setValue(int value) {
                    this.value = value;
                }

                /**
                 * Returns requestName, or null when it was never set.
                 */
                public String toString() {
                    return requestName;
                }

                /**
                 * Leaf level. Each option has its own value, independent of the value on the entry
                 * that holds it.
                 */
                public static class Options {
                    private String icon;
                    private String name;
                    private boolean selected;
                    /**
                     * selected and status are two separate booleans, and setting one never changes
                     * the other.
                     */
                    private boolean status;
                    private int value;

                    public String getIcon() {
                        return icon;
                    }

                    public String getName() {
                        return name;
                    }

                    public int getValue() {
                        return value;
                    }

                    public boolean isSelected() {
                        return selected;
                    }

                    public boolean isStatus() {
                        return status;
                    }

                    public void setIcon(String icon) {
                        this.icon = icon;
                    }

                    public void setIsSelected(boolean selected) {
                        this.selected = selected;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public void setStatus(boolean status) {
                        this.status = status;
                    }

                    public void setValue(int value) {
                        this.value = value;
                    }

                    /**
                     * Returns name, or null when it was never set.
                     */
                    public String toString() {
                        return name;
                    }
                }
            }
        }
    }
}
