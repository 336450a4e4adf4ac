// Stand-in for the Tencent location SDK's listener. error is TencentLocation.ERROR_OK with a fix, or
// another code with a null location and a reason.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
