/*
 * Runs the settings screen: version label, cache size and clearing, feedback, messages, app store
 * link and logout. initAttr registers the activity as click listener on each of these views, and
 * onClick dispatches by view id. Feedback and messages open only when logged in and otherwise go
 * to the login screen. Logout asks for confirmation, then sends a request and, on an ok reply,
 * empties the stored session key and calls App clear. The cache size is computed once in initAttr,
 * and the version lookup also replaces pkgName, which the store link reads later.
 */
package com.telnerex.ralvivex.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.ralvivex.GsonUtil;
import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.model.ResultData;
import com.ralvivex.utils.AbLogUtil;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.IIntent;
import com.ralvivex.utils.StringUtil;
import com.ralvivex.utils.UIUtil;
import com.ralvivex.widget.UIRoundAngleButton;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.widget.UIToast;
import com.widget.dialog.POPConfig;
import com.widget.dialog.UIAlertDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置界面
 */

public class SettingActivity extends BaseActivity {
    private TextView tvVersionName;
    private UIRoundAngleButton uiLogiOutButton;
    /**
     * Default package name, overwritten in getAppVersionName with the installed package name when
     * the lookup succeeds.
     */
    private String pkgName = "com.telnerex.ralvivex";
    private Context context;
    private TextView tvCacheSize;
    /**
     * Stays "0M" when computing the size throws, and is reset to "0M" after clearing.
     */
    private String cacheSize = "0M";
    /**
     * Set in getCacheSize; the cache-size click deletes the files under it.
     */
    private File cacleFile;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context = this;
        initBar();
        initAttr();
        App.getInstance().addActivity(this);

    }

    private void initBar() {
        setupNavigationBar(R.id.navigation_top_bar);
        addBackBtn(null);
        setTitle(getString(R.string.setting));
    }

    private void initAttr() {

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        // Pull-to-refresh is off; the layout only shows a spinner while the logout request runs.
        swipeRefreshLayout.setEnabled(false);

        tvCacheSize = (TextView) findViewById(R.id.cacheSize);
        tvCacheSize.setOnClickListener(this);
        tvVersionName = (TextView) findViewById(R.id.version);
        // getAppVersionName runs here. Besides returning the version it sets pkgName, so it must
        // run before the store button can be used. A failed lookup leaves the label as "V".
        tvVersionName.setText("V" + getAppVersionName());
        tvVersionName.setOnClickListener(this);
        uiLogiOutButton = (UIRoundAngleButton) findViewById(R.id.loginOut);
        uiLogiOutButton.setOnClickListener(this);
        //如果没有登录不显示退出登录
        if (StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue())) {
            uiLogiOutButton.setVisibility(View.GONE);
        } else {
            uiLogiOutButton.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.toFeedBack).setOnClickListener(this);
        findViewById(R.id.toMsg).setOnClickListener(this);
        findViewById(R.id.toAppStore).setOnClickListener(this);

        // getCacheSize must run before the next line, because it fills both cacheSize and
        // cacleFile.
        getCacheSize();
        tvCacheSize.setText(cacheSize);
    }


    @Override
    public void onClick(View view) {
        // BaseActivity handles the click first, then the ids below are matched.
        super.onClick(view);
        Intent intent = IIntent.getInstance();
        switch (view.getId()) {
            //关于我们
            case R.id.version:
                intent.setClass(context, AboutActivity.class);
               startActivity(intent);
                break;
            //前往应用商店
            case R.id.toAppStore:
                launchAppDetail(pkgName, "");
                break;
            //意见反馈
            case R.id.toFeedBack:
                // isLogin comes from BaseActivity; without login the user is sent to the login
                // screen instead.
                if (isLogin()) {
                    intent.setClass(context, SuggestionInfoActivity.class);
                    startActivity(intent);
                } else {
                    toLoginAct(context);
                }
                break;
            //消息
            case R.id.toMsg:
                if (isLogin()) {
                    intent.setClass(context, UserMessageInfoActivity.class);
                    startActivity(intent);
                } else {
                    toLoginAct(context);
                }
                break;
            //清除缓存
            case R.id.cacheSize:
                // Deletes the files under the cache directory, then shows "0M" without measuring
                // the size again.
                UIUtil.deleteFilesByDirectory(cacleFile);
                cacheSize="0M";
                tvCacheSize.setText(cacheSize);
                break;
            //退出登录
            case R.id.loginOut:
                // Visibility is set only once in initAttr, so after a logout the button stays
                // visible. This check then shows the noLogin toast instead of the dialog.
                if (!StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue())) {
                    showExitDialog();
                } else {
                    UIToast.showToast(context, getString(R.string.noLogin), Config.TOAST_MESSAGE);
                }
                break;
        }

    }


    /*
     *获取当前程序的版本号
     */
    private String getAppVersionName() {
        // Returns "" when the lookup throws before assignment or when versionName is null or
        // empty.
        String versionName = "";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
            pkgName = pi.packageName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            AbLogUtil.d("activity info error:" + e.getMessage());
        }
        return versionName;
    }

    //获取缓存文件
    private void getCacheSize() {
        // The cache is the "ralvivex" directory under the external storage root.
        cacleFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "ralvivex");
        try {
            // If this throws, cacheSize keeps its previous value, "0M" on first call.
            cacheSize = UIUtil.getCacheSize(cacleFile, true);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void showExitDialog() {
        // The dialog is shown first and then given its title and listener.
        UIAlertDialog uiExitDialog = new UIAlertDialog(this, POPConfig.NORMAL_TYPE);
        uiExitDialog.show();
        uiExitDialog.setDialogTitle(this.getResources().getString(R.string.confirmExit));
        uiExitDialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int type) {
                // Only event type 1 starts the logout request; any other type does nothing here.
                switch (type) {
                    case 1:
                        // 退出
                        loginOut();
                        break;
                }
            }
        });
    }

    /**
     * 退出登录
     */
    private void loginOut() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        // Sends the current session key to the logout endpoint, tagged with this activity.
        OkGo.<String>get(RalvivexURL.ralvivexLogout)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        // The spinner turns on in onStart and off in onFinish, so it covers the
                        // whole request.
                        swipeRefreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            ResultData bean = GsonUtil.getGson().fromJson(response.body(), ResultData.class);
                            // On success the stored session key becomes "" and App.clear() runs;
                            // on failure the server message is toasted and the session is kept.
                            if (bean.isOk()) {
                                UIToast.showToast(context, getString(R.string.loginOutSuccess), Config.TOAST_MESSAGE);
                                App.getInstance().getPreUtils().sessionKey.setValue("");
                                App.getInstance().clear();

                            } else {
                                UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
                            }
                        }

                    }
                });
    }

    /**
     * Builds a VOICE_CODE style dialog with its title hidden, the outLogin message and the
     * startUseBike button text. A click only writes a debug log.
     */
    private void errorDialog() {
        UIAlertDialog dialog = new UIAlertDialog(context, POPConfig.VOICE_CODE);
        dialog.show();
        dialog.hidVoiceTitle();
        dialog.setVoiceIKonw(getString(R.string.startUseBike));
        dialog.setVoiceMsg(getString(R.string.outLogin));
        dialog.setOnAlertEventListener(new OnAlertEventListener() {

            @Override
            public void clickEvent(int type) {
                AbLogUtil.d("do nothing");
            }
        });
    }

    /**
     * 跳转到app详情
     *
     * @param appPkg    要跳转的app包名
     * @param marketPkg app商店包名
     */
    public void launchAppDetail(String appPkg, String marketPkg) {
        // An empty appPkg opens nothing. Any exception, such as no app handling the market URI, is
        // caught and printed.
        try {
            if (TextUtils.isEmpty(appPkg)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // An empty marketPkg leaves the choice of store to the system; the settings screen
            // passes "".
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            // FLAG_ACTIVITY_NEW_TASK makes the store open in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
