/*
 * Holds the values for saving one product of a store: id and category links, price, descriptive
 * text, photos, and an optional sale block. It is a plain data holder with no checks and no logic,
 * so every value is kept exactly as given. The list setters keep the caller's list reference, so
 * later changes to that list show through the getters. Numeric fields that are never set read back
 * as 0.
 */
package com.ss.fashion.model.request.store;

import java.util.List;

public class SaveProductRequest {

    /**
     * id defaults to 0 when never set, and a caller cannot tell that apart from an explicit 0.
     */
    private int id;
    private int storeId;
    private int categoryId;
    private int productType;
    private int purpose;
    private String productName;
    /**
     * price is a whole int, so any fractional amount is lost before it reaches this object, unlike
     * saleValue below, which is a double.
     */
    private int price;
    private String description;
    private String size;
    private int material;
    /**
     * New photos are held as strings, while oldPhotoList below holds Integer values. The two lists
     * are independent, and either reads back as null if its setter was never called.
     */
    private List<String> photoList;
    private int boostUpPoint;
    private int subCatId;
    /**
     * position can be read through its getter.
     */
    private int position;

    //dung cho upload anh
    private List<Integer> oldPhotoList;

    //chuong trinh khuyen mai
    private String saleDescription;
    /**
     * saleValue is a double, while saleOffPrice is an int. Nothing here derives either one from
     * the other or from price, so the three can disagree.
     */
    private double saleValue;
    private String saleStartDate;
    private String saleEndDate;
    private int saleOffPrice;
    /**
     * Sale flag held as an int rather than a boolean, with no range check.
     */
    private int isSale;
    private String salePhoto;

    public int getBoostUpPoint() {
        return boostUpPoint;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public int getIsSale() {
        return isSale;
    }

    public int getMaterial() {
        return material;
    }

    public List<Integer> getOldPhotoList() {
        return oldPhotoList;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public int getPosition() {
        return position;
    }

    public int getPrice() {
        return price;
    }

    public String getProductName() {
        return productName;
    }

    public int getProductType() {
        return productType;
    }

    public int getPurpose() {
        return purpose;
    }

    public String getSaleDescription() {
        return saleDescription;
    }

    public String getSaleEndDate() {
        return saleEndDate;
    }

    public int getSaleOffPrice() {
        return saleOffPrice;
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

    public String getSize() {
        return size;
    }

    public int getStoreId() {
        return storeId;
    }

    public int getSubCatId() {
        return subCatId;
    }

    public void setBoostUpPoint(int boostUpPoint) {
        this.boostUpPoint = boostUpPoint;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsSale(int isSale) {
        this.isSale = isSale;
    }

    public void setMaterial(int material) {
        this.material = material;
    }

    public void setOldPhotoList(List<Integer> oldPhotoList) {
        this.oldPhotoList = oldPhotoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public void setPurpose(int purpose) {
        this.purpose = purpose;
    }

    public void setSaleDescription(String saleDescription) {
        this.saleDescription = saleDescription;
    }

    public void setSaleEndDate(String saleEndDate) {
        this.saleEndDate = saleEndDate;
    }

    public void setSaleOffPrice(int saleOffPrice) {
        this.saleOffPrice = saleOffPrice;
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

    public void setSize(String size) {
        this.size = size;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setSubCatId(int subCatId) {
        this.subCatId = subCatId;
    }
}
