package com.ss.fashion.model;

import lombok.Getter;

/**
 * One owner of a store, with the role the user has in it.
 */
@Getter
public class StoreOwnerUser {
    private int id;
    private String fullName;
    private String firstName;
    private String lastName;
    private String phone;
    private String email;
    private String storeRole;
}
