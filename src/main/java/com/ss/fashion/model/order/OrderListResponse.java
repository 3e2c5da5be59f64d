/*
 * Envelope whose contents is a list of order summaries, read through getters only.
 * totalOrderProducts is a count kept beside the orderProductsName list, and nothing here keeps the
 * two equal.
 */
package com.ss.fashion.model.order;

import com.ss.fashion.model.CommonModel;

import java.util.List;

import lombok.Getter;

public class OrderListResponse extends CommonModel<List<OrderListResponse.Order>> {

    @Getter
    public static class Order {
        private int id;
        private String orderCode;
        private int userId;
        private String customerName;
        private String phoneNumber;
        private String address;
        private double totalPrice;
        private long orderDate;
        private int totalOrderProducts;
        private List<String> orderProductsName;
    }
}
