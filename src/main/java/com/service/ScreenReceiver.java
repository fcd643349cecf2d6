/*
 * On any broadcast it receives, starts LongRunningService if background upload is enabled and the
 * service is not running. The received Intent is retargeted to the service, so its action and
 * extras go with the start request.
 */
package com.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnerex.App;
import com.service.strongservice.LiveUtils;

public class ScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isRun = LiveUtils.isServiceWork(context, "com.service.LongRunningService");
        if (!isRun) {
            if (App.getInstance().getPreUtils().bgUpFlag.getValue()) {
                intent.setClass(context, LongRunningService.class);
                //简单的通过Intent去调用startService来启动服务。
                context.startService(intent);
            }
        }

    }
}
