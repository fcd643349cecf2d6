/*
 * Shows a side page with navigation entries above a map that the user cannot move, and plots
 * points fetched from the server as markers on it. onCreate sets up the title bar, the map and the
 * click targets, then starts a location client. The first accepted location fix stores the
 * coordinates in preferences, centres the map once, stops locating and requests the point list. A
 * successful response is kept in bean, drawn as markers, and the camera is fitted to their
 * combined bounds; onResume redraws from bean. The refresh layout repeats the same request, but it
 * is disabled here.
 */
package com.telnerex.ralvivex.sidebar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexH5Activity;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.setting.SettingActivity;
import com.telnerex.ralvivex.userinfo.UserInfoActivity;
import com.ralvivex.GsonUtil;
import com.ralvivex.model.Data;
import com.ralvivex.model.ResultList;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.IIntent;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.utilities.BaiduMapUtil;
import com.widget.UIToast;

public class SideBarActivity  extends BaseActivity {
    private Context context;
    private LocationClient mLocClient;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private boolean isFirstLoc = true; // 是否首次定位
    public MyLocationListenner myListener = new MyLocationListenner();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last parsed server response, replaced on each successful request whether or not it is ok;
     * setDatas and onResume read it.
     */
    private ResultList bean;

    private LatLngBounds bounds = null;
    /**
     * Gathers every marker position from every load and is created only once, so the computed
     * bounds also cover points from earlier responses; clearOverlay does not reset it.
     */
    private LatLngBounds.Builder latLngBuilder = null;
    /**
     * Starts at 10 and is replaced by the level computed from the marker spread; the first
     * location fix zooms to whatever value it holds at that moment.
     */
    private float zoomLevel = 10f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_side_bar);
        App.getInstance().addActivity(this);
        context = this;
        initBar();
        initAttr();
        // Runs after initAttr because the location listener draws on mBaiduMap, which must already
        // exist when the first fix arrives.
        setupMap();
        App.getInstance().addActivity(this);
    }

    private void initBar() {
        setupNavigationBar(R.id.navigation_top_bar);
        setTitle(getResources().getString(R.string.app_name));
        addBackBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SideBarActivity.this.finish();
                // Plays the slide transition for the closing page.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * 初始化参数
     */
    private void initAttr() {
        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        latLngBuilder = new LatLngBounds.Builder();

        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap.getUiSettings().setCompassEnabled(false);
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        // With every gesture off, the map moves only through the animateMapStatus calls in this
        // class.
        mBaiduMap.getUiSettings().setAllGesturesEnabled(false);
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));

        // Each target is routed to onClick below, which first passes the view to BaseActivity's
        // handler.
        findViewById(R.id.toUserInfo).setOnClickListener(this);
        findViewById(R.id.toMoneyPackage).setOnClickListener(this);
        findViewById(R.id.toRalvivexHis).setOnClickListener(this);
        findViewById(R.id.toSetting).setOnClickListener(this);
        findViewById(R.id.toActionCenter).setOnClickListener(this);
        findViewById(R.id.toVipRules).setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        // The user cannot pull to refresh, so the listener below runs only if something enables
        // the layout again.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms before sending the request.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sidePageInit();
                    }
                }, 500L);
            }
        });
    }

    private void setupMap() {
        // 定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        LocationClientOption option = App.getInstance().getDefaultLocationClientOption();
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(myListener);  //注册监听函数
        // Fixes from here on arrive in myListener.onReceiveLocation until the client is stopped.
        mLocClient.start();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Redraws markers from the kept response on return to the page; setDatas clears the map
        // first, so markers are not doubled.
        mMapView.onResume();        if(bean!=null && bean.data!=null && bean.data.size()>0){
            setDatas();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 地图清空覆盖物s
        clearOverlay();
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        swipeRefreshLayout = null;
        // Cancels any sidePageInit request still running, since those requests carry this activity
        // as their tag.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
        Intent intent = IIntent.getInstance();
        switch (arg0.getId()) {
            case R.id.toUserInfo:
                // The first three entries require login and otherwise open the login page through
                // toLoginAct; the remaining entries open without a check.
                if (isLogin()) {
                    intent.setClass(context, UserInfoActivity.class);
                    startActivity(intent);
                } else {
                    toLoginAct(context);
                }
                break;
            case R.id.toMoneyPackage:
                if (isLogin()) {
                    intent.setClass(context, MoneyPkgActivity.class);
                    intent.putExtra("isSelecter", false);
                    startActivity(intent);
                } else {
                    toLoginAct(context);
                }
                break;
            case R.id.toRalvivexHis:
                if (isLogin()) {
                    intent.setClass(context, RidingRecordInitActivity.class);
                    startActivity(intent);
                } else {
                    toLoginAct(context);
                }
                break;
            case R.id.toActionCenter:
                intent.setClass(context, RalvivexH5Activity.class);
                // The action centre and VIP rules entries open the same activity and differ only
                // in the h5Type extra, 15 or 16.
                intent.putExtra("h5Type", 15);
                startActivity(intent);
                break;
            case R.id.toVipRules:
                intent.setClass(context, RalvivexH5Activity.class);
                intent.putExtra("h5Type", 16);
                startActivity(intent);
                break;
            case R.id.toSetting:
                intent.setClass(context, SettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void sidePageInit(){
        // onStart shows the refresh spinner and onFinish hides it, so the spinner tracks the
        // request's whole lifetime.
        OkGo.<String>get(RalvivexURL.sidePageInit).tag(this).execute(new StringCallback() {
            @Override
            public void onFinish() {
                super.onFinish();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                swipeRefreshLayout.setRefreshing(true);
            }
            @Override
            public void onSuccess(Response<String> response) {
                // A failed HTTP response is dropped without notice. A parsed result that is not ok
                // shows the server's message; an ok one without a list leaves the map as it is.
                if(response.isSuccessful()) {
                    // bean is replaced before the ok check, so a response that is not ok still
                    // becomes the data onResume draws from.
                    bean = GsonUtil.getGson().fromJson(response.body(), ResultList.class);
                    if(bean.isOk()){
                        if (bean.data != null) setDatas();
                    } else {
                        UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
                    }
                }
            }
        });
    }

    private void setDatas(){
        // 清空地图
        clearOverlay();
        // All overlays are removed before drawing, so each call shows only the latest list, while
        // latLngBuilder keeps its earlier points.
        initOverlay(bean);
    }

    private void initOverlay(ResultList bean) {
        // The latitude and longitude strings go through Double.parseDouble, which throws
        // NumberFormatException on text that is not a number. An empty list draws nothing but
        // still reaches calculateZoom.
        for (Data data : bean.data) {
            // 描述系统覆盖物的坐标
            BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.mipmap.ic_cluster_city_bg);
            LatLng latLng = new LatLng(Double.parseDouble(data.latitude), Double.parseDouble(data.longitude));
            MarkerOptions overlay = new MarkerOptions().position(latLng).icon(bd);
            overlay.animateType(MarkerOptions.MarkerAnimateType.grow);
            mBaiduMap.addOverlay(overlay);
            latLngBuilder.include(latLng);
        }
        calculateZoom();
    }

    private void calculateZoom(){
        // The distance in metres between the northeast and southwest corners is turned into a
        // level by BaiduMapUtil.resetLevel, and the camera centres on the bounds one level further
        // out; if resetLevel returns 12, the map animates to level 11.
        bounds = latLngBuilder.build();
        if(bounds != null && bounds.southwest != null && bounds.northeast != null){
            LatLng northLatLng = bounds.northeast;
            LatLng southLatLng = bounds.southwest;
            double distance = DistanceUtil.getDistance(northLatLng, southLatLng);
            zoomLevel = BaiduMapUtil.resetLevel(distance);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(bounds.getCenter()).zoom(zoomLevel - 1);//设置所有点的中心点为地图中心点
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    private void clearOverlay(){
        // Removes every overlay on the map, markers included.
        mBaiduMap.clear();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null || location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE) {
                return;
            }

            // 纬度
            double dCurrentLat = location.getLatitude();
            // 经度
            double dCurrentLon = location.getLongitude();

            // 设置程序SP存储的经纬度
            App.getInstance().getPreUtils().lat.setValue(String.valueOf(dCurrentLat));
            App.getInstance().getPreUtils().lng.setValue(String.valueOf(dCurrentLon));

            // 设置定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Only the first accepted fix moves the camera. It uses zoomLevel, which is still 10
            // unless the markers have already been laid out.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                // 新建地图状态构造器
                MapStatus.Builder builder = new MapStatus.Builder();
                // 设置地图中心点以及缩放级别
                builder.target(ll).zoom(zoomLevel);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
            // Stopping after the first accepted fix means each start of the client triggers one
            // marker request.
            mLocClient.stop();
            sidePageInit();
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }

        @Override
        public void onConnectHotSpotMessage(String arg0, int arg1) {
        }
    }

}
