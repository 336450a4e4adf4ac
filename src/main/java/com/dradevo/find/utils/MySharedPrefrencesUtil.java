/*
 * Stores and reads strings and booleans in a single private preferences file, which is fetched
 * from the context on every call.
 */
package com.dradevo.find.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPrefrencesUtil {
    private static final String PREFERENCE_FILE_STRING = "fd_img_compress_preferences";
    private static final String TAG = "MySharedPrefrencesUtil";

    public static void saveString(Context context,String key, String value){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning, and its success flag is discarded.
        editor.commit();
    }

    public static String getStringByKey(Context context, String key){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        // A missing key returns "". A value of another type under that key throws
        // ClassCastException.
        return preferences.getString(key, "");
    }

    public static void saveBoolean(Context context, String key, boolean value){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBooleanByKey(Context context, String key){
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        // A missing key returns false.
        return preferences.getBoolean(key, false);
    }
}
