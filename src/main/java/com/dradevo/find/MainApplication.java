/*
 * Creates the process-wide singleton at start, initialises xUtils and one-tap login, and owns the
 * continuous location updates. After startLocation, each successful fix replaces lastLocation. At
 * most one fix per minute is sent to the server as a track point, and failed fixes are only
 * logged. lastTime is the shared throttle state, and setLastTime lets callers reset it.
 * stopLocation must remove the same listener object that startLocation registered, which is why
 * the listener is kept in a field.
 */
package com.dradevo.find;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.dradevo.find.network.HttpApi;
import com.dradevo.find.network.HttpRequest;
import com.dradevo.find.utils.MyLocationUtil;
import com.dradevo.find.utils.MyMobVerify;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import org.xutils.x;

import java.util.Date;

/**
 * The application: initialises xUtils and one-tap login, and runs the background location that
 * keeps the latest fix and uploads it to the track list.
 */
public class MainApplication extends Application {
    private static final String TAG = "MainApplication";

    /** Interval of the continuous location updates. */
    private static final long LOCATION_INTERVAL_MS = 10 * 1000L;

    /** At most one track upload per this interval. */
    private static final long UPLOAD_INTERVAL_MS = 60 * 1000L;

    /**
     * Set at the very start of onCreate, and null before the Application has been created.
     */
    private static MainApplication instance;

    /** The latest location fix, null until the first one. */
    public TencentLocation lastLocation;

    /** Time in ms of the last track upload, 0 when none since login. */
    private double lastTime = 0;

    /** Nothing sets it at present, so getPreviewUri returns null. */
    private Uri previewUri;

    /**
     * A single field, so that stopLocation removes exactly the listener that startLocation
     * registered.
     */
    private TencentLocationListener locationListener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(TencentLocation location, int error, String reason) {
            if (error != TencentLocation.ERROR_OK) {
                Log.d(TAG, "onLocationChanged: error=" + error + " " + reason);
                return;
            }
            // Stored before the throttle check, so lastLocation stays current even when no upload
            // is sent.
            lastLocation = location;
            double now = new Date().getTime();
            // Throttle example: with lastTime 0, the first fix always uploads. A fix 45000 ms
            // after the last upload is skipped, and one 60000 ms or more after it is sent.
            if (now - lastTime < UPLOAD_INTERVAL_MS) {
                return;
            }
            // Stamped before the request goes out, so a failed upload still blocks the next one
            // for a full minute.
            lastTime = now;
            // Coordinates are sent as their decimal string form, and the outcome is only logged,
            // with no retry.
            HttpApi.addTrack(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()),
                    MyLocationUtil.getAddress(location), new HttpRequest.HttpCallback() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d(TAG, "addTrack: onSuccess");
                        }

                        @Override
                        public void onError(String errorMessage) {
                            Log.d(TAG, "addTrack: onError " + errorMessage);
                        }

                        @Override
                        public void onHttpError(String errorMessage) {
                            Log.d(TAG, "addTrack: onHttpError " + errorMessage);
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
        }
    };

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set first: HttpRequest captures the instance when it is first loaded.
        instance = this;
        super.onCreate();
        x.Ext.init(this);
        MyMobVerify.init();
    }

    /**
     * Resets the upload throttle. Passing 0 lets the next successful fix upload at once.
     */
    public void setLastTime(double lastTime) {
        this.lastTime = lastTime;
    }

    public void startLocation() {
        TencentLocationRequest request = TencentLocationRequest.create().setInterval(LOCATION_INTERVAL_MS);
        // Callbacks are delivered on the main looper, so the listener's work, including writes to
        // lastLocation and lastTime, runs on the main thread.
        TencentLocationManager.getInstance(this).requestLocationUpdates(request, locationListener, Looper.getMainLooper());
    }

    public void stopLocation() {
        TencentLocationManager.getInstance(this).removeUpdates(locationListener);
    }

    public Uri getPreviewUri() {
        return previewUri;
    }
}
