package com.permission.util;

import android.os.Build;

public class MPermissionUtil {

    /**
     * Android 6 or later, where dangerous permissions are granted at run time.
     */
    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
