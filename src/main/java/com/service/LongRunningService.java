/*
 * Uploads the current ride position about every ten seconds while background upload is enabled.
 * Each start refreshes location and calls realRideInfo, which reads location, speed, altitude and
 * the running distance total from preferences and posts them for the current order. It also
 * updates the stored total and the last point. Then onStartCommand re-arms a wake-up alarm that
 * broadcasts to AlarmReceiver ten seconds later. The upload callback sets isUping while the
 * request runs and stops the service when it finishes. A good reply stores ride time and calorie,
 * and a failed upload saves the point to the data cache.
 */
package com.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.baidu.mapapi.model.LatLng;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexURL;
import com.ralvivex.GsonUtil;
import com.ralvivex.database.DBConfig;
import com.ralvivex.database.DBData;
import com.ralvivex.model.Result;
import com.ralvivex.utils.StringUtil;
import com.ralvivex.utils.UserLog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.utilities.BaiduMapUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class LongRunningService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        App.getInstance().refreshLocation();
        //判断是否开启后台上传
        if (App.getInstance().getPreUtils().bgUpFlag.getValue()) {
            try {
                realRideInfo();
            } catch (Exception e) {
                UserLog.getInstance().writeLog("LongRunningService realRideInfo error "+ e.getMessage());
            }
        } else {
            // With upload disabled the service stops itself, but the alarm below is still
            // re-armed. The flag is therefore checked again on every cycle.
            stopSelf();
        }
        //动态获取系统闹钟服务对象
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        //10秒后再次触发
        int interval = 10 * 1000;
        // Elapsed realtime keeps counting during deep sleep, and the WAKEUP type wakes the device,
        // so the alarm fires about 10000 ms later even with the screen off.
        long triggerAtTime = SystemClock.elapsedRealtime() + interval;
        Intent i = new Intent(this, AlarmReceiver.class);//接收定时执行的广播action
        // The same request code and Intent yield the same PendingIntent. Each set call therefore
        // replaces the pending alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
        return super.onStartCommand(intent, flags, startId);
    }


    private void realRideInfo() {
        // Without a session key, nothing is posted, no distance or last-point state changes, and
        // no callback stops the service.
        if (!StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue())) {
            String lat = App.getInstance().getPreUtils().lat.getValue();
            String lng = App.getInstance().getPreUtils().lng.getValue();
            String speed = App.getInstance().getPreUtils().speed.getValue();
            String altitude = App.getInstance().getPreUtils().altitude.getValue();
            Map<String, String> params = new HashMap<>();
            params.put("orderSeq", App.getInstance().getPreUtils().orderSeq.getValue());
            params.put("longitude", lng);
            params.put("latitude", lat);
            // 4.9E-324 is how Double.MIN_VALUE prints. An altitude stored as that value is sent as
            // 0.
            if (!altitude.equals("4.9E-324")){
                params.put("high", altitude);
            }else{
                params.put("high","0") ;
            }
            // lastLat and lastLng hold the point saved on the previous run. With no such point,
            // the branch below clears the total.
            String lastLat = App.getInstance().getPreUtils().lastLat.getValue();
            String lastLng = App.getInstance().getPreUtils().lastLng.getValue();
            if (!StringUtil.isEmptyOrNull(lastLat) && !StringUtil.isEmptyOrNull(lastLng)) {
                // An unchanged position forces speed to 0 and resends the stored total as it is.
                if (lastLat.equals(lat) && lastLng.equals(lng)) {
                    speed = "0";
                    params.put("rideDistance", App.getInstance().getPreUtils().rideDistance.getValue());
                } else {
                    LatLng latLng = new LatLng(Double.parseDouble(lastLat), Double.parseDouble(lastLng));
                    LatLng latLng1 = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                    // This is the length of the leg from the last point to this one, in
                    // kilometres. It must be a decimal string, because BigDecimal parses it below.
                    String subDis = StringUtil.formatRunningDistance(BaiduMapUtil.getKMDistance(latLng, latLng1));
                    //得到保存的距离
                    String lastDistance = App.getInstance().getPreUtils().rideDistance.getValue();
                    // A ride builds its total over three runs. On the first run there is no last
                    // point, so the total is cleared. On the second the total is empty, so the
                    // first leg becomes the total. From the third run on, each leg is added.
                    if (!StringUtil.isEmptyOrNull(lastDistance)) {
                        BigDecimal subDisBig = new BigDecimal(subDis);
                        BigDecimal rideDisBig = new BigDecimal(lastDistance);
                        String rideDistance = subDisBig.add(rideDisBig).toString();
                        //保存全部距离
                        App.getInstance().getPreUtils().rideDistance.setValue(rideDistance);
                        //获取速度
                        try {
                            if (!StringUtil.isEmptyOrNull(subDis) && Float.parseFloat(subDis) > 0) {
                                // Speed is the leg length times 100; for example, a leg of 0.03
                                // gives 3.0. Parse errors keep the stored speed.
                                speed = String.valueOf(Float.parseFloat(subDis) * 100);
                            }
                        } catch (Exception e) {

                        }
                        // rideDisBig is the total before this leg. So if the previous total was 0
                        // and the leg is 0.05, the stored total becomes 0.05, but 0 is still sent
                        // on this run.
                        if (rideDisBig.doubleValue() == 0) {
                            params.put("rideDistance", "0");
                        } else {
                            params.put("rideDistance", rideDistance);
                        }
                    } else {
                        // On a ride's second run, the first leg starts the total, yet 0 is sent.
                        App.getInstance().getPreUtils().rideDistance.setValue(subDis);
                        params.put("rideDistance", "0");
                    }
                }
            } else {
                App.getInstance().getPreUtils().rideDistance.setValue("");
                params.put("rideDistance", "0");
            }
            //速度
            try {
                // If formatDis throws, currentSpeed is left out of both the payload and the bean.
                if (!StringUtil.isEmptyOrNull(speed)) {
                    params.put("currentSpeed", StringUtil.formatDis(speed));
                } else {
                    params.put("currentSpeed", "0");
                }
            } catch (Exception e) {

            }
            // bean copies the payload field by field, so a resend from the cache carries the same
            // values.
            final DBData bean = new DBData();
            bean.high = params.get("high");
            bean.type = DBConfig.CACHE_POINT;
            bean.latitude = params.get("latitude");
            bean.longitude = params.get("longitude");
            if (params.containsKey("orderSeq"))
                bean.orderSeq = params.get("orderSeq");
            bean.rideDistance = params.get("rideDistance");
            bean.currentSpeed = params.get("currentSpeed");

            UserLog.getInstance().writeLog(StringUtil.getCurrentTime() + "\n\r\r" + StringUtil.printMaps(params));

            try {
                // The point is saved before the post, so the next run measures its leg from here
                // whether or not the upload succeeds.
                App.getInstance().getPreUtils().lastLat.setValue(lat);
                App.getInstance().getPreUtils().lastLng.setValue(lng);
                // The raw speed string is stored, not the formatted value that was sent.
                App.getInstance().getPreUtils().currentSpeed.setValue(speed);
            } catch (Exception e) {
                UserLog.getInstance().writeLog(StringUtil.getCurrentTime() + "\n\r\r 记录经纬度保存失败");
            }

            OkGo.<String>post(RalvivexURL.realRideInfo)
                    .upJson(GsonUtil.getGson().toJson(params))
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onFinish() {
                            // This runs after either success or error, so each request stops the
                            // service and clears isUping once.
                            super.onFinish();
                            stopSelf();
                            App.getInstance().getPreUtils().isUping.setValue(false);
                        }

                        @Override
                        public void onStart(Request<String, ? extends Request> request) {
                            super.onStart(request);
                            // isUping is true only while this request is in flight.
                            App.getInstance().getPreUtils().isUping.setValue(true);
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            App.getInstance().getDataCache().save(bean);
                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                UserLog.getInstance().writeLog(StringUtil.getCurrentTime() + "\n\r\r 骑行记录上传结果：" + " = " + response.body());
                            } catch (Exception e) {
                                UserLog.getInstance().writeLog(StringUtil.getCurrentTime() + "\n\r\r 骑行记录上传结果 保存失败 ");
                            }
                            // A failed upload caches this point (onError above) for CheckService
                            // to resend.
                            if (response.isSuccessful()) {
                                Result result = GsonUtil.getGson().fromJson(response.body(), Result.class);
                                // Ride time and calorie change only when the reply is OK and
                                // carries data. Otherwise the stored values stay.
                                if (result.isOk()) {
                                    if (result.data != null) {
                                        App.getInstance().refreshLocation();
                                        App.getInstance().getPreUtils().rideTime.setValue(result.data.rideTime);
                                        App.getInstance().getPreUtils().calorie.setValue(result.data.calorie);
                                    }
                                }
                            } else {
                                //上传失败的，保存到本地
                                App.getInstance().getDataCache().save(bean);
                            }
                        }
                    });
        }
    }

}
