/*
 * Wraps a store-detail reply: a numeric code, a status string and a message around a Content that
 * carries the Store and a product display-type string. The outer class and Content implement
 * Serializable, so a whole reply, with its Store and that Store's summary, can be serialized
 * together. Product is declared inside Content with its own getters and setters, but no field of
 * Content holds one.
 */
package com.ss.fashion.model;

import java.io.Serializable;
import java.util.List;

/**
 * contents stays null until setContents runs, so reaching the Store needs a null check on both
 * getContents() and getStore().
 */
public class StoreDetailModel implements Serializable {
    private int code;
    private Content contents;
    private String message;
    private String status;

    public int getCode() {
        return code;
    }

    public Content getContents() {
        return contents;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContents(Content contents) {
        this.contents = contents;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    /**
     * Static, so it can be built without a StoreDetailModel instance.
     */
    public static class Content implements Serializable {
        private String proDisplayType;
        private Store store;

        public String getProDisplayType() {
            return proDisplayType;
        }

        public Store getStore() {
            return store;
        }

        public void setProDisplayType(String proDisplayType) {
            this.proDisplayType = proDisplayType;
        }

        public void setStore(Store store) {
            this.store = store;
        }

        /**
         * Unlike Content and the outer class, Product does not implement Serializable, so default
         * Java serialization cannot write a Product object.
         */
        public static class Product {
            private String description;
            private int id;
            /**
             * The field and getter share the name isSaleOff and the setter is setSaleOff, so
             * bean-style tools see a boolean property called saleOff.
             */
            private boolean isSaleOff;
            /**
             * Null until set; getter and setter pass the same list reference, with no copy.
             */
            private List<String> photoList;
            private double price;
            private String productName;
            private String saleEndDate;
            private String saleStartDate;
            /**
             * Kept as text here, while Store.saleValue is a double; moving a value between them
             * needs an explicit parse or format.
             */
            private String saleValue;

            public String getDescription() {
                return description;
            }

            public int getId() {
                return id;
            }

            public List<String> getPhotoList() {
                return photoList;
            }

            /**
             * The double field is autoboxed to a Double on return, so callers get an Object to
             * cast or unbox, while setPrice still takes a primitive double.
             */
            public Object getPrice() {
                return price;
            }

            public String getProductName() {
                return productName;
            }

            public String getSaleEndDate() {
                return saleEndDate;
            }

            public String getSaleStartDate() {
                return saleStartDate;
            }

            public String getSaleValue() {
                return saleValue;
            }

            public boolean isSaleOff() {
                return isSaleOff;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setPhotoList(List<String> photoList) {
                this.photoList = photoList;
            }

            public void setPrice(double price) {
                this.price = price;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public void setSaleEndDate(String saleEndDate) {
                this.saleEndDate = saleEndDate;
            }

            public void setSaleOff(boolean saleOff) {
                isSaleOff = saleOff;
            }

            public void setSaleStartDate(String saleStartDate) {
                this.saleStartDate = saleStartDate;
            }

            public void setSaleValue(String saleValue) {
                this.saleValue = saleValue;
            }
        }
    }




}
