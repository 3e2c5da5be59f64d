/*
 * Envelope whose contents is a list of calls, each with the caller's name, a phone number and a
 * call time held as a long.
 */
package com.ss.fashion.model.order;

import com.ss.fashion.model.CommonModel;

import java.util.List;

import lombok.Getter;

public class CallListResponse extends CommonModel<List<CallListResponse.Call>> {

    @Getter
    public static class Call {
        private String userName;
        private String phoneNumber;
        private long callDate;
    }
}
