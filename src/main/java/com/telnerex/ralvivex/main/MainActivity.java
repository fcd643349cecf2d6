/*
 * Runs the main map screen: it shows points fetched from the server for the visible map area as
 * clustered markers, and lets the user filter them by vehicle model and infrastructure. Tapping a
 * marker loads its detail into a popup and plans a biking route from the map centre to it, falling
 * back to walking. A separate request for the user's unfinished order switches the unlock button
 * into a return-bike button, stores order data in preferences and starts a 10-second refresh of
 * the in-use panel. The flags isPlan, isOpenCluster and isUseLastLatLng are shared by the map
 * listeners, so camera moves caused by route zooming or cluster taps do not reload the point list
 * and wipe the route. Location starts only at the end of the permission flow, and mBaiduMap must
 * be set in initAttr before anything else touches the map.
 */
package com.telnerex.ralvivex.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;
import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.base.BaseActivity;
import com.bdpush.Utils;
import com.lannorex.BikingRouteOverlay;
import com.lannorex.MyBikingRouteOverlay;
import com.lannorex.MyWalkingRouteOverlay;
import com.lannorex.WalkingRouteOverlay;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quamezo.MarkerItem;
import com.quamezo.clustering.Cluster;
import com.quamezo.clustering.ClusterManager;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexH5Activity;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.main.adapter.BikeInUseAdapter;
import com.telnerex.ralvivex.main.adapter.VehickeFilterAdapter;
import com.telnerex.ralvivex.order.OrderPayActivity;
import com.telnerex.ralvivex.sidebar.SideBarActivity;
import com.telnerex.ralvivex.userinfo.DepositActivity;
import com.telnerex.ralvivex.userinfo.LoginActivity;
import com.telnerex.ralvivex.userinfo.WriteInfoActivity;
import com.telnerex.ralvivex.vehiclefault.UnlockFailedActivity;
import com.telnerex.ralvivex.vehiclefault.VehicleFaultActivity;
import com.ralvivex.GsonUtil;
import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.interfaces.OnMapChangeFinishListner;
import com.ralvivex.model.Data;
import com.ralvivex.model.Result;
import com.ralvivex.model.ResultData;
import com.ralvivex.model.ResultList;
import com.ralvivex.model.UnEndOrderData;
import com.ralvivex.model.UpData;
import com.ralvivex.utils.AbLogUtil;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.IIntent;
import com.ralvivex.utils.MessageId;
import com.ralvivex.utils.StringUtil;
import com.ralvivex.utils.Tools;
import com.ralvivex.utils.UIUtil;
import com.ralvivex.widget.UIGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.permission.MPermission;
import com.permission.util.MPermissionUtil;
import com.service.CheckService;
import com.service.ScreenService;
import com.service.strongservice.LiveUtils;
import com.utilities.ImageUtil;
import com.utilities.SetupDatas;
import com.widget.UIPopuWindow;
import com.widget.UISheetDialog;
import com.widget.UIToast;
import com.widget.UseBikeHelper;
import com.widget.dialog.POPConfig;
import com.widget.dialog.UIAlertDialog;
import com.widget.version.DownloadUtil;
import com.zxing.RalvivexMipcaActivity;
import com.zxing.UnlockActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * 主界面
 *
 */
public class MainActivity extends BaseActivity {
    /**
     * Top container whose top padding is set to 120 while a bike is in use and to 80 otherwise; it
     * is also made visible once activity info carries an icon URL.
     */
    private LinearLayout navCenterLL;
    private ConvenientBanner convenientBanner;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Registered with mLocClient in setupMap; every fix it receives is written to preferences and
     * drawn as the location dot.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private LocationClient mLocClient;
    //是否第一次定位
    boolean isFirstLoc = true;

    /**
     * Zoom used to recentre on the first fix. At 17 it is above the 15 threshold in
     * initScenicPoint, so markers drawn at this zoom have clustering closed.
     */
    private float locZoom = 17.0f;
    private UISheetDialog uiServiceDialog;
    private UISheetDialog uiFilterDialog;

    private Context context;
    /**
     * Stays null until vehicleModelList succeeds; while null, setupFilterDialog leaves the vehicle
     * model grid without an adapter.
     */
    private List<Data> vehicleModel = null;
    private List<Data> infrastructureMode;

    private UIAlertDialog uiCallDialog;
    private AlertDialog reutnBikeDialog = null;

    private UIAlertDialog uiPermissionDialog;
    private UIAlertDialog uiExitDialog;
    /**
     * Set only when the unfinished order has status 0; it makes the scan button start a return
     * instead of an unlock.
     */
    private boolean needReturnBike = false;
    /**
     * Sequence of the current or payable order, empty when there is none; it is passed to the pay,
     * help and return calls.
     */
    private String srtOrderSeq = "";
    private String strBicycleSeq = "";
    private UIPopuWindow uiPopuWindow;
    /**
     * Rebuilt on every initScenicPoint call from the entries that have both coordinates.
     */
    private List<MarkerItem> markerItems = new ArrayList<>();

    /**
     * First route line of the latest successful plan; routeOverlayClickListener indexes its steps,
     * so it must match the overlay that is drawn.
     */
    private RouteLine route = null;
    private RoutePlanSearch routePlanSearch = null;

    private GeoCoder geoCoderSerch = null;

    private VehickeFilterAdapter vehickeFilterAdapter;
    /**
     * Last point list received from shopNetList. Map clicks, popup dismissal and onResume redraw
     * the markers from it without a new request.
     */
    private List<Data> allDats = null;
    /**
     * Selected vehicle model ids, sent as "vehicleModel" only when non-empty; infrastructureQuery
     * works the same way for "infrastructure".
     */
    private List<String> vehicleModelQuery;
    private List<String> infrastructureQuery;

    /**
     * Decides in contactCustomer whether to dial straight away (true, after the account-error
     * dialog) or to ask first (false, from the service sheet).
     */
    private boolean isAuthFailed = false;
    private UIAlertDialog useAuthDialog = null;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout rlHelp;
    /**
     * Map coordinate of screen pixel (0,0). shopNetList sends it beside the map centre as
     * corLatitude/corLongitude.
     */
    private LatLng leftTopLL = null;

    /**
     * Set when a cluster is tapped, so the camera move that follows does not reload the list;
     * onFinish consumes it once.
     */
    private boolean isOpenCluster = false;
    private VehickeFilterAdapter infrastructureAdapter;
    private ClusterManager<MarkerItem> mClusterManager;

    /**
     * Points drawn as city markers by initOperationArea when the map is zoomed out to 11 or less.
     */
    private List<Data> operationArea = null;

    private ImageView popOut1, popOut2;
    private RelativeLayout rlTemporaryStop;

    /**
     * True while a planned route is on the map; the map-change and map-loaded callbacks skip
     * reloading while it is set, which keeps the route from being cleared.
     */
    private boolean isPlan = false;
    /**
     * When true, the next route keeps lastLatLng as its start instead of the current map centre.
     * This way, switching between shops while a popup is open plans from the same point even
     * though zoomToSpan has moved the map.
     */
    private boolean isUseLastLatLng = false;
    private LatLng lastLatLng = null;
    /**
     * Once the user closes the help bar, noUnEndOrder and order status 2 no longer show it again
     * for the life of this activity.
     */
    private boolean hasCloseHelp = false;
    /**
     * Marks a return request in flight; returnBicycle sets it, and hidDialog and noUnEndOrder
     * clear it.
     */
    private boolean isRequestReturnBike = false;

