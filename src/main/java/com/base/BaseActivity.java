/*
 * Gives subclasses shared helpers and overridable empty hooks, so most behaviour comes from the
 * screen that extends it. A WeChat payment is sent from depositAlipay and finished in onPayResp
 * through EventBus and the wxPayData/isWxPaying pair. An Alipay payment runs on a worker thread
 * and posts its outcome back to the UI thread. Both end in paySuccess or payFalure on the main
 * thread. The version and activity requests are tagged with the screen so onDestroy can cancel
 * them.
 */
package com.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.ralvivex.GsonUtil;
import com.ralvivex.model.Data;
import com.ralvivex.model.Result;
import com.ralvivex.model.UpData;
import com.ralvivex.utils.AbLogUtil;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.StringUtil;
import com.telnerex.App;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.userinfo.LoginActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.widget.NavigationBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens: the title bar, the busy spinner, login state, payments (WeChat 19,
 * Alipay 20) and the version and activity checks. It does not register the screen with App.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    /**
     * Null until setupNavigationBar runs; setTitle checks for null but addBackBtn does not, so set
     * the bar up first.
     */
    private NavigationBar navigationBar;
    // The order or deposit a WeChat payment waits for; its answer comes as a PayResp on EventBus.
    private Data wxPayData;
    /**
     * True only between sending a WeChat request and handling its first PayResp, so a response
     * arriving at any other time is ignored.
     */
    private boolean isWxPaying = false;

    /**
     * Call after setContentView: viewId must name a NavigationBar in the current layout or the
     * cast fails.
     */
    public void setupNavigationBar(int viewId) {
        navigationBar = (NavigationBar) findViewById(viewId);
    }

    public NavigationBar getNavigationBar() {
        return navigationBar;
    }

    /**
     * A null listener closes the screen.
     */
    public void addBackBtn(View.OnClickListener listener) {
        addBackBtn(listener, R.mipmap.ic_nav_back);
    }

    public void addBackBtn(View.OnClickListener listener, int iconRes) {
        if (listener == null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            };
        }
        navigationBar.setBackButton(listener, iconRes);
    }

    /**
     * Also updates the Activity title, so it can be called before the bar is set up.
     */
    public void setTitle(String title) {
        super.setTitle(title);
        if (navigationBar != null) {
            navigationBar.setTitle(title);
        }
    }

    public void setupSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(R.color.yellow, R.color.blue);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Logged in means a non-empty stored session key; toLoginAct stores "" so this turns false.
     */
    public boolean isLogin() {
        return !StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue());
    }

    /**
     * The session is no longer valid: forget it and open the login screen.
     */
    public void toLoginAct(Context context) {
        App.getInstance().getPreUtils().sessionKey.setValue("");
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public Intent getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI with this app's name selects this app's page in system settings.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    /**
     * Empty hook for subclasses, always called on the main thread, for either payment type.
     */
    public void paySuccess(Data data) {
    }

    public void payFalure(Data data) {
    }

    /**
     * Pays with WeChat (19, data holds the signed order) or Alipay (20, data.payInfo); the outcome
     * arrives in paySuccess or payFalure.
     */
    public void depositAlipay(final Data data, int payType) {
        // EventBus throws on a second register of the same subscriber, hence the check when a
        // payment is retried.
        if (payType == Config.PAYMENT_WX) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // The PayResp carries no order, so the order is kept here for onPayResp to hand back.
            wxPayData = data;
            isWxPaying = true;
            IWXAPI api = WXAPIFactory.createWXAPI(this, data.appid);
            api.registerApp(data.appid);
            PayReq req = new PayReq();
            req.appId = data.appid;
            req.partnerId = data.partnerid;
            req.prepayId = data.prepayid;
            req.nonceStr = data.noncestr;
            req.timeStamp = data.timestamp;
            req.packageValue = "Sign=WXPay";
            req.sign = data.sign;
            api.sendReq(req);
        } else if (payType == Config.PAYMENT_ALIPAY) {
            // payV2 blocks until the payment screen closes, so it cannot run on the UI thread; the
            // result is posted back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PayTask payTask = new PayTask(BaseActivity.this);
                    final Map<String, String> result = payTask.payV2(data.payInfo, true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only resultStatus "9000" counts as success; any other value, or a
                            // missing key, goes to payFalure.
                            if ("9000".equals(result.get("resultStatus"))) {
                                paySuccess(data);
                            } else {
                                payFalure(data);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResp(PayResp resp) {
        if (!isWxPaying) {
            return;
        }
        // Cleared and unregistered before dispatch, so exactly one response is handled per payment
        // and the next payment registers afresh.
        isWxPaying = false;
        EventBus.getDefault().unregister(this);
        // errCode 0 is success; every other code goes to payFalure.
        if (resp.errCode == 0) {
            paySuccess(wxPayData);
        } else {
            payFalure(wxPayData);
        }
    }

    public void checkVersion() {
        Map<String, String> params = new HashMap<>();
        params.put("osType", "0");
        // If the package lookup fails, the request is still sent, only without verMajor.
        try {
            params.put("verMajor", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            AbLogUtil.d("checkVersion error : " + e.getMessage());
        }
        OkGo.<String>get(RalvivexURL.upgrade)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            Result bean = GsonUtil.getGson().fromJson(response.body(), Result.class);
                            // A null needUpdate also passes, since only the literal "0" means no
                            // update; appversion must be present for haseNewVersion to get it.
                            if (bean.isOk() && bean.data != null && !"0".equals(bean.data.needUpdate)
                                    && bean.data.appversion != null) {
                                haseNewVersion(bean.data.appversion);
                            }
                        }
                    }
                });
    }

    public void haseNewVersion(UpData bean) {
    }

    public void activityIconInfo() {
        OkGo.<String>get(RalvivexURL.activityIconInfo)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            Result bean = GsonUtil.getGson().fromJson(response.body(), Result.class);
                            // Results without data are dropped, so dealWithActivityInfoResule
                            // never receives null.
                            if (bean.isOk() && bean.data != null) {
                                dealWithActivityInfoResule(bean.data);
                            }
                        }
                    }
                });
    }

    public void dealWithActivityInfoResule(Data bean) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both tagged requests so their callbacks do not reach a destroyed screen.
        OkGo.getInstance().cancelTag(this);
        // Also covers a WeChat payment whose response never came, which would otherwise leave this
        // screen registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
