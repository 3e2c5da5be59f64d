/*
 * Reaching the records takes two steps: contents, then getData(). Each record pairs the voucher,
 * shaped as in VoucherListResponse, with the User and Store involved and a long timestamp.
 */
package com.ss.fashion.model.voucher;

import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.Store;
import com.ss.fashion.model.User;

import java.util.List;

import lombok.Getter;

public class VoucherHistory extends CommonModel<VoucherHistory.Data> {

    @Getter
    public static class Data {
        private List<InforDataHistory> data;

        /**
         * One use of a voucher: who used it, at which store and when.
         */
        @Getter
        public static class InforDataHistory {
            private VoucherListResponse.Voucher voucher;
            private User user;
            private Store store;
            private long createdDate;
        }
    }
}
