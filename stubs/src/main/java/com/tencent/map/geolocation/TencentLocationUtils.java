// Stand-in for the Tencent location SDK's helpers: whether the device has a GPS provider.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.LocationManager;

public class TencentLocationUtils {

    public static boolean isSupportGps(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }
}
