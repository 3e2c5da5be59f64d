/*
 * Carries a store status reply: a code, status text, an untyped message, and a ContentModel that
 * pairs a CheckModel of three booleans with a CountModel of two counters. The three nested classes
 * are inner, not static, so each instance is tied to an enclosing StoreStatusModel and must be
 * created through one, as in outer.new CheckModel(). Unlike Store, none of these classes
 * implements Serializable.
 */
package com.ss.fashion.model;

public class StoreStatusModel {


    private int code;
    private ContentModel contents;
    /**
     * Typed as Object, so any value can be set and callers must check its runtime type before
     * using it.
     */
    private Object message;
    private String status;

    public int getCode() {
        return code;
    }

    public ContentModel getContents() {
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

    public void setContents(ContentModel contents) {
        this.contents = contents;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public class ContentModel{
        /**
         * These field names start with capitals while the setter parameters are lowercase; Java is
         * case-sensitive, so check and Check are different names and the setters assign without
         * this.
         */
        private CheckModel Check;
        private CountModel Count;

        public CheckModel getCheck() {
            return Check;
        }

        public CountModel getCount() {
            return Count;
        }

        public void setCheck(CheckModel check) {
            Check = check;
        }

        public void setCount(CountModel count) {
            Count = count;
        }
    }

    public class CheckModel{
        private boolean dislikeStore;
        private boolean favorite;
        private boolean likeStore;

        public boolean isDislikeStore() {
            return dislikeStore;
        }

        public boolean isFavorite() {
            return favorite;
        }

        public boolean isLikeStore() {
            return likeStore;
        }

        public void setDislikeStore(boolean dislikeStore) {
            this.dislikeStore = dislikeStore;
        }

        public void setFavorite(boolean favorite) {
            this.favorite = favorite;
        }

        public void setLikeStore(boolean likeStore) {
            this.likeStore = likeStore;
        }
    }

    /**
     * These counters are separate from Store.like and Store.dislike; nothing here keeps them in
     * sync.
     */
    public class CountModel{
        private int dislikeCounter;
        private int likeCounter;

        public int getDislikeCounter() {
            return dislikeCounter;
        }

        public int getLikeCounter() {
            return likeCounter;
        }

        public void setDislikeCounter(int dislikeCounter) {
            this.dislikeCounter = dislikeCounter;
        }

        public void setLikeCounter(int likeCounter) {
            this.likeCounter = likeCounter;
        }
    }
}
