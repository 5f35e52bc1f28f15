/*
 * Holds a parsed reply whose auth_token object carries one key string.
 */
package com.app.ral.room.tesla;

public class UserBean {
    public AuthToken auth_token;

    public static class AuthToken {
        public String key;
    }
}
