// Stand-in for the Tencent map SDK's camera move factory.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngBoundsWithMapCenter(LatLngBounds bounds, LatLng center, int padding) {
        return new CameraUpdate(null, bounds, center, padding);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null, position.target, 0);
    }
}
