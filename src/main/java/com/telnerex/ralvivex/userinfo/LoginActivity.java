/*
 * Phone-and-code sign-in screen: the user enters a mobile number, requests a text or voice
 * verification code, ticks the rules checkbox and submits, and the session key from the reply is
 * saved on App.getInstance().getPreUtils(). Code requests go through personalInfoGetVCode and
 * sign-in through loginWithPass; both are OkGo calls tagged with this activity and show the swipe
 * spinner while they run. Sixty-second resend limits come from the last-send timestamps in
 * getPreUtils, so onResume and onClick enforce them from those timestamps rather than from the
 * timers. Each new UITimeCount needs its finish listener attached again by msgCodeListner or
 * voiceCodeListner.
 */
package com.telnerex.ralvivex.userinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexH5Activity;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.ralvivex.GsonUtil;
import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.interfaces.OnTimeCountListener;
import com.ralvivex.model.Result;
import com.ralvivex.model.ResultData;
import com.ralvivex.utils.AbLogUtil;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.IIntent;
import com.ralvivex.utils.StringUtil;
import com.ralvivex.utils.UIUtil;
import com.ralvivex.widget.UIRoundAngleButton;
import com.ralvivex.widget.UITimeCount;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.widget.UIToast;
import com.widget.dialog.POPConfig;
import com.widget.dialog.UIAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {
    private Context context;
    private EditText loginPhoneEdit;//手机号
    private EditText loginCodeEdit;//验证码
    private TextView loginGetCode;//获取验证码
    private TextView loginGetVoiceCode;//语音获取验证码
    private TextView voiceCode;//语音获取验证码提示语
    private TextView vipRules;
    private CheckBox cbVipRules;
    private UIRoundAngleButton loginWithPass;//登錄
    private SwipeRefreshLayout swipeRefreshLayout;
    private UITimeCount uiTimeCount;
    private UITimeCount uiVoiceTimeCount;
    /**
     * Read from the "loginType" extra and left at 0 when the intent has no extras. It is compared
     * with Config.LOGINTYPE_TO_NAV after sign-in and passed on to EvcardLoginActivity.
     */
    private int loginType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        if (getIntent().getExtras() != null)
            loginType = getIntent().getExtras().getInt("loginType");
        initBar();
        initAttr();
        // The previously registered login activity is cleared before setLoginActivity(this)
        // registers this instance, so the two calls must stay in this order.
        App.getInstance().clearLoginAct();
        App.getInstance().setLoginActivity(this);
        App.getInstance().addActivity(this);
    }

    private void initBar() {
        setupNavigationBar(R.id.navigation_top_bar);
        addBackBtn(null);
        setTitle(getString(R.string.codeRegister));
    }

    private void initAttr() {
        loginCodeEdit = (EditText) findViewById(R.id.loginCodeEdit);
        UIUtil.setHint(loginCodeEdit, getString(R.string.hintCode));
        loginPhoneEdit = (EditText) findViewById(R.id.loginPhoneEdit);
        UIUtil.setHint(loginPhoneEdit, getString(R.string.hintPhone));
        loginGetCode = (TextView) findViewById(R.id.loginGetCode);
        loginGetCode.setOnClickListener(this);
        voiceCode = (TextView) findViewById(R.id.voiceCode);
        loginGetVoiceCode = (TextView) findViewById(R.id.loginGetVoiceCode);
        loginGetVoiceCode.setOnClickListener(this);
        loginGetVoiceCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginGetVoiceCode.getPaint().setAntiAlias(true);
        vipRules = (TextView) findViewById(R.id.vipRules);
        vipRules.setOnClickListener(this);
        vipRules.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        vipRules.getPaint().setAntiAlias(true);
        cbVipRules = (CheckBox) findViewById(R.id.cbVipRules);
        loginWithPass = (UIRoundAngleButton) findViewById(R.id.loginWithPass);
        loginWithPass.setOnClickListener(this);
        findViewById(R.id.toEvcardLogin).setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);
        //初始化获取验证码倒计时
        uiTimeCount = new UITimeCount(60000, 1000, loginGetCode,
            false);
        // Both countdowns start with 60000 ms total and a 1000 ms tick, matching the 60000L resend
        // window checked in onResume and onClick. onResume or a successful code request replaces
        // them with new instances.
        uiVoiceTimeCount = new UITimeCount(60000, 1000, voiceCode,
            true);
        // The finish listeners are bound to these exact instances, so each one must be attached
        // again whenever a timer field is reassigned.
        voiceCodeListner();
        msgCodeListner();
        loginCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Any empty field greys the button at once. Otherwise checkButton decides, because
                // both fields must hold text after trimming.
                if (StringUtil.isEmptyOrNull(str)) {
                    subBtnUnUseAble(true);
                } else {
                    checkButton();
                }
            }
        });
        loginPhoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (StringUtil.isEmptyOrNull(str)) {
                    subBtnUnUseAble(true);
                } else {
                    checkButton();
                }
            }
        });
        // The button starts greyed because both fields are empty when the screen opens.
        subBtnUnUseAble(true);
    }

    /**
     * Trims both fields before testing, so a field holding only spaces still leaves the button
     * greyed.
     */
    private void checkButton() {
        String mobile = loginPhoneEdit.getText().toString().trim();
        String code = loginCodeEdit.getText().toString().trim();
        if (!StringUtil.isEmptyOrNull(mobile) && !StringUtil.isEmptyOrNull(code)) {
            subBtnUnUseAble(false);
        } else {
            subBtnUnUseAble(true);
        }
    }

    /**
     * Only changes the button's background and text colour and never disables it. A click on a
     * greyed button still reaches loginWithPass, which repeats the checks and shows a toast.
     */
    private void subBtnUnUseAble(boolean unUseAble) {
        if (unUseAble) {
            loginWithPass.setBackgroundColor(getResources().getColor(R.color.unUseableBtnColor));
            loginWithPass.setTextColor(getResources().getColor(R.color.textRGB_6));
        } else {
            loginWithPass.setBackgroundResource(R.drawable.yellow_btn_selector);
            loginWithPass.setTextColor(getResources().getColor(R.color.textRGB_3));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores a countdown still running from an earlier send, even one started by another
        // instance of this screen. If the text code was sent 15000 ms ago, the branch is taken.
        if (App.getInstance().getPreUtils().lastMsgCodeTime.getValue() > 0 && (System.currentTimeMillis() - App.getInstance().getPreUtils().lastMsgCodeTime.getValue()) < 60000L) {
            // Remaining whole seconds, with the elapsed time truncated by integer division: 15999
            // ms elapsed gives 60 - 15 = 45, so the new timer runs for 45000 ms.
            int TOTAL_TIME = 60 - (int) ((System.currentTimeMillis() - App.getInstance().getPreUtils().lastMsgCodeTime.getValue()) / 1000);
            uiTimeCount.cancel();
            uiTimeCount = new UITimeCount(TOTAL_TIME * 1000, 1000, loginGetCode,
                false);
            // The old timer is cancelled first so two countdowns never write to loginGetCode at
            // the same time.
            loginGetCode.setSelected(false);
            msgCodeListner();
            uiTimeCount.start();
        }
        // While a voice code is still within its 60 s window, the voice link is hidden and the
        // countdown is shown in voiceCode. Once the window ends, or if no voice code was ever
        // sent, the link is shown again.
        if (App.getInstance().getPreUtils().lastVoiceCodeTime.getValue() > 0) {
            if ((System.currentTimeMillis() - App.getInstance().getPreUtils().lastVoiceCodeTime.getValue()) < 60000L) {
                loginGetVoiceCode.setVisibility(View.GONE);
                int TOTAL_TIME = 60 - (int) ((System.currentTimeMillis() - App.getInstance().getPreUtils().lastVoiceCodeTime.getValue()) / 1000);
                uiVoiceTimeCount.cancel();
                uiVoiceTimeCount = new UITimeCount(TOTAL_TIME * 1000, 1000, voiceCode,
                    true);
                voiceCodeListner();
                uiVoiceTimeCount.start();
            } else {
                loginGetVoiceCode.setVisibility(View.VISIBLE);
            }
        } else {
            loginGetVoiceCode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the voice countdown finishes, the "get voice code" link is shown again.
     */
    private void voiceCodeListner() {
        if (uiVoiceTimeCount != null)
            uiVoiceTimeCount.setOnTimeCountListener(new OnTimeCountListener() {
                @Override
                public void isFinish() {
                    loginGetVoiceCode.setVisibility(View.VISIBLE);
                }
            });
    }

    /**
     * When the text-code countdown finishes, loginGetCode is deselected.
     */
    private void msgCodeListner() {
        if (uiTimeCount != null)
            uiTimeCount.setOnTimeCountListener(new OnTimeCountListener() {
                @Override
                public void isFinish() {
                    loginGetCode.setSelected(false);
                }
            });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent it = IIntent.getInstance();
        switch (v.getId()) {
            case R.id.loginGetCode:
                // The cooldown is checked against the stored timestamp rather than the timer. A
                // tap within 60 s of the last successful send only shows a toast and sends no
                // request.
                if (App.getInstance().getPreUtils().lastMsgCodeTime.getValue() > 0 && (System.currentTimeMillis() - App.getInstance().getPreUtils().lastMsgCodeTime.getValue()) < 60000L) {
                    UIToast.showToast(context, getString(R.string.codeMsgToast), Config.TOAST_MESSAGE);
                    return;
                }
                // Type "1" asks the server for a text-message code. Type "2" below asks for a
                // voice code.
                personalInfoGetVCode("1");
                break;
            case R.id.vipRules:
                it.setClass(context, RalvivexH5Activity.class);
                it.putExtra("h5Type", 16);
                startActivity(it);
                break;
            case R.id.loginGetVoiceCode:
                if (App.getInstance().getPreUtils().lastVoiceCodeTime.getValue() > 0 && (System.currentTimeMillis() - App.getInstance().getPreUtils().lastVoiceCodeTime.getValue()) < 60000L) {
                    UIToast.showToast(context, getString(R.string.codeMsgToast), Config.TOAST_MESSAGE);
                    return;
                }
                personalInfoGetVCode("2");
                break;
            case R.id.loginWithPass:
                loginWithPass();
                break;
            case R.id.toEvcardLogin:
                // Taps are ignored while a request is running. The spinner is set in each
                // callback's onStart and cleared in onFinish, so it marks a call in flight.
                if (!swipeRefreshLayout.isRefreshing()) {
                    it.setClass(context, EvcardLoginActivity.class);
                    it.putExtra("loginType", loginType);
                    startActivity(it);
                }
                break;
            default:
                break;
        }
    }

    private void voiceCodeDialog() {
        UIAlertDialog uiAlertDialog = new UIAlertDialog(context, POPConfig.VOICE_CODE);
        uiAlertDialog.show();
        uiAlertDialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int id) {
                AbLogUtil.d(" do nothing");
            }
        });
    }

    /**
     * Sends nothing if checkPhoneNum rejects the number, and checkPhoneNum has already shown a
     * toast in that case. Nothing happens either when the HTTP response is not successful. When
     * the server reports failure, its message is shown. On success, the send time is saved and a
     * fresh 60 s countdown starts.
     */
    private void personalInfoGetVCode(final String type) {
        final String tel = loginPhoneEdit.getText().toString().trim();
        if (checkPhoneNum(tel)) {
            //基本参数
            Map<String, String> params = new HashMap<>();
            params.put("tel", tel);
            params.put("type", type);
            OkGo.<String>get(RalvivexURL.personalInfoGetVCode)
                .params(params)
                .tag(LoginActivity.this)
                .execute(new StringCallback() {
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
                            ResultData bean = GsonUtil.getGson().fromJson(response.body(), ResultData.class);
                            if (bean.isOk()) {
                                if (type.equals("1")) {
                                    // The timestamp is saved so the 60 s limit still holds after
                                    // the screen is left and reopened, because onResume rebuilds
                                    // the timer from this value.
                                    App.getInstance().getPreUtils().lastMsgCodeTime.setValue(System.currentTimeMillis());
                                    loginGetCode.setSelected(false);
                                    // A new timer replaces the old field, so msgCodeListner must
                                    // run again before start().
                                    uiTimeCount = new UITimeCount(60000, 1000, loginGetCode, false);
                                    msgCodeListner();
                                    uiTimeCount.start();
                                    loginCodeEdit.requestFocus();
                                } else {
                                    App.getInstance().getPreUtils().lastVoiceCodeTime.setValue(System.currentTimeMillis());
                                    loginGetVoiceCode.setVisibility(View.GONE);
                                    uiVoiceTimeCount = new UITimeCount(60000, 1000, voiceCode, true);
                                    voiceCodeListner();
                                    uiVoiceTimeCount.start();
                                    loginCodeEdit.requestFocus();
                                    // After a voice code is sent, a notice dialog is shown; its
                                    // button handler only writes a log line.
                                    voiceCodeDialog();
                                }
                            } else {
                                UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
                            }
                        }
                    }
                });
        }
    }

    /**
     * Returns true only for a non-empty number that passes StringUtil.isMobileNO. An empty number
     * and a badly formed number each get their own toast.
     */
    private boolean checkPhoneNum(String tel) {
        boolean right = false;
        if (StringUtil.isEmptyOrNull(tel)) {
            UIToast.showToast(context, getString(R.string.hintEmptyPhone), Config.TOAST_MESSAGE);
        } else {
            if (StringUtil.isMobileNO(tel)) {
                right = true;
            } else {
                UIToast.showToast(context, getString(R.string.hintErrorPhone), Config.TOAST_MESSAGE);
            }
        }
        return right;
    }

    /**
     * Checks run in this order: phone number, then a non-empty code, then the ticked rules
     * checkbox. Each failure shows a toast and returns before any request is sent.
     */
    private void loginWithPass() {
        final String tel = loginPhoneEdit.getText().toString().trim();
        if (checkPhoneNum(tel)) {
            final String vCode = loginCodeEdit.getText().toString().trim();
            if (StringUtil.isEmptyOrNull(vCode)) {
                UIToast.showToast(context, getString(R.string.hintErrorCode), Config.TOAST_MESSAGE);
                return;
            }
            if (!cbVipRules.isChecked()) {
                UIToast.showToast(context, getString(R.string.hintVipRules), Config.TOAST_MESSAGE);
                return;
            }
            //基本参数
            Map<String, String> params = new HashMap<>();
            params.put("tel", tel);
            params.put("vCode", vCode);
            // Sent with every sign-in request: osType is fixed at "0", and channelId is read from
            // getPreUtils.
            params.put("osType", "0");
            params.put("channelId", App.getInstance().getPreUtils().channelId.getValue());
            OkGo.<String>get(RalvivexURL.ralvivexLogin)
                .params(params)
                .tag(LoginActivity.this)
                .execute(new StringCallback() {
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
                                // The session key is saved before any navigation, so the next
                                // screen can use it. LOGINTYPE_TO_NAV wins over registerType.
                                // Otherwise, registerType "0" opens WriteInfoActivity to collect
                                // profile details, and any other value clears both the activity
                                // list and the login registration.
                                App.getInstance().getPreUtils().sessionKey.setValue(bean.data.sessionKey);
                                if (loginType == Config.LOGINTYPE_TO_NAV) {
                                    App.getInstance().clear();
                                } else if (bean.data.registerType.equals("0")) {
                                    //跳转填写个人信息
                                    toFillInfo();
                                } else {
                                    App.getInstance().clear();
                                    App.getInstance().clearLoginAct();
                                }
                            }
                            // The server's message is shown on both success and failure, as long
                            // as the HTTP response succeeded.
                            UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
                        }
                    }
                });
        }
    }

    private void toUserInfo() {
        Intent it = IIntent.getInstance();
        it.setClass(context, UserInfoActivity.class);
        startActivity(it);
        finish();
    }

    /**
     * The "fromInfo" extra is passed as false, and this screen finishes so that going back does
     * not return to sign-in.
     */
    private void toFillInfo() {
        Intent it = IIntent.getInstance();
        it.setClass(context, WriteInfoActivity.class);
        it.putExtra("fromInfo", false);
        startActivity(it);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending requests tagged with this activity before the timers are stopped, so
        // no callback touches the views after the screen is destroyed.
        OkGo.getInstance().cancelTag(this);
        uiTimeCount.cancel();
        uiVoiceTimeCount.cancel();
    }
}
