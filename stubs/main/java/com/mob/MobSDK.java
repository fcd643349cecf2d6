// Stand-in for MobSDK: accepts the app key and does nothing.
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context, String appKey, String appSecret) {
    }
}
