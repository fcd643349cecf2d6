package com.service.strongservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * One of the keep-alive pair: each start makes sure Service1 runs too, and the system restarts
 * it (sticky) when it is killed.
 */
public class Service2 extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!LiveUtils.isServiceWork(getApplicationContext(), "com.service.strongservice.Service1")) {
            startService(new Intent(getApplicationContext(), Service1.class));
        }
        return START_STICKY;
    }
}
