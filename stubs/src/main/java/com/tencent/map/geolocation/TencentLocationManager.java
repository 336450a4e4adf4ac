// Stand-in for the Tencent location SDK's manager, built on Android's LocationManager (GPS and network
// providers, whichever are enabled) and Geocoder (for the address). Positions arrive as the device
// reports them, so a test feeds them through Robolectric's ShadowLocationManager.simulateLocation.
// A request returns 0 when made; otherwise it returns an error code and also reports that code to the
// listener (with a null location) on the given looper. A continuous request that cannot be made (location
// off, no permission yet) is tried again each interval until removeUpdates, as the SDK keeps trying.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TencentLocationManager {
    private static final String TAG = "TencentLocationManager";
    public static final int ERROR_NO_PROVIDER = 1;
    public static final int ERROR_NO_PERMISSION = 2;

    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();
    private final Map<TencentLocationListener, Runnable> retries = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context, Locale.CHINA);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        // A new application (as in each Robolectric test) gets a new manager.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TencentLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The Geocoder that fills in addresses, for tests (Robolectric's ShadowGeocoder answers per instance). */
    public Geocoder getGeocoder() {
        return geocoder;
    }

    public int requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        // request is never read: every fix uses all enabled providers and looks up an address,
        // whatever level or GPS setting the SDK's request would apply.
        return request(0, true, listener, looper);
    }

    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        // Only the interval is taken from request; its other settings have no effect here.
        return request(request == null ? TencentLocationRequest.create().getInterval() : request.getInterval(),
                false, listener, looper);
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener androidListener;
        synchronized (listeners) {
            androidListener = listeners.remove(listener);
            retries.remove(listener);
        }
        if (androidListener != null) {
            locationManager.removeUpdates(androidListener);
        }
    }

    private int request(long interval, final boolean single, final TencentLocationListener listener, Looper looper) {
        removeUpdates(listener);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gps && !network) {
            return fail(listener, looper, ERROR_NO_PROVIDER, "定位服务未开启", single ? -1 : interval);
        }
        LocationListener androidListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (single) {
                    // The first fix from either provider answers; a fix already queued after it is dropped.
                    synchronized (listeners) {
                        if (listeners.get(listener) != this) {
                            return;
                        }
                    }
                    removeUpdates(listener);
                }
                listener.onLocationChanged(new AndroidLocation(location, findAddress(location)),
                        TencentLocation.ERROR_OK, "");
            }
        };
        synchronized (listeners) {
            listeners.put(listener, androidListener);
        }
        try {
            if (gps) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, androidListener, looper);
            }
            if (network) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0, androidListener, looper);
            }
        } catch (SecurityException e) {
            removeUpdates(listener);
            return fail(listener, looper, ERROR_NO_PERMISSION, "没有定位权限", single ? -1 : interval);
        }
        return 0;
    }

    /** Reports the error; with retryAfter >= 0 the request is made again after that many ms. */
    private int fail(final TencentLocationListener listener, final Looper looper, final int error, final String reason,
                     final long retryAfter) {
        Log.d(TAG, "request failed: " + reason);
        Handler handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(null, error, reason);
            }
        });
        if (retryAfter >= 0) {
            Runnable retry = new Runnable() {
                @Override
                public void run() {
                    synchronized (listeners) {
                        if (retries.get(listener) != this) {
                            return;
                        }
                    }
                    request(retryAfter, false, listener, looper);
                }
            };
            synchronized (listeners) {
                retries.put(listener, retry);
            }
            handler.postDelayed(retry, retryAfter);
        }
        return error;
    }

    private Address findAddress(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (IOException e) {
            Log.d(TAG, "geocoder failed: " + e.getMessage());
            return null;
        }
    }
}
