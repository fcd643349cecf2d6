// Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context for the map stand-in.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    public static void setCoordType(CoordType coordType) {
    }

    /** The context given to initialize; the stand-ins load marker icons through it. */
    public static Context getContext() {
        return context;
    }
}
