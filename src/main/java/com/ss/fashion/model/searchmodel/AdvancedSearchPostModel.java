/*
 * Holds the criteria for an advanced search: brand, category and business id lists, price, rating,
 * keyword, saleOff, a lat/lng point with distance, and from/size paging. It is Serializable, so a
 * filled instance can be passed around whole. The no-arg constructor keeps the default size, and
 * setters fill fields one at a time. The long constructor sets every field except isSale and
 * groupId.
 */
package com.ss.fashion.model.searchmodel;

import java.io.Serializable;
import java.util.List;

public class AdvancedSearchPostModel implements Serializable {
    /**
     * This is public static and not final, so assigning it changes the default size only for
     * instances created after that. Existing objects keep the size they already have.
     */
    public static int DEFAULT_SIZE = 40;
    /**
     * The full constructor does not set this, so it stays false until setSale is called.
     */
    private boolean isSale;
    //    mảng id thương hiệu
    private List<Integer> brandIds;
    //    mảng id danh mục
    private List<Integer> catIds;
    //    mảng id lĩnh vực ngành nghề
    private List<Integer> businessIds;
    private int price;
    private int rating;
    // keyword tìm kiếm
    private String keyword;
    private int saleOff;
    private double lat;
    private double lng;
    private int distance;

    // dùng để paging, mặc định from = 0, size = 40.
    private int from;
    /**
     * The field initializer runs before the constructor body. So the full constructor's size
     * argument overrides 40, while the no-arg constructor keeps it.
     */
    private int size = DEFAULT_SIZE;

    /**
     * Only setGroupId sets this. It is 0 otherwise.
     */
    private int groupId;


    public AdvancedSearchPostModel() {

    }

    /**
     * The order is lat, lng, then the lists, and distance comes last after from and size. Because
     * from, size and distance are all ints, swapping them still compiles. For example, passing (…,
     * 0, 40, 5) sets from=0, size=40 and distance=5.
     */
    public AdvancedSearchPostModel(double lat, double lng, List<Integer> brandIds, List<Integer> catIds, List<Integer> businessIds, int price, int rating, String keyword, int saleOff, int from, int size, int distance) {
        this.lat = lat;
        this.lng = lng;
        this.brandIds = brandIds;
        this.catIds = catIds;
        this.businessIds = businessIds;
        this.price = price;
        this.rating = rating;
        this.keyword = keyword;
        this.saleOff = saleOff;
        this.from = from;
        this.size = size;
        this.distance = distance;
    }

    public List<Integer> getBrandIds() {
        return brandIds;
    }

    public List<Integer> getBusinessIds() {
        return businessIds;
    }

    public List<Integer> getCatIds() {
        return catIds;
    }

    public int getDistance() {
        return distance;
    }

    public int getFrom() {
        return from;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getKeyword() {
        return keyword;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getPrice() {
        return price;
    }

    public int getRating() {
        return rating;
    }

    public int getSaleOff() {
        return saleOff;
    }

    public int getSize() {
        return size;
    }

    public boolean isSale() {
        return isSale;
    }

    public void setBrandIds(List<Integer> brandIds) {
        this.brandIds = brandIds;
    }

    public void setBusinessIds(List<Integer> businessIds) {
        this.businessIds = businessIds;
    }

    public void setCatIds(List<Integer> catIds) {
        this.catIds = catIds;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setSale(boolean sale) {
        isSale = sale;
    }

    public void setSaleOff(int saleOff) {
        this.saleOff = saleOff;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
