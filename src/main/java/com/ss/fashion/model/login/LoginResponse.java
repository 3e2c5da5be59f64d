package com.ss.fashion.model.login;

import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.User;

/**
 * Response when call authentication
 */
public class LoginResponse extends CommonModel<User> {
}
