/*
 * Read-only price tier filled by JSON mapping. Both prices are kept as the server's text, so they
 * must be parsed before any arithmetic, and hot is a number.
 */
package com.dradevo.find.bean;

/**
 * A membership price tier from /system/priceInfo; field names are the JSON keys.
 */
public class Shop {
    private String id;
    private int hot;
    private String realPrice;
    private String price;
    private String name;
    private String description;

    public String getId() {
        return id;
    }

    public int getHot() {
        return hot;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
