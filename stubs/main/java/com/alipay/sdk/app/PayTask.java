// Stand-in for the Alipay SDK's PayTask: a payment service that never pays; every order ends as
// cancelled by the user (resultStatus "6001").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Called off the main thread, as the SDK requires. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        return Collections.singletonMap("resultStatus", "6001");
    }
}
