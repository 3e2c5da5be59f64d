/*
 * Each OrderStatus pairs a numeric value with its description. The list to read is the nextStatus
 * of the nested contents object, because the outer object's own nextStatus is filled only when the
 * outer JSON has one.
 */
package com.ss.fashion.model.order;

import com.ss.fashion.model.CommonModel;

import java.util.List;

import lombok.Getter;

/**
 * The envelope and its contents share this class: contents holds the list of order statuses.
 */
public class OrderStatusResponse extends CommonModel<OrderStatusResponse> {
    @Getter
    private List<OrderStatus> nextStatus;

    @Getter
    public static class OrderStatus {
        private int value;
        private String description;
    }
}
