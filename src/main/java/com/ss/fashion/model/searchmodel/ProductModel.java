/*
 * Holds a product list response whose CommonModel payload is an ArrayList of ProductContent.
 * ProductContent carries the product, store and sale fields plus lists of Photo and Video and one
 * FileZip. All these types are Serializable, so a whole product can be serialized. ProductContent
 * also implements ProductViewModel, which exposes only the getters a display needs. convert()
 * re-types a ProductContent list as ProductViewModel items, so code can work through the interface
 * alone.
 */
package com.ss.fashion.model.searchmodel;

import com.ss.fashion.model.CommonModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ProductModel extends CommonModel<ArrayList<ProductModel.ProductContent>> {


    /**
     * Serializing this needs every field type to be serializable. Photo, Video and FileZip
     * implement Serializable, and the lists start as ArrayList, which is serializable too.
     */
    public static class ProductContent implements ProductViewModel, Serializable {
        private int storeId;
        private String storePhoto;
        private int id;
        private String storeName;
        /**
         * The sale start and end dates are kept as raw Strings. Nothing here parses or checks
         * them.
         */
        private String saleStartDate;
        private int productOrderCounter;
        private String productName;
        private int position;
        private int productLike;
        private int productType;
        private int material;
        /**
         * price, saleOffPrice and saleValue are stored as given. No value is computed from the
         * others here.
         */
        private double saleOffPrice;
        private int boostUpPoint;
        private double price;
        private String description;
        private String saleEndDate;
        private FileZip fileZip;
        private int subCatId;
        private int purpose;
        private int productViewCounter;
        private int categoryId;
        private String salePhoto;
        private double saleValue;
        /**
         * This starts as an empty list, so a product that never had its photos set returns an
         * empty list, not null. Calling setPhotoList(null) replaces it with null.
         */
        private List<Photo> photoList = new ArrayList<>();

        /**
         * This starts empty for the same reason as photoList.
         */
        private List<Video> videoList = new ArrayList<>();

        /**
         * Sale state is an int, not a boolean. It is returned by both getIsSale() and the
         * interface method isSale().
         */
        private int isSale;
        private int productDislike;
        private String saleDescription;

        public int getBoostUpPoint() {
            return boostUpPoint;
        }

        public int getCategoryId() {
            return categoryId;
        }

        @Override
        public String getDescription() {
            return description;
        }

        public FileZip getFileZip() {
            return fileZip;
        }

        @Override
        public int getId() {
            return id;
        }

        /**
         * Returns the same field as isSale(). That method is the one ProductViewModel callers see.
         */
        public int getIsSale() {
            return isSale;
        }

        public int getMaterial() {
            return material;
        }

        @Override
        public List<Photo> getPhotoList() {
            return photoList;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public double getPrice() {
            return price;
        }

        @Override
        public int getProductDislike() {
            return productDislike;
        }

        @Override
        public int getProductLike() {
            return productLike;
        }

        @Override
        public String getProductName() {
            return productName;
        }

        public int getProductOrderCounter() {
            return productOrderCounter;
        }

        public int getProductType() {
            return productType;
        }

        public int getProductViewCounter() {
            return productViewCounter;
        }

        public int getPurpose() {
            return purpose;
        }

        @Override
        public String getSaleDescription() {
            return saleDescription;
        }

        @Override
        public String getSaleEndDate() {
            return saleEndDate;
        }

        @Override
        public double getSaleOffPrice() {
            return saleOffPrice;
        }

        @Override
        public String getSalePhoto() {
            return salePhoto;
        }

        @Override
        public String getSaleStartDate() {
            return saleStartDate;
        }

        @Override
        public double getSaleValue() {
            return saleValue;
        }

        @Override
        public int getStoreId() {
            return storeId;
        }

        @Override
        public String getStoreName() {
            return storeName;
        }

        @Override
        public String getStorePhoto() {
            return storePhoto;
        }

        public int getSubCatId() {
            return subCatId;
        }

        public List<Video> getVideoList() {
            return videoList;
        }

        /**
         * Meets the ProductViewModel contract, which declares this as int, so callers compare the
         * value rather than test it as a boolean.
         */
        @Override
        public int isSale() {
            return isSale;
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

        public void setFileZip(FileZip fileZip) {
            this.fileZip = fileZip;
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

        public void setPhotoList(List<Photo> photoList) {
            this.photoList = photoList;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setProductDislike(int productDislike) {
            this.productDislike = productDislike;
        }

        public void setProductLike(int productLike) {
            this.productLike = productLike;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setProductOrderCounter(int productOrderCounter) {
            this.productOrderCounter = productOrderCounter;
        }

        public void setProductType(int productType) {
            this.productType = productType;
        }

        public void setProductViewCounter(int productViewCounter) {
            this.productViewCounter = productViewCounter;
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

        public void setSaleOffPrice(double saleOffPrice) {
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

        public void setStoreId(int storeId) {
            this.storeId = storeId;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        public void setStorePhoto(String storePhoto) {
            this.storePhoto = storePhoto;
        }

        public void setSubCatId(int subCatId) {
            this.subCatId = subCatId;
        }

        public void setVideoList(List<Video> videoList) {
            this.videoList = videoList;
        }
    }

    /**
     * Video entry. Everything except id is a String, including blogId and linkStoreId.
     */
    public static class Video implements Serializable {
        private int id;
        private String blogId;
        private String videoName;
        private String description;
        private String youtubeVideoId;
        private String thumbnailName;
        private String title;
        private String linkStoreId;
        private String type;

        public String getBlogId() {
            return blogId;
        }

        public String getDescription() {
            return description;
        }

        public int getId() {
            return id;
        }

        public String getLinkStoreId() {
            return linkStoreId;
        }

        public String getThumbnailName() {
            return thumbnailName;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getVideoName() {
            return videoName;
        }

        public String getYoutubeVideoId() {
            return youtubeVideoId;
        }

        public void setBlogId(String blogId) {
            this.blogId = blogId;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLinkStoreId(String linkStoreId) {
            this.linkStoreId = linkStoreId;
        }

        public void setThumbnailName(String thumbnailName) {
            this.thumbnailName = thumbnailName;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setVideoName(String videoName) {
            this.videoName = videoName;
        }

        public void setYoutubeVideoId(String youtubeVideoId) {
            this.youtubeVideoId = youtubeVideoId;
        }
    }

    public static class Photo implements Serializable {
        private int id;
        private String photoName;

        /**
         * This is the only constructor, so a Photo cannot be built without a name. id stays 0
         * until setId is called.
         */
        public Photo(String photoName) {
            this.photoName = photoName;
        }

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
     * Attached file record. createdDate is a long, and its unit is not set here.
     */
    public static class FileZip implements Serializable {
        private long createdDate;
        private String description;
        private String fileName;
        private int id;

        public long getCreatedDate() {
            return createdDate;
        }

        public String getDescription() {
            return description;
        }

        public String getFileName() {
            return fileName;
        }

        public int getId() {
            return id;
        }

        public void setCreatedDate(long createdDate) {
            this.createdDate = createdDate;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * Java generics do not treat a List<ProductContent> as a List<ProductViewModel>, so each item
     * is copied into a new list of the interface type. The order and the object references are
     * kept, so [p1, p2] gives [p1, p2] as views. An empty input gives an empty list. A null input
     * throws NullPointerException.
     */
    public static List<ProductViewModel> convert(List<ProductModel.ProductContent> contents) {
        List<ProductViewModel> results = new ArrayList<>();
        for (ProductModel.ProductContent content : contents) {
            results.add(content);
        }
        return results;
    }

    /**
     * This is a read-only view of a product. It leaves out category, type, counters, videos and
     * fileZip, so code that uses only the interface cannot reach those fields.
     */
    public interface ProductViewModel {
        String getDescription();

        int getId();

        List<Photo> getPhotoList();

        double getPrice();

        int getProductDislike();

        int getProductLike();

        String getProductName();

        String getSaleDescription();

        String getSaleEndDate();

        double getSaleOffPrice();

        String getSalePhoto();

        String getSaleStartDate();

        double getSaleValue();

        int getStoreId();

        String getStoreName();

        String getStorePhoto();

        /**
         * Returns an int sale flag rather than a boolean, matching the field in ProductContent.
         */
        int isSale();

    }

}
