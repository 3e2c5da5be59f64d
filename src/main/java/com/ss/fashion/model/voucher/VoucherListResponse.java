/*
 * Envelope whose contents list vouchers with their code, description, poster, discount, validity
 * window and stores. discountValue, startDate and endDate are boxed, so they are null when absent,
 * and unboxing them then throws NullPointerException.
 */
package com.ss.fashion.model.voucher;

import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.Store;

import java.util.List;

import lombok.Getter;

public class VoucherListResponse extends CommonModel<List<VoucherListResponse.Voucher>> {

    @Getter
    public static class Voucher {
        /**
         * Text, because the voucher screen reads it back with getStringExtra("oderId").
         */
        private String id;
        private String voucherCode;
        private String description;
        private String poster;
        private Double discountValue;
        private Long startDate;
        private Long endDate;
        private List<Store> stores;
    }
}
