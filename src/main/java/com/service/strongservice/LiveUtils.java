/*
 * Answers whether a service with a given class name appears in the running-services list that
 * ActivityManager returns.
 */
package com.service.strongservice;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class LiveUtils {

    /**
     * Whether the service with this class name is running.
     */
    public static boolean isServiceWork(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are checked. serviceName must be the fully qualified
        // class name, matching what getClassName returns.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
