/*
 * Models a response that carries a list of categories with their display settings, photos and
 * promotion entries. The envelope holds a numeric code, a status text and an untyped message. Each
 * category has colors, a position, a parent id and a subCategory flag, plus lists of photos and
 * promotions. Values are stored as received. The list is not ordered by position here, and no link
 * between a category and its parent is resolved.
 */
package com.ss.fashion.model.response.store;

import java.util.List;

public class CatListResponse {
    private int code;
    private List<Contents> contents;
    /**
     * message is typed Object and may hold any value. Check its runtime type before use.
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
        /**
         * Colors are plain strings with no format check, so a malformed value passes through
         * untouched.
         */
        private String backgroundColor;
        private String categoryName;
        private String categoryType;
        private String headerColor;
        private int id;
        /**
         * isDisplayed is read by isDisplayed() and written by setDisplayed(), so both sides share
         * one property named displayed. This differs from the isSelected/setIsSelected pairs
         * elsewhere in this package.
         */
        private boolean isDisplayed;
        private String menuColor;
        /**
         * parentId and subCategory are independent fields. Nothing here checks that a category
         * flagged as a subcategory has a matching parent id, and an unset parentId reads as 0.
         */
        private int parentId;
        /**
         * Photo and promotion lists are stored by reference and read back as null when never set.
         */
        private List<PhotoList> photoList;
        /**
         * position is only held. The contents list is not sorted by it here, so a caller that
         * needs that order must sort the list itself.
         */
        private int position;
        private List<PromotionList> promotionList;
        private boolean subCategory;

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getCategoryType() {
            return categoryType;
        }

        public String getHeaderColor() {
            return headerColor;
        }

        public int getId() {
            return id;
        }

        public String getMenuColor() {
            return menuColor;
        }

        public int getParentId() {
            return parentId;
        }

        public List<PhotoList> getPhotoList() {
            return photoList;
        }

        public int getPosition() {
            return position;
        }

        public List<PromotionList> getPromotionList() {
            return promotionList;
        }

        public boolean isDisplayed() {
            return isDisplayed;
        }

        public boolean isSubCategory() {
            return subCategory;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public void setCategoryType(String categoryType) {
            this.categoryType = categoryType;
        }

        public void setDisplayed(boolean displayed) {
            isDisplayed = displayed;
        }

        public void setHeaderColor(String headerColor) {
            this.headerColor = headerColor;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMenuColor(String menuColor) {
            this.menuColor = menuColor;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        public void setPhotoList(List<PhotoList> photoList) {
            this.photoList = photoList;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setPromotionList(List<PromotionList> promotionList) {
            this.promotionList = promotionList;
        }

        public void setSubCategory(boolean subCategory) {
            this.subCategory = subCategory;
        }

        /**
         * Photo entry holding only an id and a photo name.
         */
        public static class PhotoList {
            private int id;
            private String photoName;

            public int getId() {
                return id;
            }

            public String getPhotoName() {
                return photoName;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setPhotoName(String photoName) {
                this.photoName = photoName;
            }
        }

        /**
         * Promotion entry. type is a free string, and linkStoreId and youtubeVideoId are separate
         * fields, so which of them a given entry actually uses is not decided in this class.
         */
        public static class PromotionList {
            private int id;
            /**
             * linkStoreId is an int, so it reads as 0 when the data did not set it.
             */
            private int linkStoreId;
            private String name;
            private String thumbnailName;
            private String type;
            private String youtubeVideoId;

            public int getId() {
                return id;
            }

            public int getLinkStoreId() {
                return linkStoreId;
            }

            public String getName() {
                return name;
            }

            public String getThumbnailName() {
                return thumbnailName;
            }

            public String getType() {
                return type;
            }

            public String getYoutubeVideoId() {
                return youtubeVideoId;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setLinkStoreId(int linkStoreId) {
                this.linkStoreId = linkStoreId;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setThumbnailName(String thumbnailName) {
                this.thumbnailName = thumbnailName;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setYoutubeVideoId(String youtubeVideoId) {
                this.youtubeVideoId = youtubeVideoId;
            }
        }
    }
}
