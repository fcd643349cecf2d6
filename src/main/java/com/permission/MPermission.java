package com.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.permission.util.MPermissionUtil;
import com.ralvivex.utils.AbLogUtil;

/**
 * Asks for runtime permissions (Android 6 and later). A request always ends in the activity's
 * onRequestPermissionsResult: the system answers it, at once when everything is granted already.
 */
public class MPermission {

    private Activity activity;
    private int requestCode;
    private String[] permissions;

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static boolean isMarshmallow() {
        return MPermissionUtil.isOverMarshmallow();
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
        activity.requestPermissions(permissions, requestCode);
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
