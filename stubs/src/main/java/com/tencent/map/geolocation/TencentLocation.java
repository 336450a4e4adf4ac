// Stand-in for the Tencent location SDK's position fix: coordinates, time and address parts.
// The implementation here is AndroidLocation, built from Android's own location services.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;

    long getTime();

    double getLatitude();

    double getLongitude();

    String getAddress();

    String getProvince();

    String getCity();

    String getDistrict();

    String getTown();

    String getVillage();

    String getStreet();

    String getStreetNo();

    String getName();
}
