/*
 * Resends cached ride points to the real-ride-info endpoint, one at a time. On each start command,
 * if the app's data cache has entries, checkOrder takes one entry, checkPoint builds its fields,
 * and upGo posts them as JSON. When the HTTP response is successful, the callback deletes that
 * entry by id and calls checkOrder again. The cache therefore drains one request after another
 * until it is empty.
 */
package com.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexURL;
import com.ralvivex.GsonUtil;
import com.ralvivex.database.DBData;
import com.ralvivex.utils.AbLogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class CheckService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any exception while building or queuing the first request is only logged. The service
        // does not stop itself anywhere in this class.
        if (!App.getInstance().getDataCache().isEmpty()) {
            try {
                checkOrder();
            } catch (Exception e) {
                AbLogUtil.d("do nothing");
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    private void checkOrder() {
        // checkOrder is re-entered from the network callback, so this emptiness check is what ends
        // the chain.
        if (!App.getInstance().getDataCache().isEmpty()) {
            // bean keeps the entry's id, and the callback deletes that same row.
            DBData bean = App.getInstance().getDataCache().getData();
            checkPoint(bean);
        } else {
            AbLogUtil.d("up end");
        }
    }

    private void checkPoint(DBData bean) {
        // The keys match the live upload in LongRunningService, so a cached point is resent in the
        // same shape. The row's id and type are not sent.
        Map<String, String> params = new HashMap<>();
        params.put("orderSeq", bean.orderSeq);
        params.put("currentSpeed", bean.currentSpeed);
        params.put("longitude", bean.longitude);
        params.put("latitude", bean.latitude);
        params.put("high", bean.high);
        params.put("rideDistance", bean.rideDistance);
        upGo(bean, params);
    }

    private void upGo(final DBData bean, Map<String, String> params) {
        // The callback captures bean so that it deletes the row that was actually posted.
        OkGo.<String>post(RalvivexURL.realRideInfo)
                .upJson(GsonUtil.getGson().toJson(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            // The server's answer is final, taken or refused (an ended order, a row
                            // that is no ride point), so the entry is removed either way.
                            try {
                                App.getInstance().getDataCache().deleteById(bean.id);
                            }catch (Exception e){
                                AbLogUtil.d("deleteError = " + e.getMessage());
                            }
                        }
                        // Runs after every response; a request that fails (onError) keeps its
                        // entry and ends the chain until the next start.
                        checkOrder();
                    }
                });
    }
}
