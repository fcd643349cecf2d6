/*
 * Shows the detail of one finished ride for the order number passed in the start intent, and lets
 * the user share the ride's trajectory link. onCreate reads orderSeq and binds the views, then
 * ridingRecordDetail sends a GET with the stored session key and that order number. A parsed, ok
 * result goes to dealWithResult, which fills the distance, time, calorie and amount texts and the
 * item grid, and loads the trajectory URL into the WebView. The trajectory field is state shared
 * with sharing: it stays empty until a result carries one, and the share button does nothing until
 * then. The share sheet routes each choice to shareWx or shareToSina, and both send the trajectory
 * as a web page link.
 */
package com.telnerex.ralvivex.sidebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.sidebar.adapter.RIdingRecordItemAdapter;
import com.ralvivex.GsonUtil;
import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.model.Data;
import com.ralvivex.model.Result;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.StringUtil;
import com.ralvivex.utils.UIUtil;
import com.ralvivex.widget.UIGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.mob.MobSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.utilities.ImageUtil;
import com.utilities.SetupDatas;
import com.widget.UISheetDialog;
import com.widget.UIToast;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class RidingRecordDetailActivity extends BaseActivity {
    private Context context;
    private UIGridView uiGridView;
    private RIdingRecordItemAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private WebView webView;
    private TextView calorie, rideDistance,tvHour,tvMinute,tvCouponAmount,tvDerateAmount,tvPayAmount,tvRealPayAmount,tvRideDistanceUnit;
    /**
     * Order number taken from the intent extra and sent with every detail request.
     */
    private String orderSeq = "";
    /**
     * Current share sheet. It is recreated on each share tap and set to null after a handled
     * choice.
     */
    private UISheetDialog shareDialog;
    /**
     * Trajectory URL from the last result that had one. An empty value means there is nothing to
     * share, and the share button checks for that.
     */
    private String trajectory = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ridingrecord_detail);
        context = this;
        // The starting intent must carry extras with orderSeq, as RidingRecordInitActivity puts
        // it. getExtras() returns null when no extras were added, and then this line throws.
        orderSeq = getIntent().getExtras().getString("orderSeq");
        initBar();
        initAttr();
        App.getInstance().addActivity(this);
    }

    private void initBar() {
        setupNavigationBar(R.id.navigation_top_bar);
        addBackBtn(null);
        setTitle(getString(R.string.ralvivexHis));
        // Inflated with no parent and placed as the bar's right view. Tapping it opens the share
        // sheet only after a trajectory has been loaded.
        View rightView = LayoutInflater.from(context).inflate(R.layout.navigation_bar_img, null, false);
        ((ImageView) rightView.findViewById(R.id.navigation_imageview)).setImageResource(R.mipmap.ic_share);
        getNavigationBar().setRightView(rightView);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isEmptyOrNull(trajectory)){
                    setupShareDialog();
                }
            }
        });
    }

    private void initAttr(){
        tvRideDistanceUnit = (TextView) findViewById(R.id.rideDistanceUnit);
        tvRealPayAmount = (TextView) findViewById(R.id.realPayAmount);
        tvPayAmount = (TextView) findViewById(R.id.payAmount);
        tvCouponAmount = (TextView) findViewById(R.id.couponAmount);
        tvDerateAmount = (TextView) findViewById(R.id.derateAmount);
        adapter = new RIdingRecordItemAdapter(context);
        uiGridView = (UIGridView) findViewById(R.id.itemGridView);
        uiGridView.setAdapter(adapter);
        webView = (WebView) findViewById(R.id.detail_content);
        initWebview();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads 500 ms after a pull gesture.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ridingRecordDetail();
                    }
                },500);
            }
        });
        // Pulling is turned off, but the spinner is shown for the first load. The request's
        // onFinish hides it when the call ends.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(true);
        // The overview views are bound here, before the request is sent, so dealWithResult finds
        // them ready when a response arrives.
        initWidget();
        ridingRecordDetail();
    }

    /**
     * Requests the detail for orderSeq with the stored session key, tagged with this activity so
     * that onDestroy can cancel it. A parsed result that is ok and has data goes to
     * dealWithResult. A result that is not ok sends the user to login when reLogin holds, and
     * otherwise shows the server message as a toast. An unsuccessful response or a null parse
     * result changes nothing except hiding the spinner.
     */
    public void ridingRecordDetail() {
        if (StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue())){
            finish();
        }
        Map<String, String> params = new HashMap<>();
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        params.put("orderSeq", orderSeq);
        OkGo.<String>get(RalvivexURL.ridingRecordDetail)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if(response.isSuccessful()){
                            Result bean = GsonUtil.getGson().fromJson(response.body(),Result.class);
                            if (bean != null){
                                if (bean.isOk()) {
                                    if (bean.data != null){
                                        dealWithResult(bean.data);
                                    }
                                }else {
                                    if (bean.reLogin()){
                                        toLoginAct(context);
                                    }else {
                                        UIToast.showToast(context,bean.message, Config.TOAST_MESSAGE);
                                    }
                                }
                            }

                        }
                    }
                });
    }
    private void initWidget(){
        calorie = (TextView) findViewById(R.id.calorie);
        rideDistance = (TextView) findViewById(R.id.rideDistance);
        tvHour = (TextView) findViewById(R.id.hourTv);
        tvMinute = (TextView) findViewById(R.id.minuteTv);
    }

    /**
     * Fills the screen from one detail result. The trajectory is stored and loaded only when it is
     * non-empty, so an earlier link is kept if a later result lacks one.
     */
    private void dealWithResult(Data data) {
        if (!StringUtil.isEmptyOrNull(data.trajectory)){
            trajectory = data.trajectory;
            webView.loadUrl(data.trajectory);
        }

        calorie.setText(StringUtil.formatCalorie(data.calorie));
        String dis = data.rideDistance;
        if (StringUtil.isEmptyOrNull(dis)){
            rideDistance.setText("0.0");
        }else {
            // Distances under 1 are multiplied by 1000 and truncated to a whole number shown with
            // disUnit, so "0.456" gives 456. From 1 upward the formatDis value is shown with
            // tripDistUnit. Both branches need a numeric string, because parseDouble and
            // BigDecimal throw otherwise.
            if (Double.parseDouble(data.rideDistance) < 1){
                BigDecimal distance = new BigDecimal(dis);
                rideDistance.setText(String.valueOf(distance.multiply(new BigDecimal("1000")).intValue()));
                tvRideDistanceUnit.setText(getString(R.string.disUnit));
            }else {
                rideDistance.setText(StringUtil.formatDis(data.rideDistance));
                tvRideDistanceUnit.setText(getString(R.string.tripDistUnit));
            }
        }

        String second = data.rideTime;
        if (!StringUtil.isEmptyOrNull(second)){
            // rideTime is a count of seconds. Above 3600 it splits into whole hours and whole
            // remaining minutes: 4000 gives hour 1, a remainder of 400 and minute 6. Otherwise
            // only the minutes are set, truncated, so 125 gives 2, and tvHour keeps the text it
            // already had.
            if (Integer.parseInt(second) > 3600){
                int hour = Integer.parseInt(second) / 3600;
                int minute = Integer.parseInt(second) - hour * 3600;
                tvHour.setText(String.valueOf(hour));
                tvMinute.setText(String.valueOf(minute / 60));
            }else{
                tvMinute.setText(String.valueOf(Integer.parseInt(second) / 60));
            }
        }
        setupItemData(data);
        // Each amount goes through formatAmount and then into the payAmount format string, so all
        // four amounts share one display pattern.
        tvCouponAmount.setText(String.format(getString(R.string.payAmount), StringUtil.formatAmount(data.couponAmount)));
        tvDerateAmount.setText(String.format(getString(R.string.payAmount),StringUtil.formatAmount(data.derateAmount)));
        tvPayAmount.setText(String.format(getString(R.string.payAmount),StringUtil.formatAmount(data.payAmount)));
        tvRealPayAmount.setText(String.format(getString(R.string.payAmount),StringUtil.formatAmount(data.realPayAmount)));
    }
    private void setupItemData(Data data){
        // Builds the grid rows from the result through SetupDatas and hands them to the adapter.
        adapter.addData(SetupDatas.getInstance().ridingRecordDetailDatas(context,data));
    }

    /**
     * Configures the trajectory WebView once, before any URL is loaded. When an option is set
     * twice, the later call decides it, as with zoom support and automatic image loading.
     */
    private void initWebview(){
        // A colour of 0 makes the background transparent, so the layout behind shows until the
        // page draws.
        webView.setBackgroundColor(0);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls (true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);     //加载http格式图片
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Cookie sync is started, session cookies are removed, and the cache and history are
        // cleared before the first load. The cache-first mode set above then reuses only what is
        // fetched after this point.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        webView.clearCache(true);
        webView.clearHistory();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged with this activity, so its callbacks do not touch views
        // after the activity is destroyed.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Builds a new sheet on each share tap. Only the three share constants are handled: each one
     * starts its share, dismisses the sheet and clears the field. Any other index leaves the sheet
     * open.
     */
    private void setupShareDialog(){
        shareDialog = new UISheetDialog(context, Config.UI_ACTION_SHEET_3);
        shareDialog.builder().hidCancel().hidTitle().setCancelable(true);
        shareDialog.show();
        shareDialog.fullDialog();
        shareDialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int which) {
                switch (which){
                    case Config.SHARE_WX_TIME_LINE:
                        shareWx(true);
                        shareDialog.dismiss();
                        shareDialog = null;
                        break;
                    case Config.SHARE_WX:
                        shareWx(false);
                        shareDialog.dismiss();
                        shareDialog = null;
                        break;
                    case Config.SHARE_SINA:
                        shareToSina();
                        shareDialog.dismiss();
                        shareDialog = null;
                        break;
                }

            }
        });
    }
    /**
     * timeline true posts to the timeline scene, false to a chat session. Shares the trajectory
     * link with the app icon, cropped to a 150-pixel square, as thumbnail. Without the client
     * installed it only shows a toast. An unsupported API version shows a toast but still sends.
     */
    private void shareWx(boolean timeline){
        // The API object is created and registered again on every share.
        IWXAPI api = WXAPIFactory.createWXAPI(context,"YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        if(!api.isWXAppInstalled()){
            UIToast.showToast(context,getString(R.string.noInstaledWx),Config.TOAST_MESSAGE);
            return;
        }else {
            if(!api.isWXAppSupportAPI()){
                UIToast.showToast(context,getString(R.string.lowWx),Config.TOAST_MESSAGE);
            }
            //初始化一个WXWebpageObject对象
            WXWebpageObject webpage = new WXWebpageObject();
            // The shared link is the trajectory URL, which is non-empty here because the share
            // button checks it.
            webpage.webpageUrl = trajectory;

            //用WebPage对象构造一个WXMediaMessge对象
            WXMediaMessage shareMsg = new WXMediaMessage(webpage);
            shareMsg.title = "我在EZbike完成了一次骑行";
            shareMsg.description = "让每一次骑行都融入风景，让每一处风景都遇上骑行";

            //构造Bitmap
            Bitmap thumb = ImageUtil.centerSquareScaleBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.ralvivex_app_icon),150);
            //将Bitmap设置为缩略图
            shareMsg.thumbData = UIUtil.bmpToByteArray(thumb, true);

            // The request pairs the message with a time-based transaction id from
            // buildTransaction.
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");  //transaction字段用于唯一标识一个请求
            req.message = shareMsg;

            if(timeline){
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                //朋友圈
            }else {
                //好友
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }

            api.sendReq(req);
        }
    }

    private String buildTransaction(String type) {
        // Appends the current time in milliseconds to type, or returns the time alone when type is
        // null. shareWx passes "webpage", which gives "webpage" followed by the digits.
        return (type == null) ?  String.valueOf(System.currentTimeMillis()): type + System.currentTimeMillis();
    }

    /**
     * Initializes MobSDK with its key and secret on every call, then shares the trajectory as a
     * web page to Sina Weibo. It uses the same title and text as the WeChat share, with the
     * uncropped app icon as the image.
     */
    private void shareToSina(){
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("让每一次骑行都融入风景，让每一处风景都遇上骑行");
        sp.setUrl(trajectory);
        sp.setTitle("我在EZbike完成了一次骑行");
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setImageData(BitmapFactory.decodeResource(getResources(),R.mipmap.ralvivex_app_icon));
        final Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {
                // On cancel the platform's account is dropped through removeAccount(true).
                // Completion and errors get no handling.
                platform.removeAccount(true);
            }
        });
        weibo.share(sp);
    }
}
