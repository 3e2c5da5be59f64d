package com.ss.fashion.model.voucher;

import com.ss.fashion.model.CommonModel;

/**
 * Reply to redeeming a voucher: contents is true when it was used.
 */
public class VoucherStatus extends CommonModel<Boolean> {
}
