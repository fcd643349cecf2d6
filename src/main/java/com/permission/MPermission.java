package com.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ralvivex.utils.AbLogUtil;

import java.util.Arrays;

/**
 * Asks for runtime permissions. A request always ends in the activity's
 * onRequestPermissionsResult: from Android 6 the system answers it (at once when everything is
 * granted already), before that it is called here with everything granted.
 */
public class MPermission {

    private Activity activity;
    private int requestCode;
    private String[] permissions;

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        if (isMarshmallow()) {
            activity.requestPermissions(permissions, requestCode);
        } else {
            int[] grantResults = new int[permissions.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Logs the permissions the user refused.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                AbLogUtil.d(activity.getClass().getSimpleName() + " request " + requestCode + " denied " + permissions[i]);
            }
        }
    }
}
