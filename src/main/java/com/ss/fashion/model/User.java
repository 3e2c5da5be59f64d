/*
 * Read-only to code: Lombok's @Getter gives each field a getter and no setter, and for isSuperUser
 * and isAdminUser the getters keep those same names.
 */
package com.ss.fashion.model;

import lombok.Getter;

/**
 * The signed-in user returned by login and profile updates, and one row of a user search.
 */
@Getter
public class User {
    private int id;
    private String firstName;
    private String lastName;
    private String fullName;
    private String email;
    private String phone;
    private String sex;
    private int age;
    private String avatar;
    private String avatarFaby;
    private String token;
    private String role;
    private boolean isSuperUser;
    private boolean isAdminUser;
}
