package com.service.strongservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * One of the keep-alive pair: each start makes sure Service2 runs too, and the system restarts
 * it (sticky) when it is killed.
 */
public class Service1 extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!LiveUtils.isServiceWork(getApplicationContext(), "com.service.strongservice.Service2")) {
            startService(new Intent(getApplicationContext(), Service2.class));
        }
        return START_STICKY;
    }
}
