// Stand-in for the Baidu map SDK's GeoCoder: with no address service, reverse geocoding answers
// an address made from the coordinates, e.g. "北纬30.25812, 东经120.14936 附近", on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng p = option.location;
        final String address = String.format(Locale.US, "%s%.5f, %s%.5f 附近",
                p.latitude >= 0 ? "北纬" : "南纬", Math.abs(p.latitude),
                p.longitude >= 0 ? "东经" : "西经", Math.abs(p.longitude));
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address));
            }
        });
        return true;
    }
}
