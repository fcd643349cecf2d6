/*
 * Application subclass that starts app-wide services once per process and serves as a static
 * access point for them. onCreate stores the instance first. It then creates the activity lists,
 * configures OkGo networking, opens the DataCache database, starts the Baidu map SDK and a
 * location client, and registers crash reporting. Four activity lists are filled by callers and
 * later finished as groups. WeChat pay type and order sequence are kept here so that separate
 * screens can set and read them.
 */
package com.telnerex;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.ralvivex.database.DataCache;
import com.ralvivex.utils.AbLogUtil;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.PreUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.pgyersdk.crash.PgyCrashManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class App extends Application {

    /**
     * Set in onCreate, so it is null until the framework has created the Application.
     */
    private static App instance;

    /**
     * Created in onCreate. The location listener writes lat, lng, speed and altitude into it as
     * strings.
     */
    private PreUtils preUtils;

    //网络请求日志标签
    public static String HTTP_TAG = "OkGo";
    //是否是封闭的测试环境
    public boolean isDebugModel = false;

    private LocationClient mLocationClient;

    /**
     * Each activity list is null until setupActs runs. The add methods call add with no null
     * check, so they depend on onCreate having run.
     */
    private List<Activity> activities = null;

    private List<Activity> navActivity = null;

    private List<Activity> mipCaActiity = null;

    private List<Activity> loginActivity = null;

    //数据库
    private DataCache dataCache;

    //启动微信支付页面的类型
    private int wechatPayType = Config.WECHATPAY_ORDER;
    //orderSeq
    private String orderSeq;

    public String getOrderSeq() {
        return orderSeq;
    }

    public void setOrderSeq(String orderSeq) {
        this.orderSeq = orderSeq;
    }

    public int getWechatPayType() {
        return wechatPayType;
    }

    public void setWechatPayType(int wechatPayType) {
        this.wechatPayType = wechatPayType;
    }

    public static App getInstance() {
        return instance;
    }

    public PreUtils getPreUtils() {
        return preUtils;
    }

    /**
     * Schema version handed to DataCache.getInstance in setupDB.
     */
    private int DBVERSION = 5;


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any setup step, so code that calls App.getInstance(), such as the
        // location listener, gets this object.
        instance = this;
        preUtils = new PreUtils(this);
        PgyCrashManager.register(getApplicationContext());
        // The lists must exist before any activity registers itself.
        setupActs();
        // With isDebugModel at its initial false, AbLogUtil logging is switched off. The same flag
        // also controls HTTP body logging and the DataCache debug argument.
        if (!isDebugModel) {
            AbLogUtil.closeAll();
        }

        setupOkHttp();
        setupDB();
        //百度地图
        setupBaiDu();
        //初始化腾讯Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

    }

    private void setupBaiDu() {
        /***
         * 初始化地图sdk，建议在Application中创建
         */
        SDKInitializer.initialize(this);
        // BD09LL matches the "bd09ll" coordinate type asked for in the location options, so map
        // coordinates and location fixes use one system.
        SDKInitializer.setCoordType(CoordType.BD09LL);
        //start定位
        setupLocation();

    }

    private void setupActs() {
        activities = new ArrayList<>();
        navActivity = new ArrayList<>();
        mipCaActiity = new ArrayList<>();
        loginActivity = new ArrayList<>();
    }

    public void setLoginActivity(Activity activity) {
        loginActivity.add(activity);
    }

    /**
     * Calls finish on each registered login activity. The list is not emptied, so entries stay
     * after this call.
     */
    public void clearLoginAct() {
        if (loginActivity != null && loginActivity.size() != 0) {
            for (Activity activity : loginActivity) {
                activity.finish();
            }
        }
    }

    public void addMipActivity(Activity act) {
        mipCaActiity.add(act);
    }


    /**
     * Same pattern for the mipCaActiity group: finish each entry and keep the list.
     */
    public void clearMipAct() {
        if (mipCaActiity != null && mipCaActiity.size() > 0) {
            for (Activity activity : mipCaActiity) {
                activity.finish();
            }
        }
    }

    public void addNav(Activity mActivity) {
        navActivity.add(mActivity);
    }

    /**
     * Same pattern for navigation activities.
     */
    public void clearNav() {
        if (navActivity != null && navActivity.size() > 0) {
            for (Activity activity : navActivity) {
                activity.finish();
            }
        }
    }

    public void addActivity(Activity mActivity) {
        activities.add(mActivity);
    }

    /**
     * Same pattern for the general activity list.
     */
    public void clear() {
        if (activities != null && activities.size() > 0) {
            for (Activity activity : activities) {
                activity.finish();
            }
        }
    }


    /**
     * 获得文件根目录
     *
     * @return 外部存储可用时为其下的ezbike目录，否则为应用内部文件目录
     */
    public String getFilePath() {
        // When external storage is mounted, returns the ralvivex folder path under it and creates
        // that folder if absent. Otherwise returns the internal files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // path and fileDir point to the same directory. path is the string that is returned.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath().concat("/ralvivex");
            File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "ralvivex");
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }
            return path;
        } else {
            return App.getInstance().getFilesDir().getAbsolutePath();
        }
    }


    public LocationClient getmLocationClient() {
        return mLocationClient;
    }

    private void setupLocation() {
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = getDefaultLocationClientOption();
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A fix with Double.MIN_VALUE in either coordinate is treated as no fix. Nothing
                // is stored and the client keeps running until a usable fix arrives.
                if (bdLocation.getLatitude() != Double.MIN_VALUE && bdLocation.getLongitude() != Double.MIN_VALUE) {
                    App.getInstance().getPreUtils().lat.setValue(String.valueOf(bdLocation.getLatitude()));
                    App.getInstance().getPreUtils().lng.setValue(String.valueOf(bdLocation.getLongitude()));
                    App.getInstance().getPreUtils().speed.setValue(String.valueOf(bdLocation.getSpeed()));
                    App.getInstance().getPreUtils().altitude.setValue(String.valueOf(bdLocation.getAltitude()));
                    // Stopping after the first valid fix ends the 10000 ms repeat cycle, so each
                    // start stores one location.
                    mLocationClient.stop();
                }
            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {
                AbLogUtil.d("onConnectHotSpotMessage");
            }
        });
        // Starts during onCreate, so a first fix is requested at app launch.
        mLocationClient.start();
    }


    /**
     * 设置定位参数
     *
     * @return 定位参数
     */
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        mOption.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
        // While the client runs, it requests a fix every 10000 ms, which is 10 seconds.
        mOption.setScanSpan(10000);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        mOption.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
        mOption.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
        mOption.setNeedDeviceDirect(true);// 可选，设置是否需要设备方向结果
        mOption.setLocationNotify(true);// 可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        mOption.setIgnoreKillProcess(true);// 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
        mOption.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        mOption.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        mOption.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
        mOption.setIsNeedAltitude(true);// 可选，默认false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用
        // Allows fixes from simulated GPS.
        mOption.setEnableSimulateGps(true);
        return mOption;
    }

    /**
     * Builds the client only if it is missing. It then stops and restarts the client, so a stopped
     * or running client begins a fresh cycle. requestLocation asks for a fix at once, and the
     * listener stores that fix and stops the client again.
     */
    public void refreshLocation() {
        if (mLocationClient == null) {
            setupLocation();
        }
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
        mLocationClient.start();
        mLocationClient.requestLocation();
    }

    private void setupOkHttp() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Full request and response bodies are logged only when isDebugModel is true.
        if (isDebugModel) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(HTTP_TAG);        //log打印级别，决定了log显示的详细程度
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);

            loggingInterceptor.setColorLevel(Level.INFO);                               //log颜色级别，决定了log在控制台显示的颜色
            builder.addInterceptor(loggingInterceptor);
        }
        // The read, write and connect timeouts are all 60000 ms, which is 60 seconds.
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        //连接时间
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        // Cookies go to a database-backed store, so they outlast process restarts.
        builder.cookieJar(new CookieJarImpl(new DBCookieStore(this)));
        // A retry count of 0 means each request is sent once with no reconnect attempts. NO_CACHE
        // turns off response caching globally.
        OkGo.getInstance().init(this)                          //必须调用初始化
                .setOkHttpClient(builder.build())               //建议设置OkHttpClient，不设置将使用默认的
                .setCacheMode(CacheMode.NO_CACHE)               //全局统一缓存模式，默认不使用缓存，可以不传
                .setCacheTime(-1)            //全局统一缓存时间，默认永不过期，可以不传
                .setRetryCount(0);//全局统一超时重连次数，默认为三次，那么最差的情况会请求4次(一次原始请求，三次重连请求)，不需要可以设置为0

    }

    public DataCache getDataCache() {
        return dataCache;
    }

    private void setupDB() {
        // Passes this context, DBVERSION 5 and the debug flag. Later calls to getDataCache return
        // this same object.
        dataCache = DataCache.getInstance(this, DBVERSION, isDebugModel);
    }

}
