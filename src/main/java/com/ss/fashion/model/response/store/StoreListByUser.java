/*
 * Holds a response listing Store objects under contents, together with code, status and message.
 * message is typed Object, so it can hold any kind of value. The class has only plain getters and
 * setters.
 */
package com.ss.fashion.model.response.store;

import com.ss.fashion.model.Store;

import java.util.List;

@SuppressWarnings("unused")
public class StoreListByUser {
    private int code;
    private List<Store> contents;
    private Object message;
    private String status;

    public int getCode() {
        return code;
    }

    public List<Store> getContents() {
        return contents;
    }

    public Object getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContents(List<Store> contents) {
        this.contents = contents;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
