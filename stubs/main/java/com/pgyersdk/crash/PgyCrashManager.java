// Stand-in for the Pgyer SDK's PgyCrashManager: no crash reporting here; register is accepted and
// does nothing.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {

    public static void register(Context context) {
    }
}
