/*
 * Shows the given text as a short toast; one static helper with no state.
 */
package com.dradevo.find.utils;

import android.content.Context;
import android.widget.Toast;

public class MyToastUtil {
    private static final String TAG = "MyToastUtil";

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
