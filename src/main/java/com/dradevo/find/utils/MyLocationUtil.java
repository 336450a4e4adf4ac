/*
 * Builds a display address from a Tencent location fix by choosing the longer of two strings: one
 * joined from the fix's address parts and the SDK's own address text.
 */
package com.dradevo.find.utils;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.map.geolocation.TencentLocation;

public class MyLocationUtil {
    public static String getAddress(TencentLocation location) {
        String address = location.getProvince() + location.getCity() + location.getDistrict() +
                location.getTown() + location.getVillage() + location.getStreet() + location.getStreetNo() +
                location.getName();
        Log.d("MyLocationUtil", "my join address: " + address);
        // Concatenating null fields produces the text "null", so that text and "Unknown" are
        // removed from both strings.
        address = address.replaceAll("Unknown","")
                .replaceAll("null","");
        String sdkAddress = "";
        if(!TextUtils.isEmpty(location.getAddress())){
            Log.d("MyLocationUtil", "my join address: " + location.getAddress());
            sdkAddress = location.getAddress()
                    .replaceAll("Unknown","")
                    .replaceAll("null","");
        }

        // A tie goes to the SDK address. When getAddress is empty, sdkAddress stays "", so the
        // joined string wins unless it is also empty.
        if(address.length() > sdkAddress.length()){
            return address;
        }else{
            return sdkAddress;
        }
    }
}
