// Stand-in for the Tencent map SDK's marker image: the map stand-in draws no images, so it holds nothing.
package com.tencent.tencentmap.mapsdk.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
