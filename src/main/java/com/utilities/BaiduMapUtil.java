package com.utilities;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.math.BigDecimal;

/**
 * Distances between two map points and the zoom level that shows a distance.
 */
public class BaiduMapUtil {

    /**
     * Distance in kilometres.
     */
    public static String getKMDistance(LatLng start, LatLng end) {
        return String.valueOf(DistanceUtil.getDistance(start, end) / 1000);
    }

    /**
     * Whole metres below 1 km, else kilometres with one decimal; getShopUnit tells which.
     */
    public static String getShopDistance(LatLng start, LatLng end) {
        double distance = DistanceUtil.getDistance(start, end);
        if (distance < 1000) {
            return String.valueOf((int) distance);
        }
        return new BigDecimal(distance / 1000).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * "M" for metres, "KM" for kilometres.
     */
    public static String getShopUnit(LatLng start, LatLng end) {
        return DistanceUtil.getDistance(start, end) < 1000 ? "M" : "KM";
    }

    /**
     * The zoom level (3..21) at which a distance in metres spans about 250 pixels, so that it fits
     * a small map: a pixel shows 2^(18 - level) metres.
     */
    public static float resetLevel(double distance) {
        if (distance <= 0) {
            return 21;
        }
        float level = (float) (18 - Math.log(distance / 250) / Math.log(2));
        return Math.max(3, Math.min(21, level));
    }
}
