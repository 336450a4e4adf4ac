/*
 * Read-only emergency contact filled by JSON mapping. contactId identifies the entry, and
 * contactMobile holds the phone number as text.
 */
package com.dradevo.find.bean;

/**
 * An emergency contact from /emergencyContact/list; field names are the JSON keys.
 */
public class SosContact {
    private long contactId;
    private String contactMobile;
    private String remark;
    private String username;

    public long getContactId() {
        return contactId;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public String getRemark() {
        return remark;
    }

    public String getUsername() {
        return username;
    }
}
