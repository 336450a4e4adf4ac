/*
 * Read-only user data. expiredTime keeps the server's text, while member, trial and tried are
 * booleans read through is-getters.
 */
package com.dradevo.find.bean;

/**
 * The logged-in user (cached JSON "user_info"); field names are the JSON keys.
 */
public class UserInfo {
    private String id;
    private String username;
    private String expiredTime;
    private boolean member;
    private boolean trial;
    private boolean tried;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public boolean isMember() {
        return member;
    }

    public boolean isTrial() {
        return trial;
    }

    public boolean isTried() {
        return tried;
    }
}
