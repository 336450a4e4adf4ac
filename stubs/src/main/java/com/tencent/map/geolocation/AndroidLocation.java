// Part of the stand-in for the Tencent location SDK: a position fix made from an Android Location plus,
// when the Geocoder found one, its Address. Address parts the Geocoder did not give are null.
package com.tencent.map.geolocation;

import android.location.Address;
import android.location.Location;

public class AndroidLocation implements TencentLocation {
    private final Location location;
    private final Address address;

    public AndroidLocation(Location location, Address address) {
        this.location = location;
        this.address = address;
    }

    @Override
    public long getTime() {
        return location.getTime();
    }

    @Override
    public double getLatitude() {
        return location.getLatitude();
    }

    @Override
    public double getLongitude() {
        return location.getLongitude();
    }

    @Override
    public String getAddress() {
        return address == null ? null : address.getAddressLine(0);
    }

    @Override
    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    @Override
    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    @Override
    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }

    /** Android's Address has no town level. */
    @Override
    public String getTown() {
        return null;
    }

    /** Android's Address has no village level. */
    @Override
    public String getVillage() {
        return null;
    }

    @Override
    public String getStreet() {
        return address == null ? null : address.getThoroughfare();
    }

    @Override
    public String getStreetNo() {
        return address == null ? null : address.getSubThoroughfare();
    }

    @Override
    public String getName() {
        return address == null ? null : address.getFeatureName();
    }
}
