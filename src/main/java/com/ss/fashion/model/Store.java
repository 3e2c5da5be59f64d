/*
 * Holds one store's data as a plain mutable bean: text fields for contact, location, hours and
 * sale details, numeric ratings and counters, a few boolean flags, and a nested StoreSummary of
 * totals. Every member is a private field reached through a getter and setter with no checks,
 * conversion or defaults, so an unset object reads null, 0, 0.0 or false. Store and StoreSummary
 * both implement Serializable, so a Store can be written as one object graph together with its
 * summary and its brand and category lists. No method depends on another or on call order.
 */
package com.ss.fashion.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Default Java serialization writes every non-transient field, so any field added here must be of
 * a serializable type or be null when written; otherwise writing a Store throws
 * NotSerializableException.
 */
public class Store implements Serializable {
    private String address;
    /**
     * Kept as the concrete ArrayList type; the getter returns and the setter stores this same
     * reference, so changes a caller makes to the list show up in this Store and the other way
     * round.
     */
    private ArrayList<String> brandNames;
    /**
     * Shares its list the same way as brandNames: no copy is taken on get or set, and it stays
     * null until set.
     */
    private ArrayList<String> catNames;
    private String city;
    /**
     * Opening and closing times, like hours and the sale dates below, are raw strings; this class
     * does no parsing or format check on them.
     */
    private String closeTime;
    private double costRating;
    private String description;
    private int dislike;
    private String district;
    private String email;
    private String facebook;
    private int followerCounter;
    private int groupId;
    private String hours;
    /**
     * An int defaulting to 0, so a Store that was never given an id reads 0.
     */
    private int id;
    private double infaRating;
    /**
     * An int, not a boolean; the class stores whatever number it is given and gives no value a
     * special meaning.
     */
    private int isSale;
    /**
     * Latitude and longitude are strings; a caller needing numbers must parse them and handle null
     * or malformed text itself.
     */
    private String latitude;
    private int like;
    private String longitude;
    private String newProductInfo;
    private String openTime;
    private String poster;
    private double productRating;
    private String saleContent;
    private String saleEndDate;
    private String saleOffName;
    private String saleStartDate;
    private double saleValue;
    private double sellingAttitudeRating;
    private int status;
    private String storeName;
    private int storeSale;
    private String tel;
    private int userId;
    private int viewCounter;
    private String website;
    /**
     * Held as ready text; nothing in this class derives it from saleEndDate, so whoever sets one
     * must also set the other to keep them consistent.
     */
    private String saleOffRemainTime;
    /**
     * Stored as given; no distance is computed here from latitude and longitude.
     */
    private String distance;
    private String salePhoto;
    /**
     * Separate from costRating, infaRating, productRating and sellingAttitudeRating; no method
     * combines them, so this holds only what was last set.
     */
    private double rating;
    private String segment;
    /**
     * Defaults to false on a new Store, so an object never passed to setOwned reads as not owned.
     */
    private boolean owned; //true: user owns store
    /**
     * Both flags default to false until set, and nothing in this class acts on them.
     */
    private boolean ableAddProduct;
    private boolean ableAddService;

    public boolean isAbleAddProduct() {
        return ableAddProduct;
    }

    public boolean isAbleAddService() {
        return ableAddService;
    }

    public void setAbleAddProduct(boolean ableAddProduct) {
        this.ableAddProduct = ableAddProduct;
    }

    public void setAbleAddService(boolean ableAddService) {
        this.ableAddService = ableAddService;
    }

    public double getSaleValue() {
        return saleValue;
    }

    public void setSaleValue(double saleValue) {
        this.saleValue = saleValue;
    }

    public String getSalePhoto() {
        return salePhoto;
    }

    public void setSalePhoto(String salePhoto) {
        this.salePhoto = salePhoto;
    }

