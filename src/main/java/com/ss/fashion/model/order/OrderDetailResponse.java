/*
 * Response model for order details. CommonModel is typed with OrderDetail, which holds a list of
 * Product lines and a total price. Each line combines item data, customer and delivery data,
 * payment, status, rejection reason, and store data.
 */
package com.ss.fashion.model.order;

import com.ss.fashion.model.CommonModel;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

public class OrderDetailResponse extends CommonModel<OrderDetailResponse.OrderDetail> {

    @Getter
    @Setter
    public static class OrderDetail {
        private ArrayList<Product> orderList;
        private double totalPrice;
    }

    @Getter
    @Setter
    public static class Product {
        private String address;
        private String customerName;
        private Long deliveryDate;
        private Double fabyCost;
        private String note;
        private String noteProduct;
        private String orderCode;
        /**
         * orderDate is a primitive long, so it reads 0 when unset, while deliveryDate and
         * updatedDate are boxed and can be null.
         */
        private long orderDate;
        private int orderId;
        private String payment;
        private String phoneNumber;
        private Double price;
        private int productId;
        private String productName;
        private String productPhoto;
        private int quantity;
        private String rejectReason;
        private Double salePrice;
        /**
         * Status is an int here, unlike the String status in the cart Product.
         */
        private int status;
        private int storeId;
        private String storeName;
        private String storePhoto;
        private int tmpOrderId;
        private Long updatedDate;
        private int userId;
    }

}
