/*
 * Setter-only Lombok body. userId, lat, lng, from and size are primitives, so when left unset they
 * are still sent, as 0.
 */
package com.ss.fashion.model.request.store;

import lombok.Setter;

/**
 * Body of the request for the stores a user manages. status stays null, and out of the JSON, when
 * unset.
 */
@Setter
public class MyStoreRequest {
    private int userId;
    private Integer status;
    private double lat;
    private double lng;
    private int from;
    private int size;
}
