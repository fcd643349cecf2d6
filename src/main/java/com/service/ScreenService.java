/*
 * Watches screen state and keeps three services started. The first start command creates a
 * ScreenListener, keeps it in a field and registers callbacks. Later starts return early. On each
 * screen on or off, the state is written to preferences and checkService starts Service1, Service2
 * or LongRunningService when LiveUtils reports that one is not running. Unlocking triggers
 * nothing. The services are looked up by fully qualified class-name strings, so moving or renaming
 * a class breaks its check.
 */
package com.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.telnerex.App;
import com.ralvivex.utils.AbLogUtil;
import com.service.strongservice.LiveUtils;
import com.service.strongservice.Service1;
import com.service.strongservice.Service2;

public class ScreenService extends Service {

    private ScreenListener screenListener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One ScreenListener serves all start commands, so its receiver is registered once.
        if (screenListener != null) {
            return super.onStartCommand(intent, flags, startId);
        }
        screenListener = new ScreenListener(this);
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onUserPresent() {

            }

            @Override
            public void onScreenOn() {
                AbLogUtil.d("onScreenOn");
                App.getInstance().getPreUtils().screenIsOn.setValue(true);
                checkService();
            }

            @Override
            public void onScreenOff() {
                App.getInstance().getPreUtils().screenIsOn.setValue(false);
                checkService();
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Each check is independent, so one service already running does not stop the others from
     * being started.
     */
    private void checkService(){
        //检查存活状态
        boolean isRun = LiveUtils.isServiceWork(getApplicationContext(), "com.service.strongservice.Service1");
        if (!isRun) {
            AbLogUtil.d("Service1 start");
            Intent i1 = new Intent(getApplicationContext(), Service1.class);
            startService(i1);
        }else{
            AbLogUtil.d("Service1 isAlready start");
        }
        boolean isRun2 = LiveUtils.isServiceWork(getApplicationContext(), "com.service.strongservice.Service2");
        if (!isRun2) {
            AbLogUtil.d("Service2 start");
            Intent i2 = new Intent(getApplicationContext(), Service2.class);
            startService(i2);
        }else{
            AbLogUtil.d("Service2 isAlready start");
        }
        boolean isRun3 = LiveUtils.isServiceWork(getApplicationContext(), "com.service.LongRunningService");
        if (!isRun3) {
            AbLogUtil.d("Service1 KeepService start");
            Intent intent = new Intent(getApplicationContext(), LongRunningService.class);
            getBaseContext().startService(intent);
        }else{
            AbLogUtil.d("Service1 KeepService isAlready start");
        }
    }
}
