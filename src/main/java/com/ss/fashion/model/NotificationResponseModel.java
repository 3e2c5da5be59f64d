package com.ss.fashion.model;

import java.util.List;

import lombok.Getter;

public class NotificationResponseModel extends CommonModel<List<NotificationResponseModel.NotificationModel>> {

    @Getter
    public static class NotificationModel {
        private int id;
        private String title;
        private String content;
        /**
         * Shown as it comes, so kept as text.
         */
        private String createdDate;
        private boolean isRead;
        private int orderId;
        private int storeId;
        private int productId;
        private String advertisingUrl;
        private String storeImage;
    }
}
