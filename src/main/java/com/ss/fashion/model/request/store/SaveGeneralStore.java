/*
 * Carries the general information of one store as flat values and turns them into a Store model.
 * Callers fill the fields through the setters, read them back through the getters, and call
 * convertToResultStore once the fields are set to get a new Store built from them. Dates, times,
 * coordinates and rating are kept as strings. The sale flag is an int and the sale amount a
 * double. Apart from the conversion there is no logic and no validation.
 */
package com.ss.fashion.model.request.store;

import com.ss.fashion.model.Store;

/**
 * Plain request holder. Unset string fields stay null and unset numeric fields stay 0, and the
 * conversion passes those defaults on unchanged.
 */
public class SaveGeneralStore {
    private String address;
    private String city;
    private String closeTime;
    private String description;
    private String district;
    private String email;
    private String facebook;
    /**
     * Sale flag held as an int rather than a boolean. It is passed to Store.setIsSale as is, with
     * no range check here.
     */
    private int isSale;
    /**
     * Latitude and longitude stay strings and are passed through without parsing, so a malformed
     * coordinate is not caught in this class.
     */
    private String latitude;
    private String longitude;
    private String openTime;
    private String poster;
    /**
     * rating is only held for its getter and setter. The conversion below does not copy it to the
     * Store.
     */
    private String rating;
    private String saleContent;
    /**
     * Sale start and end dates are plain strings. Neither their format nor their order relative to
     * each other is checked.
     */
    private String saleEndDate;
    private String salePhoto;
    private String saleStartDate;
    private double saleValue;
    private String segment;
    /**
     * storeId and userId are only held for the getters. convertToResultStore leaves both off the
     * Store it builds.
     */
    private int storeId;
    private String storeName;
    private String tel;
    private int userId;
    private String website;

    /**
     * Builds a fresh Store on every call by passing each held value to the Store setter of the
     * same name. The values passed are strings or primitives, so changing this request afterwards
     * does not alter a Store already returned. Calling it twice gives two separate Store objects
     * with equal field values.
     */
    public Store convertToResultStore() {
        Store store = new Store();
        store.setAddress(address);
        store.setStoreName(storeName);
        store.setPoster(poster);
        store.setCity(city);
        store.setDistrict(district);

        store.setLatitude(latitude);
        store.setLongitude(longitude);
        store.setDescription(description);
        store.setSegment(segment);
        store.setWebsite(website);

        store.setCloseTime(closeTime);
        store.setOpenTime(openTime);
        store.setEmail(email);
        store.setFacebook(facebook);

        store.setTel(tel);
        store.setSaleContent(saleContent);
        store.setIsSale(isSale);
        store.setSaleStartDate(saleStartDate);
        store.setSaleEndDate(saleEndDate);
        store.setSalePhoto(salePhoto);
        store.setSaleValue(saleValue);
        // The status is the fixed literal -2110 on every converted Store, whatever this request
        // holds. No status is read from the input.
        store.setStatus(-2110);

        return store;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getDescription() {
        return description;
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

    public int getIsSale() {
        return isSale;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getPoster() {
        return poster;
    }

    public String getRating() {
        return rating;
    }

    public String getSaleContent() {
        return saleContent;
    }

    public String getSaleEndDate() {
        return saleEndDate;
    }

    public String getSalePhoto() {
        return salePhoto;
    }

    public String getSaleStartDate() {
        return saleStartDate;
    }

    public double getSaleValue() {
        return saleValue;
    }

    public String getSegment() {
        return segment;
    }

    public int getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getTel() {
        return tel;
    }

    public int getUserId() {
        return userId;
    }

    public String getWebsite() {
        return website;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public void setIsSale(int isSale) {
        this.isSale = isSale;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setSaleContent(String saleContent) {
        this.saleContent = saleContent;
    }

    public void setSaleEndDate(String saleEndDate) {
        this.saleEndDate = saleEndDate;
    }

    public void setSalePhoto(String salePhoto) {
        this.salePhoto = salePhoto;
    }

    public void setSaleStartDate(String saleStartDate) {
        this.saleStartDate = saleStartDate;
    }

    public void setSaleValue(double saleValue) {
        this.saleValue = saleValue;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
