// Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager. On
// start() and requestLocation() it reads the last known fix (GPS, then network, then passive) and
// gives it to the listeners on the main thread; with a scan span of 1000 ms or more it repeats that
// while started.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (started && option.scanSpan >= 1000) {
                mainHandler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            mainHandler.post(scan);
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (started) {
            mainHandler.post(this::deliver);
        }
    }

    private void deliver() {
        if (!started) {
            return;
        }
        Location fix = lastKnownFix();
        BDLocation location = fix != null ? new BDLocation(fix) : new BDLocation();
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private Location lastKnownFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    return fix;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No location permission, or no such provider on this device: try the next one.
            }
        }
        return null;
    }
}
