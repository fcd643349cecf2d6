package com.bdpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ralvivex.utils.AbLogUtil;

public class Utils {

    /**
     * The value of an application meta-data entry of the manifest, null when there is none.
     */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            AbLogUtil.d("getMetaValue error : " + e.getMessage());
        }
        return null;
    }
}
