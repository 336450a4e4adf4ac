/*
 * Read-only payment record filled by JSON mapping. payment and payTime keep the server's text,
 * while payType and days are numbers.
 */
package com.dradevo.find.bean;

/**
 * The user's last payment from /pay/paidInfo; field names are the JSON keys.
 */
public class PaidInfo {
    private String outerTid;
    private int payType;
    private String payment;
    private String payTime;
    private int days;

    public String getOuterTid() {
        return outerTid;
    }

    public int getPayType() {
        return payType;
    }

    public String getPayment() {
        return payment;
    }

    public String getPayTime() {
        return payTime;
    }

    public int getDays() {
        return days;
    }
}