    /**
     * Both plan nodes are kept so that a failed biking search can retry as a walking search
     * between the same points.
     */
    private PlanNode enNode = null;
    private PlanNode stNode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav);
        context = this;
        initBar();
        initAttr();

        geoCoderSerch = GeoCoder.newInstance();
        vehicleModelQuery = new ArrayList<String>();
        infrastructureQuery = new ArrayList<String>();

        allDats = new ArrayList<Data>();

        // mBaiduMap is assigned in initAttr, so this must run after it. The cluster manager takes
        // over map status changes, which drive reclustering and onMapChangeFinish, and marker
        // clicks; route overlays later replace the marker-click listener.
        mClusterManager = new ClusterManager<>(this, mBaiduMap);
        mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
        mBaiduMap.setOnMarkerClickListener(mClusterManager);

        // 群点击
        mClusterManager
                .setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MarkerItem>() {

                    @Override
                    public boolean onClusterClick(Cluster<MarkerItem> cluster) {
                        // Flags the camera move below so that onMapChangeFinish does not reload
                        // the point list for it.
                        isOpenCluster = true;
                        AbLogUtil.d("有" + cluster.getSize() + "个点");
                        List<MarkerItem> items = (List<MarkerItem>) cluster.getItems();
                        // Builds bounds that cover every item in the tapped cluster and animates
                        // the map to fit them into the full map view size, which expands the
                        // cluster.
                        LatLngBounds.Builder builder2 = new LatLngBounds.Builder();
                        for (MarkerItem myItem : items){
                            builder2=builder2.include(myItem.getPosition());
                        }
                        LatLngBounds latlngBounds = builder2.build();
                        MapStatusUpdate u = MapStatusUpdateFactory
                                .newLatLngBounds(latlngBounds,mMapView.getWidth(),mMapView.getHeight());
                        mBaiduMap.animateMapStatus(u);

                        // Reclusters 500 ms after the animation is started, so the items are
                        // grouped again for the new zoom. Returning false leaves the click to
                        // further handling.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mClusterManager.cluster();
                            }
                        }, 500);
                        return false;
                    }
                });

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A plain map tap leaves route mode. initScenicPoint clears every overlay,
                // including the route and its start marker, dismisses the popup and redraws the
                // markers from the cached list.
                isPlan = false;
                isUseLastLatLng = false;
                isOpenCluster = false;
                mClusterManager.cluster();
                initScenicPoint(allDats);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

        // 点击 Marker
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MarkerItem>() {
            @Override
            public boolean onClusterItemClick(MarkerItem item) {
                // Items are only built from entries whose coordinates are non-empty, so parsing
                // here relies on that. shopDetail fetches the detail and on success opens the
                // popup and plans the route.
                LatLng latLng = new LatLng(
                        Double.parseDouble(item.bean.latitude),
                        Double.parseDouble(item.bean.longitude));
                shopDetail(item.bean.id, latLng);
                return false;
            }
        });

        mClusterManager.setOnMapChangeFinishListner(new OnMapChangeFinishListner() {
            @Override
            public void onFinish() {
                // The list is reloaded for the new visible area only when neither a route nor a
                // cluster expansion caused the move. The cluster flag is cleared afterwards, so
                // only one move is ignored per cluster tap.
                if (!isPlan && !isOpenCluster) {
                    refreshLeftTopLatLng();
                    shopNetList();
                }
                if (isOpenCluster)
                    isOpenCluster = false;
            }
        });

        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // First load of points once the map is ready, using the same guard as the
                // map-change callback.
                if (!isPlan && !isOpenCluster) {
                    refreshLeftTopLatLng();
                    shopNetList();
                }
            }
        });

        //显示引导页
        if (App.getInstance().getPreUtils().firstUseBike.getValue())
            setupGude();

        // 百度推送
        setupBaiduPush();
        // 权限
        setupPermission();
        // Filter options are fetched once here; the filter dialog shows whatever has arrived by
        // the time it is opened.
        vehicleModelList();
        infrastructureList();

        activityIconInfo();
        sidePageInit();

        // 路径规划
        setupPlanSearch();
        // 反地理编码
        setupCodeSearch();
    }

    private void initBar() {
        // The right icon opens the search screen with request code 1008, handled in
        // onActivityResult, and the left icon opens the side bar with a slide-in animation.
        setupNavigationBar(R.id.navigation_top_bar);
        View midView = LayoutInflater.from(context).
                inflate(R.layout.navigation_bar_img, null, false);
        ImageView midImage = (ImageView) midView.findViewById(R.id.navigation_imageview);
        midImage.setImageResource(R.mipmap.logo);
        getNavigationBar().setMiddleView(midView);

        View rightView = LayoutInflater.from(context).
                inflate(R.layout.navigation_bar_img, null, false);
        ImageView rightImageView = (ImageView) rightView.findViewById(R.id.navigation_imageview);
        rightImageView.setImageResource(R.mipmap.ic_nav_search);
        getNavigationBar().setRightView(rightView);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = IIntent.getInstance();
                intent.setClass(context, MSearchActivity.class);
                startActivityForResult(intent, 1008);
            }
        });

        addBackBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = IIntent.getInstance();
                intent.setClass(context, SideBarActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        }, R.mipmap.ic_nav_information);
    }

    /* 请求权限 */
    private void setupPermission() {
        // Every path ends in locateAndCheckVersion. An exception from the permission helper falls back
        // to starting location directly.
        try {
            if (MPermission.isMarshmallow()) {

                requestBasicPermission();

            } else {
                locateAndCheckVersion();
            }
        } catch (Exception e) {
            locateAndCheckVersion();
        }

    }

    private void requestBasicPermission() {
        // Asks for all eight permissions in one request under BASIC_PERMISSION_REQUEST_CODE; the
        // answer arrives in onRequestPermissionsResult.
        MPermission.with(this).addRequestCode(MessageId.BASIC_PERMISSION_REQUEST_CODE).permissions(
                Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        )
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Location and the version check start after the helper has processed the answer, whatever
        // the request code and whether or not permissions were granted.
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        locateAndCheckVersion();
    }

    private void initAttr() {
        navCenterLL = (LinearLayout) findViewById(R.id.navCenterLL);
        ivScreenIcon = (ImageView) findViewById(R.id.centerIcon);
        hoursPrice = (TextView) findViewById(R.id.hoursPrice);
        // Shows the price note formatted with the literal "30" until dealWithUnEndOrderInfo
        // replaces it with the order's hoursPrice.
        String hoursPriceStr = String.format(getString(R.string.navTopNote), "30");
        hoursPrice.setText(hoursPriceStr);
        inUseGridView = (UIGridView) findViewById(R.id.inUseGridView);
        bikeInUseLL = (LinearLayout) findViewById(R.id.bikeInUseLL);

        popOut1 = (ImageView) findViewById(R.id.popOut1);
        popOut2 = (ImageView) findViewById(R.id.popOut2);

        inUseAdapter = new BikeInUseAdapter(context);
        inUseGridView.setAdapter(inUseAdapter);
        // Seeds the in-use panel once; while an order is in use, the repeating runnable adds fresh
        // data every 10 seconds.
        inUseAdapter.addData(SetupDatas.getInstance().bikeInUseData(context));

        findViewById(R.id.navToScanUnLock).setOnClickListener(this);
        rlInOrder = (RelativeLayout) findViewById(R.id.hasOrderRL);
        findViewById(R.id.toPay).setOnClickListener(this);

        // 关闭帮助
        findViewById(R.id.closeHelp).setOnClickListener(this);
        // 帮助
        findViewById(R.id.navHelp).setOnClickListener(this);

        //地图控件
        mMapView = (MapView) findViewById(R.id.bmapView);
        // The map object used by every later map, cluster and overlay call.
        mBaiduMap = mMapView.getMap();
        //隐藏标尺
        mMapView.showScaleControl(false);
        //设置百度地图 去掉+ -
        mMapView.showZoomControls(false);
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        mBaiduMap.setTrafficEnabled(false);
        mBaiduMap.getUiSettings().setCompassEnabled(false);
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);

        // NORMAL mode leaves the camera alone on location updates, so only the first fix recentres
        // the map (see onReceiveLocation). Passing null keeps the default location icon.
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));

        // 定位
        findViewById(R.id.navLocButton).setOnClickListener(this);
        // 扫描解锁
        ivUserBike = (ImageView) findViewById(R.id.scanUnlock);
        ivUserBike.setOnClickListener(this);
        // 客服
        findViewById(R.id.navCustomerService).setOnClickListener(this);
        // 筛选
        findViewById(R.id.navFilter).setOnClickListener(this);
        // 活动中心
        ivActiveCenterIcon = (ImageView) findViewById(R.id.navAcctionCenter);
        ivActiveCenterIcon.setOnClickListener(this);
        // 刷新
        findViewById(R.id.navRefreshButton).setOnClickListener(this);

        rlHelp = (RelativeLayout) findViewById(R.id.toHelpLL);
        rlHelp.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        // Pull-to-refresh is disabled; the layout is only used as a progress indicator that
        // requests turn on and off.
        swipeRefreshLayout.setEnabled(false);

        // popKnow
        rlTemporaryStop = (RelativeLayout) findViewById(R.id.popRL);
        // Hidden until showFirstOrder displays the first-order hint and popKnow dismisses it.
        rlTemporaryStop.setVisibility(View.GONE);
        findViewById(R.id.popKnow).setOnClickListener(this);

    }

    /**
     * Called once the permission step ends: it refreshes the app-level location, starts the
     * version check (an update arrives in haseNewVersion) and starts the map's location client.
     */
    private void locateAndCheckVersion() {
        App.getInstance().refreshLocation();
        checkVersion();
        setupMap();
    }

    private void setupMap() {
        // A new client is created on each call, with the app's default options. The listener stops
        // it after each fix, and onResume and the location button restart it.
        mLocClient = new LocationClient(getApplicationContext());
        LocationClientOption option = App.getInstance().getDefaultLocationClientOption();
        //注册定位监听
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(myListener);
        mLocClient.start();
    }

    private void setupCodeSearch() {
        geoCoderSerch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Failed or empty reverse geocodes are ignored. The address is written into the
                // popup only if it still exists, because the user may have closed it before the
                // answer came.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    // 详情见地址编码返回值列表
                    return;
                }
                if (uiPopuWindow == null)
                    return;
                uiPopuWindow.setStartAddress(result.getAddress());
            }
        });
    }

    private void setupPlanSearch() {
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch
                .setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
                    @Override
                    public void onGetWalkingRouteResult(WalkingRouteResult result) {

                        // Walking is the fallback search. On a null or failed result it only logs,
                        // leaving the popup without duration and distance.
                        if (result == null
                                || result.error != SearchResult.ERRORNO.NO_ERROR) {
                            AbLogUtil.d("步行导航");
                            return;
                        }
                        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                            // 起终点或途经点地址有岐义
                            return;
                        }

                        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                            if (result.getRouteLines().size() > 0) {
                                // isPlan is set before zoomToSpan moves the camera, so the
                                // map-change callback does not reload points and clear the route
                                // it is about to draw.
                                isPlan = true;
                                route = result.getRouteLines().get(0);
                                MarkerOptions centerMark = new MarkerOptions()
                                        .position(route.getStarting().getLocation())
                                        .icon(BitmapDescriptorFactory
                                                .fromResource(R.mipmap.ic_current_loc));
                                mBaiduMap.addOverlay(centerMark);

                                WalkingRouteOverlay overlay1 = new MyWalkingRouteOverlay(
                                        mBaiduMap);
                                // From here the route overlay, not the cluster manager, receives
                                // marker clicks.
                                mBaiduMap.setOnMarkerClickListener(overlay1);
                                overlay1.setData(result.getRouteLines().get(0));
                                overlay1.addToMap();
                                overlay1.zoomToSpan();

                                if (uiPopuWindow == null) {

                                } else {
                                    if (result != null
                                            && result.getRouteLines() != null
                                            && result.getRouteLines().size() > 0) {
                                        // Duration and distance of the first route line are copied
                                        // into the popup as the SDK reports them.
                                        uiPopuWindow.setDuration(result
                                                .getRouteLines().get(0)
                                                .getDuration());

                                        uiPopuWindow.setTravalDistance(result
                                                .getRouteLines().get(0)
                                                .getDistance());
                                    } else {
                                        uiPopuWindow.setDuration(0);

                                        uiPopuWindow.setTravalDistance(0);
                                    }
                                }
                            } else {
                                // A successful search with no lines leaves route mode, so map
                                // moves reload points again.
                                isPlan = false;
                                isUseLastLatLng = false;
                                AbLogUtil.d("结果数<0");
                            }
                        }
                    }

                    @Override
                    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
                    }

                    @Override
                    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
                    }

                    @Override
                    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                    }

                    @Override
                    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
                    }

                    @Override
                    public void onGetBikingRouteResult(BikingRouteResult result) {

                        if (result == null
                                || result.error != SearchResult.ERRORNO.NO_ERROR) {
                            // 骑行规划失败时改用步行规划
                            routePlanSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
                        } else {
                            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                                if (result.getRouteLines().size() > 0) {
                                    // Biking results take the same path as walking, but they also
                                    // attach step popups through routeOverlayClickListener.
                                    route = result.getRouteLines().get(0);
                                    isPlan = true;

                                    MarkerOptions centerMark = new MarkerOptions()
                                            .position(route.getStarting().getLocation())
                                            .icon(BitmapDescriptorFactory
                                                    .fromResource(R.mipmap.ic_current_loc));
                                    mBaiduMap.addOverlay(centerMark);

                                    BikingRouteOverlay overlay1 = new MyBikingRouteOverlay(
                                            mBaiduMap);

                                    mBaiduMap.setOnMarkerClickListener(overlay1);

                                    routeOverlayClickListener(overlay1);
                                    overlay1.setData(result.getRouteLines().get(0));
                                    overlay1.addToMap();
                                    overlay1.zoomToSpan();
                                    if (uiPopuWindow == null) {

                                    } else {
                                        if (result != null && result.getRouteLines() != null && result.getRouteLines().size() > 0) {
                                            uiPopuWindow.setDuration(result.getRouteLines().get(0).getDuration());
                                            uiPopuWindow.setTravalDistance(result.getRouteLines().get(0).getDistance());
                                        } else {
                                            uiPopuWindow.setDuration(0);
                                            uiPopuWindow.setTravalDistance(0);
                                        }

                                    }
                                } else {
                                    isPlan = false;
                                    isUseLastLatLng = false;
                                    AbLogUtil.d("结果数<0");
                                }
                            }
                        }
                    }
                });
    }

    private ImageView ivActiveCenterIcon;
    private ImageView ivScreenIcon;
    private ImageView ivUserBike;
    private RelativeLayout rlInOrder;

    private TextView hoursPrice;
    private BikeInUseAdapter inUseAdapter;

    private UIGridView inUseGridView;
    private LinearLayout bikeInUseLL;

    /* 车标 */
    private void initScenicPoint(List<Data> data) {
        // Redraws all point markers. Clearing the map also removes any route, start marker or city
        // markers, and an open popup is closed and dropped. Entries missing a coordinate are
        // skipped: from three entries where one has an empty longitude, two markers are added.
        clearOverlay();
        ivScreenIcon.setVisibility(View.VISIBLE);
        if (uiPopuWindow != null && uiPopuWindow.isShowing()) {
            uiPopuWindow.dismiss();
            uiPopuWindow = null;
        }
        markerItems.clear();
        if (data != null && data.size() > 0) {
            for (Data bean : data) {
                if (!StringUtil.isEmptyOrNull(bean.latitude)
                        && !StringUtil.isEmptyOrNull(bean.longitude)) {
                    LatLng latLng = new LatLng(Double.parseDouble(bean.latitude),
                            Double.parseDouble(bean.longitude));
                    markerItems
                            .add(new MarkerItem(latLng, bean));
                }
            }

            try {
                // Items are replaced as a whole; any exception from the cluster manager is logged,
                // and the guide check below still runs.
                mClusterManager.clearItems();
                if (markerItems != null && markerItems.size() > 0) {

                    mClusterManager.addItems(markerItems);

                    // Clustering is closed (individual markers) above zoom 15 and open at 15 or
                    // less; for example, at zoom 17 after the first fix the markers are drawn
                    // singly, and at 14 they group.
                    if (mBaiduMap.getMapStatus().zoom > 15) {
                        mClusterManager.setCloseCluster(true);
                    } else
                        mClusterManager.setCloseCluster(false);

                    mClusterManager.cluster();

                }
            } catch (Exception e) {
                AbLogUtil.d("MainActivity  mClusterManager.clearItems() error :" + e.getMessage());
            }

            // On first use, the guide banner appears with the first non-empty point list.
            if (App.getInstance().getPreUtils().firstUseBike.getValue()) {
                setupBanner();
            }
        }
    }

    /**
     * Reopens clustering before clearing, so the next initScenicPoint starts from the clustered
     * state unless zoom > 15.
     */
    private void clearOverlay() {
        mClusterManager.setCloseCluster(false);
        mBaiduMap.clear();
    }

    @Override
    public void onClick(View arg0) {
        // While the guide is showing, most actions are ignored. Only popKnow, closeGuide and the
        // route reset of the location button still run.
        super.onClick(arg0);
        Intent intent = IIntent.getInstance();
        switch (arg0.getId()) {
            case R.id.navAcctionCenter:
                if (!isShowGuide) {
                    // Uses the cached activity JSON when present; otherwise it requests the
                    // activity info again instead of opening an empty screen.
                    if (!StringUtil.isEmptyOrNull(activityResponse)) {
                        intent.setClass(context, ActiveActivity.class);
                        intent.putExtra("activityResponse", activityResponse);
                        startActivity(intent);
                    } else {
                        activityIconInfo();
                    }
                }
                break;
            case R.id.toPay:
                if (!isShowGuide) {
                    // Without a known order sequence, the order info is fetched instead; the tap
                    // must be repeated once the pay bar has the sequence.
                    if (!StringUtil.isEmptyOrNull(srtOrderSeq)) {
                        intent.setClass(context, OrderPayActivity.class);
                        intent.putExtra("orderSeq", srtOrderSeq);
                        startActivity(intent);
                    } else {
                        unEndOrderInfo(false);
                    }
                }
                break;
            case R.id.navRefreshButton:
                if (!isShowGuide) {
                    // A manual refresh clears the map and reloads points, and reloads the order
                    // only when a session key exists, that is when logged in.
                    swipeRefreshLayout.setRefreshing(true);
                    clearOverlay();
                    shopNetList();
                    if (!StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue()))
                        unEndOrderInfo(false);
                }
                break;
            case R.id.navFilter:
                if (!isShowGuide) {
                    setupFilterDialog();
                }
                break;
            case R.id.navLocButton:
                // Leaving route mode here runs even during the guide. Setting isFirstLoc makes the
                // next fix recentre the map at locZoom, and start is needed because the listener
                // stops the client after each fix.
                if (isPlan) {
                    isPlan = false;
                    isUseLastLatLng = false;
                    isOpenCluster = false;
                    mClusterManager.cluster();
                }
                if (!isShowGuide) {
                    isFirstLoc = true;
                    mLocClient.start();
                    mLocClient.requestLocation();
                }
                break;
            case R.id.navCustomerService:
                if (!isShowGuide) {
                    setupCustomerService();
                }
                break;
            case R.id.scanUnlock:
                if (!isShowGuide) {
                    if (isLogin()) {
                        // While in use, the tap shows the loading dialog and calls returnBicycle
                        // 3000 ms later. isRequestReturnBike is set inside returnBicycle, so this
                        // check blocks taps once that call has begun.
                        if (needReturnBike) {
                            if (!isRequestReturnBike) {
                                showLoading();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        returnBicycle();
                                    }
                                }, 3000);
                            }
                        } else {
                            // Unlocking needs a camera. authorityCheck first refreshes the order
                            // state and then runs the account check that opens the scanner.
                            if (Tools.checkCameraDevice(context)) {

                                authorityCheck();
                            } else {
                                permissionDialog(getString(R.string.noCameraPermission));
                            }
                        }
                    } else {
                        // Logged-out users are sent to login with LOGINTYPE_TO_NAV instead of
                        // unlocking or returning.
                        intent.setClass(context, LoginActivity.class);
                        intent.putExtra("loginType", Config.LOGINTYPE_TO_NAV);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.navToScanUnLock:
                if (!isShowGuide) {
                    intent.setClass(context, UnlockActivity.class);
                    intent.putExtra("scanType", Config.SCAN_UNLOCK);
                    startActivity(intent);
                }
                break;
            case R.id.navHelp:
                if (!isShowGuide) {
                    intent.setClass(context, RalvivexH5Activity.class);
                    intent.putExtra("h5Type", 13);
                    startActivity(intent);
                }
                break;
            case R.id.closeHelp:
                if (!isShowGuide) {
                    hasCloseHelp = true;
                    rlHelp.setVisibility(View.GONE);
                }
                break;
            case R.id.popKnow:
                // Clearing firstOrder makes showFirstOrder skip the hint on later in-use orders.
                App.getInstance().getPreUtils().firstOrder.setValue(false);
                popOut1.setVisibility(View.GONE);
                popOut2.setVisibility(View.GONE);
                rlTemporaryStop.setVisibility(View.GONE);

                break;
            case R.id.closeGuide:
                // Clearing firstUseBike stops later launches from preparing the guide and
                // initScenicPoint from showing the banner; isShowGuide false re-enables the
                // buttons.
                App.getInstance().getPreUtils().firstUseBike.setValue(false);
                popUseGuideLL.setVisibility(View.GONE);
                isShowGuide = false;
                break;
            default:
                break;
        }
    }

    private void setupCustomerService() {
        // Each option passes the current order and bike sequences, which are empty when no order
        // is known. Any other event only drops the reference.
        uiServiceDialog = new UISheetDialog(context, Config.UI_ACTION_SHEET_1);
        uiServiceDialog.builder().hidCancel().hidTitle().setCancelable(true);
        uiServiceDialog.show();
        uiServiceDialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int type) {
                Intent intent = IIntent.getInstance();
                switch (type) {
                    case Config.HELP_UNLOCKED:
                        intent.setClass(context, UnlockFailedActivity.class);
                        intent.putExtra("orderSeq", srtOrderSeq);
                        intent.putExtra("bicycleId", strBicycleSeq);
                        startActivity(intent);
                        break;
                    case Config.HELP_FAULT:
                        intent.setClass(context, VehicleFaultActivity.class);
                        intent.putExtra("bicycleId", strBicycleSeq);
                        intent.putExtra("orderSeq", srtOrderSeq);
                        startActivity(intent);
                        break;
                    case Config.HELP_CONTACT:
                        // The service sheet path always asks before dialling, unlike the
                        // account-error dialog path.
                        isAuthFailed = false;
                        contactCustomer();
                        break;
                    case Config.HELP_QUESTION:
                        intent.setClass(context, RalvivexH5Activity.class);
                        intent.putExtra("h5Type", 14);
                        startActivity(intent);
                        break;
                    case Config.UI_SHEET_DIALOG_DIMISS:
                        uiServiceDialog = null;
                        break;
                    default:
                        uiServiceDialog = null;
                        break;
                }
            }
        });
    }

    private void setupFilterDialog() {
        // Adapters are recreated on each opening and preselected from the stored query lists, so
        // selections survive closing the dialog only after a confirm.
        uiFilterDialog = new UISheetDialog(context, Config.UI_ACTION_SHEET_2);
        uiFilterDialog.builder().hidCancel().hidTitle().setCancelable(true)
                .show();

        UIGridView gridV = uiFilterDialog.getUiVehicleModel();
        vehickeFilterAdapter = new VehickeFilterAdapter(
                context);
        if (vehicleModel != null) {
            if (vehicleModelQuery != null) {
                vehickeFilterAdapter.initSelectors(vehicleModelQuery);
            }

            gridV.setAdapter(vehickeFilterAdapter);

            if (vehicleModel != null) {
                vehickeFilterAdapter.add(vehicleModel);
            }

            gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped entry's bicycleModelId is handed to the adapter's selection set;
                    // infrastructure taps do the same with infrastructureId.
                    Data bean = vehickeFilterAdapter.getItem(position);
                    if (bean != null)
                        vehickeFilterAdapter.setSelectors(bean.bicycleModelId);
                }
            });
        }

        UIGridView gridInfrast = uiFilterDialog.getUiInfrastructureModel();
        infrastructureAdapter = new VehickeFilterAdapter(context);
        if (infrastructureMode != null) {
            if (infrastructureQuery != null)
                infrastructureAdapter.initSelectors(infrastructureQuery);
            gridInfrast.setAdapter(infrastructureAdapter);
            infrastructureAdapter.setInfrastructure(true);
            if (infrastructureMode != null)
                infrastructureAdapter.add(infrastructureMode);
            gridInfrast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Data bean = infrastructureAdapter.getItem(position);
                    if (bean != null)
                        infrastructureAdapter.setSelectors(bean.infrastructureId);
                }
            });

        }

        uiFilterDialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int type) {
                switch (type) {
                    // Reset clears both stored queries and the adapters' selections but does not
                    // reload points until a confirm.
                    case Config.FILTER_RESET:
                        vehicleModelQuery.clear();
                        infrastructureQuery.clear();
                        vehickeFilterAdapter.reset();
                        infrastructureAdapter.reset();
                        break;
                    case Config.FILTER_CONFIRM:
                        // Confirm needs at least one selection of either kind. The stored queries
                        // are then taken from the adapters and points reloaded; the dialog is
                        // closed by that request's onFinish, not here.
                        if (infrastructureAdapter.getSelectors().size() == 0 && vehickeFilterAdapter.getSelectors().size() == 0) {
                            UIToast.showToast(context, getString(R.string.hintChoiceBikeDot), Config.TOAST_MESSAGE);
                            return;
                        }
                        vehicleModelQuery.clear();
                        infrastructureQuery.clear();

                        vehicleModelQuery = vehickeFilterAdapter.getSelectors();
                        infrastructureQuery = infrastructureAdapter.getSelectors();
                        shopNetList();
                        break;
                    case Config.UI_SHEET_DIALOG_DIMISS:
                        uiFilterDialog = null;
                        break;
                }
            }
        });
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;

            // A fix with latitude or longitude equal to Double.MIN_VALUE is dropped before
            // anything is stored or drawn.
            if (location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE)
                return;

            double dCurrentLat = location.getLatitude();
            double dCurrentLon = location.getLongitude();
            // Position and address are saved as strings in preferences; returnBicycle sends these
            // saved values.
            App.getInstance().getPreUtils().lat.setValue(String.valueOf(dCurrentLat));
            App.getInstance().getPreUtils().lng.setValue(String.valueOf(dCurrentLon));
            App.getInstance().getPreUtils().locAddr.setValue(location.getAddrStr());
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(0).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // Direction is fixed at 0, so the location dot does not rotate; accuracy comes from
            // the fix radius.
            mBaiduMap.setMyLocationData(locData);
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());

            // Only the first fix after isFirstLoc is set recentres the map, at zoom locZoom (17).
            // Later fixes only move the location dot.
            if (isFirstLoc) {
                isFirstLoc = false;
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(locZoom);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
            // The client is stopped after every fix, so each start yields one fix. Later positions
            // need an explicit restart, as in onResume or the location button.
            mLocClient.stop();
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

    // 请求车型
    private void vehicleModelList() {
        // On any failure vehicleModel stays as before (null at first), so the filter dialog shows
        // no model grid.
        OkGo.<String>get(RalvivexURL.vehicleModelList).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()) {
                    ResultList bean = GsonUtil.getGson().fromJson(response.body(), ResultList.class);
                    if (bean.isOk()) {
                        vehicleModel = bean.data;
                    }
                }
            }
        });
    }

    //  设备
    private void infrastructureList() {
        OkGo.<String>get(RalvivexURL.infrastructureList).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()) {
                    ResultList bean = GsonUtil.getGson().fromJson(response.body(), ResultList.class);
                    if (bean.isOk()) {
                        infrastructureMode = bean.data;
                    }
                }
            }
        });
    }

    // 请求门店
    private void shopNetList() {

        // At zoom 11 or less, no request is made: markers and items are cleared and only the
        // operation-area city markers are drawn. For example, zoom 10 shows city markers, while
        // zoom 12 requests points for the view.
        if (mBaiduMap.getMapStatus().zoom <= 11) {
            clearOverlay();
            mClusterManager.cluster();
            mClusterManager.clearItems();
            initOperationArea();
        } else {
            // The corner is computed only if no earlier map callback has set it.
            if (leftTopLL == null) {
                refreshLeftTopLatLng();
            }
            // The JSON body holds the map centre, the top-left corner and, only when non-empty,
            // the filter id lists, which Gson writes as arrays.
            Map<String, Object> params = new HashMap<>();
            params.put("latitude", String.valueOf(mBaiduMap.getMapStatus().target.latitude));//地图中心纬度
            params.put("longitude", String.valueOf(mBaiduMap.getMapStatus().target.longitude));//地图中心经度
            params.put("corLongitude", String.valueOf(leftTopLL.longitude));//地图左上角经度
            params.put("corLatitude", String.valueOf(leftTopLL.latitude));//地图左上角纬度
            if (vehicleModelQuery != null && vehicleModelQuery.size() > 0) {
                params.put("vehicleModel", vehicleModelQuery);
            }
            if (infrastructureQuery != null && infrastructureQuery.size() > 0)
                params.put("infrastructure", infrastructureQuery);

            OkGo.<String>post(RalvivexURL.shopNetList).tag(this)
                    .upJson(GsonUtil.getGson().toJson(params))
                    .execute(new StringCallback() {
                        @Override
                        public void onFinish() {
                            // Runs after success and failure alike, so the filter dialog and
                            // spinner close whatever the outcome.
                            super.onFinish();
                            if (uiFilterDialog != null) {
                                uiFilterDialog.dismiss();
                                uiFilterDialog = null;
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onStart(Request<String, ? extends Request> request) {
                            super.onStart(request);
                            swipeRefreshLayout.setRefreshing(true);
                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                if (response.isSuccessful()) {
                                    ResultList bean = GsonUtil.getGson().fromJson(response.body(), ResultList.class);
                                    // Only an OK result replaces the cached list and redraws;
                                    // parse errors are caught and logged, leaving the old markers.
                                    if (bean.isOk()) {
                                        allDats.clear();
                                        allDats.addAll(bean.data);
                                        initScenicPoint(allDats);
                                    }
                                }
                            } catch (Exception e) {
                                AbLogUtil.d("MainActivity shopNetList http error :" + e.getMessage());
                            }
                        }
                    });
        }
    }

    // 门店详情
    private void shopDetail(String id, LatLng latLng) {
        // Looks up one point by id. The tapped position is carried through so the route ends at
        // the marker itself, not at coordinates from the response.
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        OkGo.<String>get(RalvivexURL.shopDetail).params(params).tag(this).execute(
                new StringCallback() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onStart(
                            Request<String, ? extends Request> request) {
                        super.onStart(request);
                        swipeRefreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            Result bean = GsonUtil.getGson().fromJson(response.body(), Result.class);
                            if (bean.isOk() && bean.data != null) {
                                dealWithShopDetail(bean.data, latLng);
                            }
                        }
                    }
                });
    }


    private void authorityCheck() {
        // The order state is refreshed first; realAuthorityCheck runs only from
        // dealWithUnEndOrderInfo, so if the order request fails or needs re-login, the scanner
        // never opens.
        unEndOrderInfo(true);
    }

    /**
     * The server result is checked in a fixed order: OK opens the scanner; then re-login, not
     * allowed to use, account error, unfinished order, info check error and missing deposit each
     * get their own dialog or screen; anything else is shown as a toast.
     */
    private void realAuthorityCheck() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        OkGo.<String>get(RalvivexURL.authorityCheck).params(params)
                .tag(this).execute(new StringCallback() {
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
                if (response.isSuccessful()) {
                    Result bean = GsonUtil.getGson().fromJson(response.body(), Result.class);
                    if (bean.isOk()) {
                        Intent intent = IIntent.getInstance();
                        intent.setClass(context, RalvivexMipcaActivity.class);
                        intent.putExtra("scanType", Config.SCAN_NORMAL);
                        startActivity(intent);
                    } else if (bean.reLogin()) {
                        toLoginAct(context);
                    } else if (bean.noUsed()) {
                        noUseBike(bean.message, MessageId.DO_NOTHING);
                    } else if (bean.accountError()) {
                        authorityCheckDialog(bean.message, true);
                    } else if (bean.haseUnEndOrder()) {
                        authorityCheckDialog(bean.message, false);
                    } else if (bean.authCheckError()) {
                        noUseBike(bean.message, MessageId.TO_USERINFO);
                    } else if (bean.unDesposit()) {
                        noUseBike(bean.message, MessageId.TO_DESPOSIT);
                    } else {
                        UIToast.showToast(context, bean.message,
                                Config.TOAST_MESSAGE);
                    }
                }
            }
        });
    }

    /**
     * If a popup is already showing, tapping another point replaces it and sets isUseLastLatLng,
     * so the new route starts where the previous one did. Dismissing the old popup runs its own
     * dismiss listener before the new one is assigned.
     */
    private void dealWithShopDetail(Data data, LatLng latLng) {
        if (uiPopuWindow != null) {
            if (uiPopuWindow.isShowing()) {
                isUseLastLatLng = true;
                uiPopuWindow.dismiss();
                uiPopuWindow = null;
            } else {
                isUseLastLatLng = false;
            }
        } else {
            isUseLastLatLng = false;
        }
        uiPopuWindow = new UIPopuWindow(this);
        uiPopuWindow.showPopupWindow(getNavigationBar());
        uiPopuWindow.setData(data, latLng);

        // Closing the popup leaves route mode and redraws the markers, which also removes the
        // route overlay.
        uiPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                isPlan = false;
                initScenicPoint(allDats);
                uiPopuWindow = null;
            }
        });

        // The start point is the current map centre unless the previous start is reused. It is
        // reverse-geocoded to fill the popup's start address, and the route is planned from it.
        if (!isUseLastLatLng || lastLatLng == null)
            lastLatLng = mBaiduMap.getMapStatus().target;
        geoCoderSerch.reverseGeoCode(new ReverseGeoCodeOption()
                .location(lastLatLng));

        routePlan(latLng);
    }

    // 权限对话框
    private void permissionDialog(String str) {
        // Opened when the camera or the call permission is missing. Tapping outside does not close
        // it, and confirm (type 1) opens this app's system settings page.
        uiPermissionDialog = new UIAlertDialog(context, POPConfig.PERMISSION);
        uiPermissionDialog.show();
        uiPermissionDialog.setCanceledOnTouchOutside(false);
        uiPermissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent event) {
                // Returns true for the back key, so back is consumed and does not close the
                // dialog.
                return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
            }
        });
        uiPermissionDialog.setPermissionMsg(str);
        uiPermissionDialog
                .setOnAlertEventListener(new OnAlertEventListener() {
                    public void clickEvent(int type) {
                        if (type != 1) return;
                        try {
                            startActivity(getAppDetailSettingIntent(context));
                            uiPermissionDialog = null;
                        } catch (Exception e) {
                            AbLogUtil.d(MainActivity.class.getName() + " toSetting error : " + e.getMessage());
                        }
                    }
                });
    }

    /**
     * 联系客服
     */
    private void contactCustomer() {
        // The response data is the number to dial. From Android M onward, CALL_PHONE is checked
        // first: with it, isAuthFailed chooses a direct dial or a confirm dialog, and without it
        // the permission dialog is shown. Older versions always show the confirm dialog.
        OkGo.<String>get(RalvivexURL.contactCustomer).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            ResultData bean = GsonUtil.getGson().fromJson(response.body(), ResultData.class);
                            if (bean.isOk()) {
                                if (MPermissionUtil.isOverMarshmallow()) {
                                    if (StringUtil.checkPermission(context,
                                            Manifest.permission.CALL_PHONE,
                                            getPackageName())) {
                                        if (isAuthFailed)
                                            call(bean.data, false);
                                        else
                                            callDialog(bean.data);
                                    } else {
                                        permissionDialog(getString(R.string.noCallPermission));
                                    }
                                } else {
                                    callDialog(bean.data);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 还车
     */
    private void returnBicycle() {
        // Sends the saved session, lock sequence and last saved position as a JSON body in a PUT;
        // the order sequence goes in the query string.
        isRequestReturnBike = true;
        Map<String, String> params = new HashMap<>();
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        params.put("lockSeq", App.getInstance().getPreUtils().lockSeq.getValue());
        params.put("longitude", App.getInstance().getPreUtils().lng.getValue());
        params.put("latitude", App.getInstance().getPreUtils().lat.getValue());
        String url = RalvivexURL.returnBicycle + "?orderSeq=" + srtOrderSeq;
        OkGo.<String>put(url).upJson(GsonUtil.getGson().toJson(params)).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Errors only close the loading dialog and clear the in-flight flag, so
                        // the user can tap return again.
                        hidDialog();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        hidDialog();
                        if (response.isSuccessful()) {
                            final ResultData bean = GsonUtil.getGson().fromJson(response.body(), ResultData.class);
                            if (bean.isOk()) {
                                // The order sequence is copied before clearUpConfig empties
                                // srtOrderSeq; the pay screen opens 2000 ms later with that copy,
                                // after the success toast.
                                final String orderNum = srtOrderSeq;
                                clearUpConfig();
                                noUnEndOrder();
                                UIToast.showToast(context, null, Config.TOAST_RETURN_SUCCESS);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!StringUtil.isEmptyOrNull(orderNum)) {
                                            Intent intent = IIntent.getInstance();
                                            intent.setClass(context, OrderPayActivity.class);
                                            intent.putExtra("orderSeq", orderNum);
                                            startActivity(intent);
                                        }
                                    }
                                }, 2000);

                            } else {
                                UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
                            }
                        }
                    }
                });
    }

    /**
     * Closes the loading dialog and clears the in-flight flag; exceptions from dismissing are
     * caught and only logged.
     */
    private void hidDialog() {
        isRequestReturnBike = false;
        try {
            if (reutnBikeDialog != null)
                if (reutnBikeDialog.isShowing()) {
                    reutnBikeDialog.dismiss();
                }
            reutnBikeDialog = null;
        } catch (Exception e) {
            AbLogUtil.d("do nothing");
        }
    }

    private void showLoading() {
        hidDialog();
        // The loading dialog is half the screen wide and as high as its content. The size
        // is set after show() so it applies to the created window.
        int width = UIUtil.getScreenWidth(context) / 2;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        View view = LayoutInflater.from(context).inflate(R.layout.ui_loading_toast, null, false);
        builder.setView(view);
        builder.setCancelable(false);
        reutnBikeDialog = builder.create();
        reutnBikeDialog.show();
        reutnBikeDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 认证错误或者未缴押金
     */
    private void noUseBike(String errorMsg, final int jumpTyle) {
        // Single-button notice. On confirm, jumpTyle TO_USERINFO opens the info form and
        // TO_DESPOSIT the deposit screen, while DO_NOTHING only closes. The reference is dropped
        // on any event.
        useAuthDialog = new UIAlertDialog(context,
                POPConfig.VOICE_CODE);
        useAuthDialog.show();
        useAuthDialog.hidVoiceTitle();
        useAuthDialog.setCanceledOnTouchOutside(false);
        useAuthDialog.setVoiceMsg(errorMsg);
        useAuthDialog.setVoiceIKonw(getString(R.string.sure));
        useAuthDialog
                .setOnAlertEventListener(new OnAlertEventListener() {
                    public void clickEvent(int type) {
                        if (type == MessageId.NORMAL_POP_MESSAGE) {
                            Intent intent = IIntent.getInstance();
                            if (jumpTyle == MessageId.TO_USERINFO) {
                                intent.setClass(context,
                                        WriteInfoActivity.class);
                                intent.putExtra("fromInfo", false);
                                startActivity(intent);
                            } else if (jumpTyle == MessageId.TO_DESPOSIT) {
                                intent.setClass(context, DepositActivity.class);
                                intent.putExtra("fromInfo", false);
                                startActivity(intent);
                            }
                        }
                        useAuthDialog = null;
                    }
                });
    }

    /**
     * 账号异常或有未结束订单的提示
     */
    private void authorityCheckDialog(String message, final boolean isAccountError) {
        // Uses the server message as title, with a local fallback per case. An account error
        // offers contact and cancel; an unfinished order shows a single button.
        uiCallDialog = new UIAlertDialog(context, POPConfig.NORMAL_TYPE);
        uiCallDialog.show();
        uiCallDialog.setCanceledOnTouchOutside(false);
        if (!StringUtil.isEmptyOrNull(message))
            uiCallDialog.setDialogTitle(message);
        else
        {
            if (isAccountError)
                uiCallDialog.setDialogTitle(getString(R.string.errorAccount));
            else
                uiCallDialog.setDialogTitle(getString(R.string.hasUnEndOrder));
        }
        if (isAccountError) {
            uiCallDialog.setDialogSure(getString(R.string.contactCustomer));
            uiCallDialog.setDialogCancel(getString(R.string.cancel));
        } else {
            uiCallDialog.setDialogCancel(getString(R.string.iKnow));
            uiCallDialog.hidDialogSUre();
        }
        uiCallDialog.setOnAlertEventListener(new OnAlertEventListener() {
            public void clickEvent(int type) {
                // Confirm sets isAuthFailed, so contactCustomer dials directly without a second
                // confirm; contact is only requested for account errors.
                if (type == 1) {
                    isAuthFailed = true;
                    if (isAccountError) contactCustomer();
                } else {
                    isAuthFailed = false;
                }
                uiCallDialog = null;
            }
        });
    }

    /**
     * Asks before opening the dialler; the number comes from contactCustomer.
     */
    private void callDialog(final String tel) {
        uiCallDialog = new UIAlertDialog(context, POPConfig.NORMAL_TYPE);
        uiCallDialog.show();
        uiCallDialog.setDialogTitle(getString(R.string.isCall));
        uiCallDialog.setDialogSure(getString(R.string.call));
        uiCallDialog.setOnAlertEventListener(new OnAlertEventListener() {
            public void clickEvent(int type) {
                if (type == 1) {
                    call(tel, false);
                }
            }
        });
    }

    /**
     * ACTION_DIAL opens the dialler with the number filled in and does not place the call. Every
     * call in this screen passes false, so no new-task flag is added.
     */
    private void call(String phone, boolean isNewTask) {
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + phone));
        if (isNewTask)
            phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(phoneIntent);
        uiCallDialog = null;
    }

    /**
     * Status 0 means a bike is in use: the button turns into return, and lock, key, Bluetooth and
     * order data go into preferences for the background service. The in-use panel is shown and its
     * refresh restarted. Other statuses reset to idle: status 1 shows the pay bar with the order
     * sequence, and status 2 shows only the help bar. A null order clears everything.
     */
    private void dealWithUnEndOrderInfo(Data bean, final boolean isScanUnCheck) {
        if (bean != null) {
            if (bean.orderStatus == 0) {
                ivUserBike.setImageResource(R.mipmap.ic_return_bike);
                needReturnBike = true;

                srtOrderSeq = bean.orderSeq;

                // 临时保存车辆锁号
                if (!StringUtil.isEmptyOrNull(bean.bicycleLockSeq))
                    App.getInstance().getPreUtils().lockSeq.setValue(bean.bicycleLockSeq);
                strBicycleSeq = bean.bicycleSeq;

                App.getInstance().getPreUtils().password.setValue(bean.privateKey);
                App.getInstance().getPreUtils().bluetoothName.setValue(bean.bluetoothName);
                App.getInstance().getPreUtils().orderSeq.setValue(bean.orderSeq);
                App.getInstance().getPreUtils().lockToken.setValue(bean.lockToken);
                App.getInstance().getPreUtils().bgUpFlag.setValue(true);

                if (!StringUtil.isEmptyOrNull(bean.hoursPrice)) {
                    App.getInstance().getPreUtils().hoursPrice.setValue(bean.hoursPrice);
                    String hoursPriceStr = String.format(getString(R.string.navTopNote), bean.hoursPrice);
                    hoursPrice.setText(hoursPriceStr);
                }
                App.getInstance().refreshLocation();
                registerBackService();
                bikeInUseLL.setVisibility(View.VISIBLE);
                // The 120 versus 80 top padding moves the centre content below the in-use panel
                // while it is visible.
                navCenterLL.setPadding(0, 120, 0, 0);

                if (rlHelp.getVisibility() == View.VISIBLE) {
                    rlHelp.setVisibility(View.GONE);
                }

                // The pending run is removed before posting, so repeated order refreshes keep a
                // single 10-second loop instead of stacking loops.
                orderHandler.removeCallbacks(runnable);
                orderHandler.post(runnable);

                showFirstOrder();
            }
            else {
                strBicycleSeq = "";
                srtOrderSeq = "";
                noUnEndOrder();
                ivUserBike.setImageResource(R.mipmap.ic_nav_unlock);
                needReturnBike = false;
                navCenterLL.setPadding(0, 80, 0, 0);

                if (bean.orderStatus == 1) {
                    srtOrderSeq = bean.orderSeq;
                    bikeInUseLL.setVisibility(View.GONE);
                    rlHelp.setVisibility(View.GONE);
                    rlInOrder.setVisibility(View.VISIBLE);
                } else if (bean.orderStatus == 2) {
                    bikeInUseLL.setVisibility(View.GONE);
                    rlInOrder.setVisibility(View.GONE);
                    rlHelp.setVisibility(View.GONE);
                    if (!hasCloseHelp)
                        rlHelp.setVisibility(View.VISIBLE);
                }
            }

        } else {
            clearUpConfig();
            noUnEndOrder();
        }
        // The unlock path continues to the account check only after the order state has been
        // applied.
        if (isScanUnCheck) {
            realAuthorityCheck();
        }
    }

    /**
     * Clears the order sequences, the ride statistics and the order preferences, stops the in-use
     * refresh loop and empties the data cache; exceptions from the cache are ignored. onResume
     * uses the emptiness of that cache to decide whether to start CheckService.
     */
    private void clearUpConfig() {
        strBicycleSeq = "";
        srtOrderSeq = "";
        orderHandler.removeCallbacks(runnable);
        App.getInstance().getPreUtils().password.setValue("");
        App.getInstance().getPreUtils().lastLat.setValue("");
        App.getInstance().getPreUtils().lastLng.setValue("");
        App.getInstance().getPreUtils().currentSpeed.setValue("");
        App.getInstance().getPreUtils().rideDistance.setValue("");
        App.getInstance().getPreUtils().calorie.setValue("");
        App.getInstance().getPreUtils().rideTime.setValue("");

        App.getInstance().getPreUtils().orderSeq.setValue("");
        App.getInstance().getPreUtils().bgUpFlag.setValue(false);
        try {
            App.getInstance().getDataCache().deleteAll();
        } catch (Exception e) {

        }
    }


    /**
     * The runnable reposts itself every 10 * 1000 = 10000 ms once started. clearUpConfig,
     * dealWithUnEndOrderInfo's reset and onDestroy remove it.
     */
    private Handler orderHandler = new Handler();
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            inUseAdapter.addData(SetupDatas
                    .getInstance().bikeInUseData(context));

            orderHandler.postDelayed(runnable, 10 * 1000);
        }
    };

    private void registerBackService() {
        // Starts ScreenService only when the name check reports it is not already running, so
        // repeated status-0 responses do not start it twice.
        if (!LiveUtils.isServiceWork(context, "com.service.ScreenService")) {
            Intent intent = IIntent.getInstance();
            intent.setClass(context, ScreenService.class);
            startService(intent);
        }
    }

    /**
     * Resets the screen and lock preferences to the no-order state. onResume calls it before
     * requesting the order, so the idle state shows until the response arrives.
     */
    private void noUnEndOrder() {
        isRequestReturnBike = false;
        needReturnBike = false;
        bikeInUseLL.setVisibility(View.GONE);
        rlInOrder.setVisibility(View.GONE);

        ivUserBike.setImageResource(R.mipmap.ic_nav_unlock);
        if (!hasCloseHelp)
            rlHelp.setVisibility(View.VISIBLE);

        App.getInstance().getPreUtils().password.setValue("");
        App.getInstance().getPreUtils().bluetoothName.setValue("");
        App.getInstance().getPreUtils().lockToken.setValue("");
        App.getInstance().getPreUtils().lockSeq.setValue("");
        App.getInstance().getPreUtils().bicycleSeq.setValue("");
        App.getInstance().getPreUtils().isUping.setValue(false);
        App.getInstance().getPreUtils().orderSeq.setValue("");
        App.getInstance().getPreUtils().bgUpFlag.setValue(false);

    }

    private void setupBaiduPush() {
        // The push API key is read through Utils.getMetaValue under the given meta-data name; LBS
        // is then enabled for the push service.
        PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "10093411"));

        // 开启 LBS
        PushManager.enableLbs(getApplicationContext());
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        // The dialog references are dropped without dismissing the dialogs, so later null checks
        // treat them as gone. The return's loading dialog is kept: only hidDialog can close it.
        uiFilterDialog = null;
        uiServiceDialog = null;
        uiCallDialog = null;
        uiPermissionDialog = null;
        uiExitDialog = null;

        super.onPause();

    }

    @Override
    protected void onResume() {
        // Each return to this screen resets to no order, refetches the order when logged in,
        // closes any popup and redraws cached markers. It refetches activity info if none is
        // cached, starts CheckService only when the data cache has entries, and restarts location,
        // which stays null until the permission flow has run.
        super.onResume();
        mMapView.onResume();
        noUnEndOrder();
        if (!StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue()))
            unEndOrderInfo(false);
        if (uiPopuWindow != null && uiPopuWindow.isShowing()) {
            uiPopuWindow.dismiss();
            uiPopuWindow = null;
        }
        if (allDats != null && allDats.size() > 0)
            initScenicPoint(allDats);
        if (StringUtil.isEmptyOrNull(activityResponse))
            activityIconInfo();
        if (!App.getInstance().getDataCache().isEmpty()) {
            Intent intent = IIntent.getInstance();
            intent.setClass(context, CheckService.class);
            startService(intent);
        } else {
            AbLogUtil.d("getDataCache is Empty");
        }
        if (mLocClient != null) {
            mLocClient.start();
            mLocClient.requestLocation();
        }
    }

    @Override
    protected void onDestroy() {
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        if (mLocClient != null)
            mLocClient.stop();
        if (orderHandler != null)
            orderHandler.removeCallbacks(runnable);
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * Results other than OK and re-login are ignored, which also skips the account check when the
     * unlock path asked for it.
     */
    private void unEndOrderInfo(final boolean isScanUnlck) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        OkGo.<String>get(RalvivexURL.unEndOrderInfo).params(params).tag(this).execute(new StringCallback() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()) {
                    UnEndOrderData bean = GsonUtil.getGson().fromJson(response.body(), UnEndOrderData.class);
                    if (bean.isOk()) {
                        dealWithUnEndOrderInfo(bean.data, isScanUnlck);
                    } else if (bean.reLogin()) {
                        toLoginAct(context);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the search screen (request 1008) is handled. Its JSON is
        // parsed into a point, and one with both coordinates is opened exactly like a marker tap.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1008:
                        String json = data.getExtras().getString("json");
                        if (!StringUtil.isEmptyOrNull(json)) {
                            Data bean = GsonUtil.getGson().fromJson(json, Data.class);
                            if (bean != null && bean.latitude != null && bean.longitude != null) {
                                LatLng latLng = new LatLng(Double.parseDouble(bean.latitude),
                                        Double.parseDouble(bean.longitude));
                                shopDetail(bean.id, latLng);
                            }
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit dialog. The method returns false without calling super.onKeyDown for
        // any key, and exit happens only through the dialog.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            showExitDialog();
        }
        return false;
    }

    private void showExitDialog() {
        // Confirm clears app state and the login and scan screens held by the app, then finishes;
        // any other choice only drops the reference.
        uiExitDialog = new UIAlertDialog(this, POPConfig.NORMAL_TYPE);
        uiExitDialog.show();
        uiExitDialog.setDialogTitle(getResources().getString(R.string.confirmExit));
        uiExitDialog.setOnAlertEventListener(new OnAlertEventListener() {

            @Override
            public void clickEvent(int type) {
                if (type == 1) {
                    App.getInstance().clear();
                    App.getInstance().clearMipAct();
                    App.getInstance().clearLoginAct();
                    finish();
                } else {
                    uiExitDialog = null;
                }
            }
        });
    }

    // 路径规划
    private void routePlan(LatLng latLng) {
        // Hides the centre pin while a route is shown and uses the reused or current start point.
        // Clustering is closed so the route is not hidden by grouped markers, and the reuse flag
        // is reset for the next tap.
        ivScreenIcon.setVisibility(View.INVISIBLE);

        route = null;
        if (!isUseLastLatLng || lastLatLng == null)
            lastLatLng = mBaiduMap.getMapStatus().target;

        stNode = PlanNode.withLocation(lastLatLng);
        enNode = PlanNode.withLocation(latLng);
        routePlanSearch.bikingSearch(new BikingRoutePlanOption()
                .from(stNode).to(enNode));
        mClusterManager.setCloseCluster(true);
        isUseLastLatLng = false;
    }

    // 路线节点点击
    private void routeOverlayClickListener(BikingRouteOverlay overlay) {
        overlay.setOnAlertEventListener(new OnAlertEventListener() {

            @Override
            public void clickEvent(int position) {
                // The overlay reports the tapped step's index into the current route's steps. An
                // info window at that step's entrance shows its instruction text, and tapping the
                // window hides it.
                BikingRouteLine.BikingStep step = (BikingRouteLine.BikingStep) route.getAllStep().get(position);
                LatLng nodeLocation = step.getEntrance().getLocation();
                String nodeTitle = step.getInstructions();

                View popuWindow = LayoutInflater.from(context).inflate(R.layout.ui_toast_view, null, false);
                TextView message = (TextView) popuWindow.findViewById(R.id.message);
                ImageView image = (ImageView) popuWindow.findViewById(R.id.image);
                image.setVisibility(View.GONE);
                message.setText(nodeTitle);
                InfoWindow infoWindow = new InfoWindow(
                        BitmapDescriptorFactory.fromView(popuWindow),
                        nodeLocation, 0, new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {
                        mBaiduMap.hideInfoWindow();
                    }
                });

                mBaiduMap.showInfoWindow(infoWindow);
            }

        });
    }

    private boolean isShowGuide = false;
    private LinearLayout popUseGuideLL;

    /**
     * The banner height is set to the height of the first guide image ([1] of its width/height
     * pair). The page transformer is created by class name, and any failure leaves the default
     * paging.
     */
    private void setupGude() {
        popUseGuideLL = (LinearLayout) findViewById(R.id.popUseGuideLL);

        findViewById(R.id.closeGuide).setOnClickListener(this);
        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        // Banner 动画切换
        try {
            String transforemerName = DefaultTransformer.class.getSimpleName();
            Class<?> cls = Class.forName("com.ToxicBakery.viewpager.transforms." + transforemerName);
            ABaseTransformer transforemer = (ABaseTransformer) cls.newInstance();
            convenientBanner.getViewPager().setPageTransformer(true, transforemer);
        } catch (Exception e) {
            AbLogUtil.d("do noting");
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convenientBanner.getLayoutParams();
        params.height = UIUtil.getImageWidthHeight(context, R.mipmap.ic_use_guide_1)[1];
        convenientBanner.setLayoutParams(params);

    }

    private void setupBanner() {
        // isShowGuide blocks most buttons in onClick until closeGuide is tapped. The two guide
        // images are decoded here and paged without looping.
        popUseGuideLL.setVisibility(View.VISIBLE);
        isShowGuide = true;

        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_use_guide_1));
        bitmaps.add(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_use_guide_2));
        convenientBanner.setPages(new CBViewHolderCreator<UseBikeHelper>() {
            @Override
            public UseBikeHelper createHolder() {
                return new UseBikeHelper();
            }
        }, bitmaps).setPageIndicator(new int[]{R.mipmap.ic_use_guide_normal, R.mipmap.ic_use_guide_seleted})
                .setCanLoop(false); // don't cycle
    }

    /**
     * Converts screen pixel (0,0) to map coordinates using the current projection, so it must be
     * called after the map has a size.
     */
    private void refreshLeftTopLatLng() {
        android.graphics.Point pt = new android.graphics.Point(0, 0);
        leftTopLL = mBaiduMap.getProjection().fromScreenLocation(pt);
    }


    @Override
    public void haseNewVersion(UpData bean) {
        super.haseNewVersion(bean);
        hasNerVersionDialog(bean);
    }

    // 有新版本
    private void hasNerVersionDialog(final UpData bean) {
        // Shown only when forceUpgrade is non-empty. The value "1" makes the dialog mandatory:
        // back is consumed, cancel is hidden and outside taps do nothing. Confirm (type 1) starts
        // the download dialog.
        if (!StringUtil.isEmptyOrNull(bean.forceUpgrade)) {
            UIAlertDialog updateDialog = new UIAlertDialog(context, POPConfig.VERSION);
            updateDialog.show();
            if (bean.forceUpgrade.equals("1")) {
                updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int arg1, KeyEvent event) {
                        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
                    }
                });
                updateDialog.hidCancel();
                updateDialog.setCanceledOnTouchOutside(false);
            }
            String mes = String.format(getString(R.string.findNewVersion), bean.verMajor);
            updateDialog.setUpdateVersion(mes);
            updateDialog.setUpdateDesc(bean.remark);
            updateDialog.setOnAlertEventListener(
                    new OnAlertEventListener() {
                        @Override
                        public void clickEvent(int type) {
                            if (type == 1) {
                                new DownloadUtil(context, bean).showLoadDialog();
                            }
                        }
                    });
        }
    }


    /**
     * JSON of the last activity info; while empty, onResume and the activity button request it
     * again.
     */
    private String activityResponse = "";

    @Override
    public void dealWithActivityInfoResule(Data bean) {
        super.dealWithActivityInfoResule(bean);
        // The entry is shown only when an icon URL exists, but the JSON is cached for any non-null
        // result. The icon is loaded as a bitmap and scaled to 34 by 36 dp.
        if (bean != null) {
            if (!StringUtil.isEmptyOrNull(bean.iconUrl)) {
                navCenterLL.setVisibility(View.VISIBLE);
            }
            activityResponse = GsonUtil.getGson().toJson(bean);

            Glide.with(this).load(bean.iconUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    Bitmap bitmap = ImageUtil.resetBitmap(resource,
                            UIUtil.dp2px(context, 34), UIUtil.dp2px(context, 36));
                    ivActiveCenterIcon.setImageBitmap(bitmap);
                }
            });
        }
    }


    // 查询运营区域
    private void sidePageInit() {
        // Fetches the operation areas once; a non-OK answer shows its message, and the field stays
        // as it was.
        OkGo.<String>get(RalvivexURL.sidePageInit).tag(this).execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()) {
                    ResultList bean = GsonUtil.getGson().fromJson(response.body(), ResultList.class);
                    if (bean.isOk()) {
                        operationArea = bean.data;
                    } else {
                        UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
                    }
                }
            }
        });
    }

    /**
     * One city marker is drawn per area at its parsed coordinates; unlike initScenicPoint, empty
     * coordinates are not skipped.
     */
    private void initOperationArea() {
        if (operationArea != null && operationArea.size() > 0) {

            Data data;
            BitmapDescriptor bitmapDescriptor;
            MarkerOptions markerOptions;
            LatLng latLng;
            for (int i = 0, len = operationArea.size(); i < len; i++) {
                data = operationArea.get(i);
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_cluster_city_bg);
                latLng = new LatLng(Double.parseDouble(data.latitude), Double.parseDouble(data.longitude));

                markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor);
                mBaiduMap.addOverlay(markerOptions);
            }
        }
    }

    /**
     * Waits 500 ms so that bikeInUseLL has been measured, then sizes the hint overlays. The first
     * is screen width by panel height plus 3 dp; the second is screen width minus 121 dp by 50 dp.
     * For example, on a 1080 px screen at density 3, the second is 1080 - 363 = 717 px wide and
     * 150 px high, and the hint sits 51 dp below the panel.
     */
    private void showFirstOrder() {
        if (App.getInstance().getPreUtils().firstOrder.getValue()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popOut1.getLayoutParams();
                    params.width = UIUtil.getScreenWidth(context);
                    params.height = bikeInUseLL.getMeasuredHeight() + UIUtil.dp2px(context, 3);
                    popOut1.setLayoutParams(params);

                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) popOut2.getLayoutParams();
                    params1.width = UIUtil.getScreenWidth(context) - UIUtil.dp2px(context, 121);
                    params1.height = UIUtil.dp2px(context, 50);
                    popOut2.setLayoutParams(params1);

                    rlTemporaryStop.setPadding(0, bikeInUseLL.getMeasuredHeight()
                            + UIUtil.dp2px(context, 51), 0, 0);

                    popOut1.setVisibility(View.VISIBLE);
                    popOut2.setVisibility(View.VISIBLE);

                    rlTemporaryStop.setVisibility(View.VISIBLE);
                }
            }, 500);
        }
    }
}
