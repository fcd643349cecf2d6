/*
 * Takes payment of a deposit through one of two payment channels, chosen with a pair of check
 * boxes that exclude each other. The fromInfo extra picks the layout: when true, a step indicator
 * marks the current step as in progress; otherwise the screen gets a different title and a
 * navigation button that opens an H5 page. The pay button becomes clickable once a box is ticked,
 * and a click fetches payment data for the chosen channel from the server and passes it to the
 * inherited depositAlipay. The overridden paySuccess returns RESULT_OK after a toast, and server
 * errors show a dialog that closes the screen.
 */
package com.telnerex.ralvivex.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexH5Activity;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.ralvivex.GsonUtil;
import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.model.Data;
import com.ralvivex.model.Result;
import com.ralvivex.model.ResultData;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.StringUtil;
import com.ralvivex.widget.UIRoundAngleButton;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.widget.UIToast;
import com.widget.dialog.POPConfig;
import com.widget.dialog.UIAlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 押金界面
 */
public class DepositActivity extends BaseActivity {
    private UIRoundAngleButton toPay;
    private TextView tvAliPay, tvWechatPay;
    private CheckBox cbWechatPay, cbAliPay;
    private Context context;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * False unless the caller passes fromInfo=true; it selects both the title and whether the step
     * indicator is shown.
     */
    private boolean fromInfo = false;

