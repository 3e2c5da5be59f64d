/*
 * Envelope whose contents is one scanned voucher, read through getters as its description and its
 * session string.
 */
package com.ss.fashion.model.voucher;

import com.ss.fashion.model.CommonModel;

import lombok.Getter;

public class VoucherResponse extends CommonModel<VoucherResponse.Voucher> {

    /**
     * A scanned voucher; session is what redeeming it takes.
     */
    @Getter
    public static class Voucher {
        private String description;
        private String session;
    }
}
