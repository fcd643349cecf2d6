/*
 * Writes debug lines under one tag, turning a null message into "null"; once closeAll runs,
 * nothing turns logging back on.
 */
package com.ralvivex.utils;

import android.util.Log;

/**
 * Debug log; closeAll() switches it off.
 */
public class AbLogUtil {

    private static final String TAG = "ralvivex";
    private static boolean isOpen = true;

    public static void d(String msg) {
        if (isOpen) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void closeAll() {
        isOpen = false;
    }
}
