/*
 * Response model for a cart. CommonModel is typed with CartDetail, which holds a list of Product
 * lines and a total price. Lombok generates getters and setters for both nested classes.
 */
package com.ss.fashion.model.cart;

import com.ss.fashion.model.CommonModel;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

public class CartDetailResponse extends CommonModel<CartDetailResponse.CartDetail> {

    @Getter
    @Setter
    public static class CartDetail {
        private ArrayList<Product> orderProductList;
        private double totalPrice;
    }

    @Getter
    @Setter
    public static class Product {
        private Long deliveryDate;
        private Double fabyCost;
        private int id;
        private String note;
        private long orderDate;
        private Integer orderId;
        private Double price;
        private int productId;
        private String productName;
        private String productPhoto;
        private int quantity;
        private Double salePrice;
        private String status;
        private int storeId;
        private String storeName;
        private Long updatedDate;
        private int userId;
    }
}
