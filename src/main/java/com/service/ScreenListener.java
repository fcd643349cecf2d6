/*
 * Registers one receiver for the screen-on, screen-off and user-present broadcasts and forwards
 * each of them to the listener passed to begin. begin also reads PowerManager right away, so the
 * listener hears onScreenOn or onScreenOff before any broadcast arrives. begin must be called
 * before any callback can happen, because the listener field is only set there.
 */
package com.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Reports screen on / off and unlock (user present) to a ScreenStateListener: the current state
 * at once when it begins, then each change.
 */
public class ScreenListener {
    private Context mContext;
    private ScreenStateListener mScreenStateListener;

    public ScreenListener(Context context) {
        mContext = context;
    }

    public void begin(ScreenStateListener listener) {
        // The listener is stored before the receiver is registered, because the receiver reads
        // this field on every broadcast.
        mScreenStateListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(new ScreenBroadcastReceiver(), filter);
        PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // The first report covers only whether the screen is on or off. onUserPresent comes only
        // from a later broadcast.
        if (manager.isScreenOn()) {
            mScreenStateListener.onScreenOn();
        } else {
            mScreenStateListener.onScreenOff();
        }
    }

    /**
     * The receiver reads the outer listener field each time, so it forwards to whichever listener
     * begin stored last. Because registerReceiver is called without a Handler, callbacks arrive on
     * the main thread.
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mScreenStateListener.onUserPresent();
            }
        }
    }

    public interface ScreenStateListener {
        void onUserPresent();

        void onScreenOn();

        void onScreenOff();
    }
}
