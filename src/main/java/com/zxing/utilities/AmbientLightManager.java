/*
 * Registers itself as a light-sensor listener only when the preference is set and the device has a
 * light sensor. It then turns the torch on in the dark and off in bright light through the
 * CameraManager given to start. stop undoes the registration and does nothing when no sensor was
 * registered.
 */
package com.zxing.utilities;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.zxing.camera.CameraManager;

/**
 * Switches the torch by the light sensor when the scanner setting "preferences_auto_light" is on
 * (off by default: the scan screen drives the torch itself).
 */
public final class AmbientLightManager implements SensorEventListener {

    /**
     * The two thresholds leave a band between them where the torch is left as it is, so readings
     * hovering near one level do not toggle it: 100 lux changes nothing.
     */
    private static final float TOO_DARK_LUX = 45.0f;
    private static final float BRIGHT_ENOUGH_LUX = 450.0f;

    private final Context context;
    private CameraManager cameraManager;
    private Sensor lightSensor;

    public AmbientLightManager(Context context) {
        this.context = context;
    }

    public void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferences_auto_light", false)) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (lightSensor != null) {
                sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void stop() {
        if (lightSensor != null) {
            ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
            cameraManager = null;
            lightSensor = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // For a light sensor, the first value is the illuminance in lux.
        float lux = sensorEvent.values[0];
        if (cameraManager != null) {
            if (lux <= TOO_DARK_LUX) {
                cameraManager.setTorch(true);
            } else if (lux >= BRIGHT_ENOUGH_LUX) {
                cameraManager.setTorch(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
