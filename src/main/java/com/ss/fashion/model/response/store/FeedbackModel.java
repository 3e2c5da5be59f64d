/*
 * Holds one feedback listing (contents plus totalItem, message, status and code), the nested
 * FeedbackContent type for a single comment, and FeedbackUploadModel for the fields sent when
 * posting. A FeedbackContent can carry replies of the same type in childComment, so the data forms
 * a two-level tree. flat() is the only method with logic: it walks contents and turns that tree
 * into one list. Every other member is a plain getter or setter with no checks.
 */
package com.ss.fashion.model.response.store;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class FeedbackModel {
    private List<FeedbackContent> contents;
    private int totalItem;
    private String message;
    private String status;
    private int code;

    /**
     * Builds a new list with each top-level item followed at once by its direct replies, in their
     * stored order. For example, contents [A (replies B, C), D] gives [A, B, C, D]. Only one level
     * is walked, so replies nested inside B's own childComment are not added. The items are the
     * same objects as in contents, not copies. contents must be set first, because a for-each over
     * a null list throws NullPointerException.
     */
    public List<FeedbackContent> flat() {
        List<FeedbackContent> list = new ArrayList<>();
        for (FeedbackContent item : contents) {
            list.add(item);
            // A null childComment and an empty one are both treated as having no replies, so
            // either may come in.
            if (item.getChildComment() != null && item.getChildComment().size() > 0) {
                for (FeedbackContent child : item.getChildComment()) {
                    list.add(child);
                }
            }
        }
        return list;
    }

    /**
     * One comment or reply. Its childComment holds more FeedbackContent objects, which is the
     * shape flat() relies on.
     */
    public static class FeedbackContent {
        private String content;
        /**
         * This is a boxed Integer, so it can be null. Nothing here keeps it in step with
         * childComment.size().
         */
        private Integer totalChildComment;
        private int storeId;
        private int id;
        private String username;
        private String sourceIp;
        private int userId;
        private int parentId;
        private long createdDate;
        private String avatar;
        private long modifiedDate;
        private double rate;
        private boolean owner;
        /**
         * This may be null. flat() checks for null before reading it, but other callers of
         * getChildComment() must check too.
         */
        private List<FeedbackContent> childComment;

        public String getAvatar() {
            return avatar;
        }

        public List<FeedbackContent> getChildComment() {
            return childComment;
        }

        public String getContent() {
            return content;
        }

        public long getCreatedDate() {
            return createdDate;
        }

        public int getId() {
            return id;
        }

        public long getModifiedDate() {
            return modifiedDate;
        }

        public int getParentId() {
            return parentId;
        }

        public double getRate() {
            return rate;
        }

        public String getSourceIp() {
            return sourceIp;
        }

        public int getStoreId() {
            return storeId;
        }

        public Integer getTotalChildComment() {
            return totalChildComment;
        }

        public int getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public boolean isOwner() {
            return owner;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setChildComment(List<FeedbackContent> childComment) {
            this.childComment = childComment;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreatedDate(long createdDate) {
            this.createdDate = createdDate;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setModifiedDate(long modifiedDate) {
            this.modifiedDate = modifiedDate;
        }

        public void setOwner(boolean owner) {
            this.owner = owner;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }

        public void setSourceIp(String sourceIp) {
            this.sourceIp = sourceIp;
        }

        public void setStoreId(int storeId) {
            this.storeId = storeId;
        }

        public void setTotalChildComment(Integer totalChildComment) {
            this.totalChildComment = totalChildComment;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    public List<FeedbackContent> getContents() {
        return contents;
    }

    public int getTotalItem() {
        return totalItem;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContents(List<FeedbackContent> contents) {
        this.contents = contents;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalItem(int totalItem) {
        this.totalItem = totalItem;
    }

    /**
     * Fields for posting feedback. The ids here are Strings and rate is a float, while
     * FeedbackContent uses int ids and a double rate, so values must be converted when moving
     * between the two.
     */
    public static class FeedbackUploadModel {
        private float rate;
        private String productId;
        private String userId;
        /**
         * Defaults to 0 when the setter is never called.
         */
        private int parentId;
        private String storeId;
        private String content;

        public String getContent() {
            return content;
        }

        public int getParentId() {
            return parentId;
        }

        public String getProductId() {
            return productId;
        }

        public float getRate() {
            return rate;
        }

        public String getStoreId() {
            return storeId;
        }

        public String getUserId() {
            return userId;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setRate(float rate) {
            this.rate = rate;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
