/*
 * Describes the business details chosen for one store as a nested tree. A store id sits over a
 * list of categories, each category holds subcategories, and each subcategory holds typed entries
 * whose chosen options travel as one string. Callers build the tree top-down through the setters.
 * No level validates ids or replaces a null list, so a reader walking the tree has to handle null
 * at each depth.
 */
package com.ss.fashion.model.request.store;

import java.util.List;

public class SaveStoreDetail {
    /**
     * Category lists are stored by reference from the setter and read back as null if never set.
     */
    private List<Contents> contents;
    private int storeId;

    public List<Contents> getContents() {
        return contents;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setContents(List<Contents> contents) {
        this.contents = contents;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    /**
     * Category level. catId and catName are set separately, so nothing here keeps the two
     * consistent. It is a slimmer shape than BusinessInforData.Contents, with no icon or selected
     * flag.
     */
    public static class Contents {
        private int catId;
        private String catName;
        private List<SubCategories> subCategories;

        public int getCatId() {
            return catId;
        }

        public String getCatName() {
            return catName;
        }

        public List<SubCategories> getSubCategories() {
            return subCategories;
        }

        public void setCatId(int catId) {
            this.catId = catId;
        }

        public void setCatName(String catName) {
            this.catName = catName;
        }

        public void setSubCategories(List<SubCategories> subCategories) {
            this.subCategories = subCategories;
        }

        /**
         * Subcategory level, holding the entries chosen under one subcategory.
         */
        public static class SubCategories {
            private List<BusinessInfo> businessInfo;
            private int subCatId;
            private String subCatName;

            public List<BusinessInfo> getBusinessInfo() {
                return businessInfo;
            }

            public int getSubCatId() {
                return subCatId;
            }

            public String getSubCatName() {
                return subCatName;
            }

            public void setBusinessInfo(List<BusinessInfo> businessInfo) {
                this.businessInfo = businessInfo;
            }

            public void setSubCatId(int subCatId) {
                this.subCatId = subCatId;
            }

            public void setSubCatName(String subCatName) {
                this.subCatName = subCatName;
            }

            /**
             * selectedOptions is one String, not a list, so several choices have to share that
             * single string, and the reader has to split it the same way the writer joined it.
             */
            public static class BusinessInfo {
                private String selectedOptions;
                private String type;

                public String getSelectedOptions() {
                    return selectedOptions;
                }

                public String getType() {
                    return type;
                }

                public void setSelectedOptions(String selectedOptions) {
                    this.selectedOptions = selectedOptions;
                }

                public void setType(String type) {
                    this.type = type;
                }
            }
        }
    }
}
