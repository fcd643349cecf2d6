// Stand-in for the Baidu location SDK's BDLocation: a fix from Android's LocationManager. Without a
// fix, latitude and longitude are Double.MIN_VALUE; without an altitude, so is the altitude.
package com.baidu.location;

import android.location.Location;

import java.util.Locale;

public class BDLocation {

    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private double altitude = Double.MIN_VALUE;
    private float speed;
    private float radius;
    private String addrStr;

    BDLocation() {
    }

    BDLocation(Location fix) {
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        if (fix.hasAltitude()) {
            altitude = fix.getAltitude();
        }
        // km/h, as the SDK reports it.
        speed = fix.getSpeed() * 3.6f;
        radius = fix.getAccuracy();
        // No address service: the address is made from the coordinates.
        addrStr = String.format(Locale.US, "%s%.5f, %s%.5f 附近",
                latitude >= 0 ? "北纬" : "南纬", Math.abs(latitude),
                longitude >= 0 ? "东经" : "西经", Math.abs(longitude));
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