    private LinearLayout topLL;
    private ImageView userRegister, userInfo, subDesposit, startUseBike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_deposit);
        if (getIntent().getExtras() != null) {
            fromInfo = getIntent().getExtras().getBoolean("fromInfo");
        }
        context = this;
        initBar();
        initAttr();
        App.getInstance().addActivity(this);
    }

    private void initBar() {
        setupNavigationBar(R.id.navigation_top_bar);
        addBackBtn(null);
        if (fromInfo) {
            setTitle(getString(R.string.submitDesposit));
        } else {
            // 设置导航条的右侧按钮
            setTitle(getString(R.string.iMoneyPackage));
            // Inflated without a parent because the navigation bar takes the view through
            // setRightView.
            TextView rightView = (TextView) LayoutInflater.from(context).inflate(R.layout.navigation_bar_right, null);
            rightView.setText(getString(R.string.depositMemo));
            getNavigationBar().setRightView(rightView);
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // h5Type 14 with extend "depositDescription" tells the H5 activity which page
                    // to open.
                    startActivity(new Intent(context, RalvivexH5Activity.class).putExtra("h5Type", 14).putExtra("extend", "depositDescription"));
                }
            });
        }
    }

    private void initAttr() {

        topLL = (LinearLayout) findViewById(R.id.topLL);
        if (fromInfo) {
            topLL.setVisibility(View.VISIBLE);
            // Built only when fromInfo is true, so the four step image fields stay null on the
            // other path and are used nowhere else.
            initTopGroup();
        }

        toPay = (UIRoundAngleButton) findViewById(R.id.toPay);
        toPay.setOnClickListener(this);
        // No box is ticked at start, so the button begins greyed and unclickable.
        subBtnUnUseAble(true);
        tvAliPay = (TextView) findViewById(R.id.aliPayTv);
        tvWechatPay = (TextView) findViewById(R.id.wxPayTv);
        cbWechatPay = (CheckBox) findViewById(R.id.wxPay);
        cbAliPay = (CheckBox) findViewById(R.id.aliPay);
        // Tapping a label toggles its check box in onClick, which then runs the listeners below.
        tvAliPay.setOnClickListener(this);
        tvWechatPay.setOnClickListener(this);

        // Ticking this box unticks the other one, and the button is enabled whenever a box ends up
        // ticked.
        cbWechatPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbAliPay.setChecked(false);
                    subBtnUnUseAble(false);
                } else {
                    // Disables the button only when neither box is ticked, so unticking a box
                    // because the other was chosen keeps the button enabled.
                    if (!cbAliPay.isChecked()) {
                        subBtnUnUseAble(true);
                    }
                }
            }
        });

        // Example: with WeChat ticked, the user ticks Alipay; this listener unticks WeChat, the
        // WeChat listener sees Alipay ticked and skips disabling, then this listener enables the
        // button.
        cbAliPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbWechatPay.setChecked(false);
                    subBtnUnUseAble(false);
                } else {
                    if (!cbWechatPay.isChecked()) {
                        subBtnUnUseAble(true);
                    }
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Unlike a pure restyle, this also toggles clickability, so the button stays inert until a
     * payment channel is chosen.
     */
    private void subBtnUnUseAble(boolean unUseAble) {
        if (unUseAble) {
            toPay.setClickable(false);
            toPay.setBackgroundColor(getResources().getColor(R.color.unUseableBtnColor));
            toPay.setTextColor(getResources().getColor(R.color.textRGB_6));
        } else {
            toPay.setClickable(true);
            toPay.setBackgroundResource(R.drawable.yellow_btn_selector);
            toPay.setTextColor(getResources().getColor(R.color.textRGB_3));
        }
    }

    private void initTopGroup() {
        userRegister = (ImageView) findViewById(R.id.userRegister);
        userInfo = (ImageView) findViewById(R.id.userInfo);
        subDesposit = (ImageView) findViewById(R.id.subDesposit);
        startUseBike = (ImageView) findViewById(R.id.startUseBike);

        // The first two steps show as done and the deposit step as in progress; startUseBike keeps
        // its layout image.
        userRegister.setImageResource(R.mipmap.ic_done);
        userInfo.setImageResource(R.mipmap.ic_done);
        subDesposit.setImageResource(R.mipmap.ic_progressing);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.toPay:
                payDeposit();
                break;
            case R.id.wxPayTv:
                if (cbWechatPay.isChecked()) {
                    cbWechatPay.setChecked(false);
                } else {
                    cbWechatPay.setChecked(true);
                }
                break;
            case R.id.aliPayTv:
                if (cbAliPay.isChecked()) {
                    cbAliPay.setChecked(false);
                } else {
                    cbAliPay.setChecked(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only a ticked WeChat box selects WeChat; every other state, including Alipay being ticked,
     * takes the Alipay request.
     */
    private void payDeposit() {
        if (cbWechatPay.isChecked()) {
            weChatPayDeposit();
        } else {
            alipayPayDeposit();
        }
    }

    /**
     * 微信支付押金
     */
    private void weChatPayDeposit() {
        // With no stored session key the screen closes instead of requesting payment data.
        if (StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue())) {
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Sent as a GET query parameter here, unlike the JSON bodies used elsewhere.
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        GetRequest request = OkGo.get(RalvivexURL.weChatPayDeposit);
        request.params(params);
        request.tag(this);
        request.execute(new StringCallback() {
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
                    // Needs both an ok status and a data object. The returned appid is stored in
                    // preferences and the App is marked with the WeChat deposit pay type before
                    // the data goes to depositAlipay with the WeChat flag.
                    if (bean.isOk() && bean.data != null) {
                        App.getInstance().getPreUtils().currentAppId.setValue(bean.data.appid);
                        App.getInstance().setWechatPayType(Config.WECHATPAY_DESPOSIT);
                        depositAlipay(bean.data, Config.PAYMENT_WX);
                    } else if (bean.reLogin()) {
                        toLoginAct(context);
                    } else {
                        // Any other failure opens the dialog, and confirming it closes this
                        // screen.
                        errorDialog(bean.message);
                    }
                }
            }
        });
    }

    /**
     * 支付宝支付押金
     */
    private void alipayPayDeposit() {
        if (StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue())) {
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        GetRequest request = OkGo.get(RalvivexURL.alipayPayDeposit);
        request.params(params);
        request.tag(this);
        request.execute(new StringCallback() {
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
                    // The Alipay reply's data is wrapped as payInfo in a fresh Data, so both
                    // channels hand depositAlipay the same type.
                    ResultData bean = GsonUtil.getGson().fromJson(response.body(), ResultData.class);
                    if (bean.isOk()) {
                        Data data = new Data();
                        data.payInfo = bean.data;
                        depositAlipay(data, Config.PAYMENT_ALIPAY);
                    } else if (bean.reLogin()) {
                        toLoginAct(context);
                    } else {
                        errorDialog(bean.message);
                    }
                }
            }
        });
    }

    /**
     * 错误提示框，确认后关闭界面
     */
    private void errorDialog(String errorMsg) {
        // Shown before its text is set, it cannot be dismissed by tapping outside, and any button
        // closes the screen whatever value which carries.
        UIAlertDialog dialog = new UIAlertDialog(context, POPConfig.VOICE_CODE);
        dialog.show();
        dialog.hidVoiceTitle();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setVoiceMsg(errorMsg);
        dialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int which) {
                finish();
            }
        });
    }

    @Override
    public void paySuccess(Data bean) {
        super.paySuccess(bean);
        UIToast.showToast(context, null, Config.TOAST_PAY);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any payment-data request tagged with this activity so its callbacks do not run
        // after destruction.
        OkGo.getInstance().cancelTag(this);
    }
}
