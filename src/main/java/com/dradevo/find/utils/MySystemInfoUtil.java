/*
 * Static helpers that read facts about the app and the device: manifest meta-data, version name,
 * label, Android release, ANDROID_ID and IMEI. Each call goes straight to the package manager,
 * settings or telephony service, and nothing is cached. Each failure becomes a fallback value
 * instead of an exception.
 */
package com.dradevo.find.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class MySystemInfoUtil {
    private static final String TAG = "MySystemInfoUtil";

    /** A meta-data value of the application as text, or null when it is missing. */
    public static String getApplicationMetadata(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle and a missing key both give null, so callers need only
            // one null check.
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            // String.valueOf also turns values that are not text into text, so a meta-data integer
            // 5 comes back as "5".
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getApplicationMetadata: " + e.getMessage());
            return null;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getVersionName: " + e.getMessage());
            // Unlike getApplicationMetadata, a failure here gives an empty string, not null.
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The device IMEI, or "" without READ_PHONE_STATE or when the system refuses it. */
    public static String getIMEI(Context context) {
        // The permission is checked first, so the telephony call is only made when
        // READ_PHONE_STATE is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Log.d(TAG, "getIMEI: " + e.getMessage());
            return "";
        }
    }
}
