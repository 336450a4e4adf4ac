// Stand-in for the Tencent map SDK's camera move: either a fixed camera position, or a box of points to
// fit around a centre with padding.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

public class CameraUpdate {
    public final CameraPosition position;
    public final LatLngBounds bounds;
    public final LatLng center;
    public final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, LatLng center, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.center = center;
        this.padding = padding;
    }
}
