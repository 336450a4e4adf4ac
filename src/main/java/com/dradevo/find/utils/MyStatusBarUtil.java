/*
 * Reads the system status bar height from the platform's own dimension resource, for layouts that
 * must leave room for it.
 */
package com.dradevo.find.utils;

import android.content.Context;

public class MyStatusBarUtil {
    private static final String TAG = "MyStatusBarUtil";

    /** Height in px of the system status bar, 0 when the framework has no such dimension. */
    public static int getStatusBarHeight(Context context) {
        // The id is resolved by name at runtime from the android package; getIdentifier yields 0
        // when no such resource exists, and the check below turns that into a height of 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