    public boolean isOwned() {
        return owned;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
    public String getSaleOffRemainTime() {
        return saleOffRemainTime;
    }

    public void setSaleOffRemainTime(String saleOffRemainTime) {
        this.saleOffRemainTime = saleOffRemainTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    /**
     * The field and its getter share the name isStreamingReject, which Java allows since fields
     * and methods live in separate namespaces; with the setter named setStreamingReject,
     * bean-style tools pair them as a boolean property called streamingReject.
     */
    private boolean isStreamingReject;
    private String rejectDeleteReason;
    /**
     * Null until setStoreSummary runs, so code reading totals through getStoreSummary() must check
     * for null first.
     */
    private StoreSummary storeSummary;

    public boolean isStreamingReject() {
        return isStreamingReject;
    }

    public String getRejectDeleteReason() {
        return rejectDeleteReason;
    }

    public void setRejectDeleteReason(String rejectDeleteReason) {
        this.rejectDeleteReason = rejectDeleteReason;
    }

    /**
     * The parameter name differs from the field name, so the assignment reaches the field without
     * this.
     */
    public void setStreamingReject(boolean streamingReject) {
        isStreamingReject = streamingReject;
    }

    public StoreSummary getStoreSummary() {
        return storeSummary;
    }

    public void setStoreSummary(StoreSummary storeSummary) {
        this.storeSummary = storeSummary;
    }

    /**
     * Static nested, so it is created without an enclosing Store; it implements Serializable
     * itself so that it can be written inside a serialized Store. All sixteen counters are ints
     * that start at 0 and accept any value.
     */
    public static class StoreSummary implements Serializable{
        private int saleClickCounter;
        private int saleViewCounter;
        private int totalCall;
        private int totalComment;
        /**
         * These totals are independent of Store's own like and dislike fields; nothing keeps the
         * two in step.
         */
        private int totalDislikes;
        private int totalLikes;
        /**
         * Not recomputed from the per-state order counts below; each counter holds only what its
         * own setter was last given.
         */
        private int totalOrder;
        private int totalOrderCancel;
        private int totalOrderClose;
        private int totalOrderInprogress;
        private int totalOrderOpen;
        private int totalOrderPending;
        private int totalOrderShipping;
        private int totalOrderReject;
        private int totalView;
        private int totalVoucherUsed;

        public int getSaleClickCounter() {
            return saleClickCounter;
        }

        public int getSaleViewCounter() {
            return saleViewCounter;
        }

        public int getTotalCall() {
            return totalCall;
        }

        public int getTotalComment() {
            return totalComment;
        }

        public int getTotalDislikes() {
            return totalDislikes;
        }

        public int getTotalLikes() {
            return totalLikes;
        }

        public int getTotalOrder() {
            return totalOrder;
        }

        public int getTotalOrderCancel() {
            return totalOrderCancel;
        }

        public int getTotalOrderClose() {
            return totalOrderClose;
        }

        public int getTotalOrderInprogress() {
            return totalOrderInprogress;
        }

        public int getTotalOrderOpen() {
            return totalOrderOpen;
        }

        public int getTotalOrderPending() {
            return totalOrderPending;
        }

        public int getTotalOrderReject() {
            return totalOrderReject;
        }

        public int getTotalOrderShipping() {
            return totalOrderShipping;
        }

        public int getTotalView() {
            return totalView;
        }

        public int getTotalVoucherUsed() {
            return totalVoucherUsed;
        }

        public void setSaleClickCounter(int saleClickCounter) {
            this.saleClickCounter = saleClickCounter;
        }

        public void setSaleViewCounter(int saleViewCounter) {
            this.saleViewCounter = saleViewCounter;
        }

        public void setTotalCall(int totalCall) {
            this.totalCall = totalCall;
        }

        public void setTotalComment(int totalComment) {
            this.totalComment = totalComment;
        }

        public void setTotalDislikes(int totalDislikes) {
            this.totalDislikes = totalDislikes;
        }

        public void setTotalLikes(int totalLikes) {
            this.totalLikes = totalLikes;
        }

        public void setTotalOrder(int totalOrder) {
            this.totalOrder = totalOrder;
        }

        public void setTotalOrderCancel(int totalOrderCancel) {
            this.totalOrderCancel = totalOrderCancel;
        }

        public void setTotalOrderClose(int totalOrderClose) {
            this.totalOrderClose = totalOrderClose;
        }

        public void setTotalOrderInprogress(int totalOrderInprogress) {
            this.totalOrderInprogress = totalOrderInprogress;
        }

        public void setTotalOrderOpen(int totalOrderOpen) {
            this.totalOrderOpen = totalOrderOpen;
        }

        public void setTotalOrderPending(int totalOrderPending) {
            this.totalOrderPending = totalOrderPending;
        }

        public void setTotalOrderReject(int totalOrderReject) {
            this.totalOrderReject = totalOrderReject;
        }

        public void setTotalOrderShipping(int totalOrderShipping) {
            this.totalOrderShipping = totalOrderShipping;
        }

        public void setTotalView(int totalView) {
            this.totalView = totalView;
        }

        public void setTotalVoucherUsed(int totalVoucherUsed) {
            this.totalVoucherUsed = totalVoucherUsed;
        }
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns the stored list itself, or null if setBrandNames was never called.
     */
    public ArrayList<String> getBrandNames() {
        return brandNames;
    }

    public ArrayList<String> getCatNames() {
        return catNames;
    }

    public String getCity() {
        return city;
    }

    public double getCostRating() {
        return costRating;
    }

    public String getDescription() {
        return description;
    }

    public int getDislike() {
        return dislike;
    }

    public String getDistrict() {
        return district;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebook() {
        return facebook;
    }

    public int getFollowerCounter() {
        return followerCounter;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getHours() {
        return hours;
    }

    public int getId() {
        return id;
    }

    public double getInfaRating() {
        return infaRating;
    }

    public int getIsSale() {
        return isSale;
    }

    public String getLatitude() {
        return latitude;
    }

    public int getLike() {
        return like;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getNewProductInfo() {
        return newProductInfo;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getPoster() {
        return poster;
    }

    public double getProductRating() {
        return productRating;
    }

    public String getSaleContent() {
        return saleContent;
    }

    public String getSaleEndDate() {
        return saleEndDate;
    }

    public String getSaleOffName() {
        return saleOffName;
    }

    public String getSaleStartDate() {
        return saleStartDate;
    }

    public double getSellingAttitudeRating() {
        return sellingAttitudeRating;
    }

    public int getStatus() {
        return status;
    }

    public String getStoreName() {
        return storeName;
    }

    public int getStoreSale() {
        return storeSale;
    }

    public String getTel() {
        return tel;
    }

    public int getUserId() {
        return userId;
    }

    public int getViewCounter() {
        return viewCounter;
    }

    public String getWebsite() {
        return website;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Keeps the caller's list reference; later changes to that list are seen through
     * getBrandNames.
     */
    public void setBrandNames(ArrayList<String> brandNames) {
        this.brandNames = brandNames;
    }

    public void setCatNames(ArrayList<String> catNames) {
        this.catNames = catNames;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Takes an int that Java widens to the double field, so setCostRating(4) stores 4.0.
     */
    public void setCostRating(int costRating) {
        this.costRating = costRating;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDislike(int dislike) {
        this.dislike = dislike;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setFollowerCounter(int followerCounter) {
        this.followerCounter = followerCounter;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Same int-to-double widening as setCostRating: setInfaRating(3) stores 3.0.
     */
    public void setInfaRating(int infaRating) {
        this.infaRating = infaRating;
    }

    public void setIsSale(int isSale) {
        this.isSale = isSale;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setNewProductInfo(String newProductInfo) {
        this.newProductInfo = newProductInfo;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    /**
     * Widens its int argument into the double productRating field.
     */
    public void setProductRating(int productRating) {
        this.productRating = productRating;
    }

    public void setSaleContent(String saleContent) {
        this.saleContent = saleContent;
    }

    public void setSaleEndDate(String saleEndDate) {
        this.saleEndDate = saleEndDate;
    }

    public void setSaleOffName(String saleOffName) {
        this.saleOffName = saleOffName;
    }

    public void setSaleStartDate(String saleStartDate) {
        this.saleStartDate = saleStartDate;
    }

    /**
     * Widens its int argument into the double sellingAttitudeRating field.
     */
    public void setSellingAttitudeRating(int sellingAttitudeRating) {
        this.sellingAttitudeRating = sellingAttitudeRating;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setStoreSale(int storeSale) {
        this.storeSale = storeSale;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setViewCounter(int viewCounter) {
        this.viewCounter = viewCounter;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
