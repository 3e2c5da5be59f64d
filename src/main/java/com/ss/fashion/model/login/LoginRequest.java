/*
 * Request body filled through the Lombok setters on every field. Only phone and avatar also get
 * getters, so those two alone can be read back after being set.
 */
package com.ss.fashion.model.login;

import lombok.Getter;
import lombok.Setter;

/**
 * Body of a sign-in or profile update. Boxed fields stay null, and out of the JSON, when unset.
 */
@Setter
public class LoginRequest {
    private Integer id;
    private Integer tempUserId;
    private String token;
    private String source;
    private String facebookId;
    private String email;
    @Getter
    private String phone;
    private String firstName;
    private String lastName;
    private String sex;
    private Integer age;
    private String dateOfBirth;
    @Getter
    private String avatar;
    private String avatarFaby;
    private Boolean update;
}
