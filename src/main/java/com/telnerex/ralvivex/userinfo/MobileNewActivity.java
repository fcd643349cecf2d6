/*
 * Lets the user replace their phone number. It shows the old number from the launching intent,
 * requests an SMS (type "1") or voice (type "2") code for the new number, and submits the new
 * number and code in a PUT. Two 60-second UITimeCount countdowns throttle code requests. Their
 * start times are kept in App preferences (lastMsgCodeTime, lastVoiceCodeTime), so onResume and
 * onClick judge the window from stored timestamps rather than timer state. Text watchers on both
 * inputs only recolour the submit button. Requests are tagged with the activity so onDestroy can
 * cancel them together with both timers.
 */
package com.telnerex.ralvivex.userinfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.ralvivex.GsonUtil;
import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.interfaces.OnTimeCountListener;
import com.ralvivex.model.ResultData;
import com.ralvivex.utils.AbLogUtil;
import com.ralvivex.utils.Config;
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

/**
 * 更换手机号码
 */
public class MobileNewActivity extends BaseActivity {

    /**
     * Used as a prefix in the log line written when a number change fails.
     */
    private String TAG = MobileNewActivity.class.getName();
    private TextView oldPhoneNum,voiceCode,loginGetVoiceCode;
    private EditText changeMobileCode, inputNewMobileNum;
    private UITimeCount uiTimeCount,uiVoiceTimeCount;
    private UIRoundAngleButton loginGetCode, subNewNum;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    /**
     * Current number, read once from the "mobileNum" extra; it is displayed, compared against the
     * new number before submitting, and sent as oldTel.
     */
    private String mobileNum = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_new);
        // Requires the launching intent to carry extras, since getExtras() is dereferenced
        // directly.
        mobileNum = getIntent().getExtras().getString("mobileNum");
        context = this;
        initBar();
        initAttr();
        App.getInstance().addActivity(this);
    }

    private void initBar() {
        setupNavigationBar(R.id.navigation_top_bar);
        addBackBtn(null);
        setTitle(getString(R.string.changeMobile));
    }

    private void initAttr() {
        subNewNum = (UIRoundAngleButton) findViewById(R.id.subNewNum);
        subNewNum.setOnClickListener(this);
        // Only changes colours: the click listener stays attached, so personalInfoTel re-validates
        // everything itself.
        subBtnUnUseAble(true);
        oldPhoneNum = (TextView) findViewById(R.id.oldPhoneNum);
        oldPhoneNum.setText(mobileNum);
        changeMobileCode = (EditText) findViewById(R.id.changeMobileCode);
        inputNewMobileNum = (EditText) findViewById(R.id.inputNewMobileNum);
        voiceCode = (TextView) findViewById(R.id.voiceCode);
        loginGetCode = (UIRoundAngleButton) findViewById(R.id.getCodeNum);
        loginGetCode.setOnClickListener(this);

        loginGetVoiceCode = (TextView) findViewById(R.id.loginGetVoiceCode);
        loginGetVoiceCode.setOnClickListener(this);
        // Underlines the voice-code link text; anti-aliasing is set on the same Paint.
        loginGetVoiceCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginGetVoiceCode.getPaint().setAntiAlias(true);

        // Default 60000 ms countdowns ticking every 1000 ms, created but not started; a successful
        // request or onResume replaces and starts them.
        uiTimeCount = new UITimeCount(60000, 1000, loginGetCode, false);
        uiVoiceTimeCount = new   UITimeCount(60000, 1000, voiceCode, true);

        // Finish listeners are bound to the current timer instance, so these must be called again
        // whenever a timer is replaced.
        msgCodeListner();
        voiceCodeListner();

        UIUtil.setHint(changeMobileCode,getString(R.string.hintCodeNum));
        UIUtil.setHint(inputNewMobileNum,getString(R.string.hintNewNum));
        inputNewMobileNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty or badly formatted number forces the disabled look; a valid one defers
                // to checkSubBtn, which also needs a non-empty code.
                String str = s.toString();
                if (StringUtil.isEmptyOrNull(str) || !StringUtil.isMobileNO(str)) {
                    subBtnUnUseAble(true);
                } else {
                    checkSubBtn();
                }
            }
        });

        changeMobileCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code field is only checked for emptiness before deferring to checkSubBtn.
                String str = s.toString();
                if (StringUtil.isEmptyOrNull(str)) {
                    subBtnUnUseAble(true);
                } else {
                    checkSubBtn();
                }
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        // Pull-to-refresh is turned off; the layout serves only as a spinner driven by the request
        // callbacks.
        swipeRefreshLayout.setEnabled(false);
    }


    /**
     * true gives the unUseableBtnColor background with textRGB_6 text; false gives the
     * yellow_btn_selector drawable with textRGB_3 text.
     */
    private void subBtnUnUseAble(boolean unUseAble) {
        if (unUseAble) {
            subNewNum.setBackgroundColor(getResources().getColor(R.color.unUseableBtnColor));
            subNewNum.setTextColor(getResources().getColor(R.color.textRGB_6));
        } else {
            subNewNum.setBackgroundResource(R.drawable.yellow_btn_selector);
            subNewNum.setTextColor(getResources().getColor(R.color.textRGB_3));
        }
    }

    /**
     * Both fields are checked here only for non-empty trimmed text.
     */
    private void checkSubBtn() {
        String newNum = inputNewMobileNum.getText().toString().trim();
        String code = changeMobileCode.getText().toString().trim();
        if (StringUtil.isEmptyOrNull(newNum) || StringUtil.isEmptyOrNull(code)) {
            subBtnUnUseAble(true);
        } else {
            subBtnUnUseAble(false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the SMS countdown if a code was sent under 60 s ago. For example, 23400 ms
        // elapsed becomes 23 s after integer division, so TOTAL_TIME is 37 and a 37000 ms timer
        // starts; truncation rounds the remaining time up by less than a second.
        if (App.getInstance().getPreUtils().lastMsgCodeTime.getValue() > 0 &&
                System.currentTimeMillis()-App.getInstance().getPreUtils().lastMsgCodeTime.getValue()< 60000){
            int TOTAL_TIME = 60-(int)((System.currentTimeMillis()-App.getInstance().getPreUtils().lastMsgCodeTime.getValue())/1000);
            // The old timer is cancelled before being replaced, and its listener is re-attached to
            // the new instance below.
            uiTimeCount.cancel();
            uiTimeCount = new UITimeCount(TOTAL_TIME*1000, 1000, loginGetCode, false);
            loginGetCode.setSelected(false);
            msgCodeListner();
            uiTimeCount.start();
        }
        // Inside the 60 s voice window the link stays hidden while a fresh countdown runs on
        // voiceCode; otherwise, or if no voice code was ever sent, the link is shown.
        if (App.getInstance().getPreUtils().lastVoiceCodeTime.getValue() > 0){
            if (System.currentTimeMillis()-App.getInstance().getPreUtils().lastVoiceCodeTime.getValue() < 60000){
                loginGetVoiceCode.setVisibility(View.GONE);
                int TOTAL_TIME = 60-(int)((System.currentTimeMillis()-App.getInstance().getPreUtils().lastVoiceCodeTime.getValue())/1000);
                uiVoiceTimeCount.cancel();
                uiVoiceTimeCount = new   UITimeCount(TOTAL_TIME*1000, 1000, voiceCode, true);
                voiceCodeListner();
                uiVoiceTimeCount.start();
            }else {
                loginGetVoiceCode.setVisibility(View.VISIBLE);
            }
        }else {
            loginGetVoiceCode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the voice countdown ends, the link that was hidden on send becomes visible again.
     */
    private void voiceCodeListner() {
        if (uiVoiceTimeCount != null) {
            uiVoiceTimeCount.setOnTimeCountListener(new OnTimeCountListener() {
                @Override
                public void isFinish() {
                    loginGetVoiceCode.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * When the SMS countdown ends, the code button's selected state is cleared.
     */
    private void msgCodeListner() {
        if (uiTimeCount != null) {
            uiTimeCount.setOnTimeCountListener(new OnTimeCountListener() {
                @Override
                public void isFinish() {
                    loginGetCode.setSelected(false);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.loginGetVoiceCode:
                // The throttle uses the stored send time, so a tap inside 60 s of the last send
                // only shows a toast, even if this instance's timer is not running.
                if (App.getInstance().getPreUtils().lastVoiceCodeTime.getValue() > 0){
                    if (System.currentTimeMillis()-App.getInstance().getPreUtils().lastVoiceCodeTime.getValue()<60000){
                        UIToast.showToast(context, getString(R.string.codeMsgToast),Config.TOAST_MESSAGE);
                    }else {
                        personalInfoGetVCode("2");
                    }
                }else {
                    personalInfoGetVCode("2");
                }
                break;
            case R.id.getCodeNum:
                if (App.getInstance().getPreUtils().lastMsgCodeTime.getValue() > 0){
                    if (System.currentTimeMillis()-App.getInstance().getPreUtils().lastMsgCodeTime.getValue()<60000){
                        UIToast.showToast(context, getString(R.string.codeMsgToast),Config.TOAST_MESSAGE);
                    }else {
                        personalInfoGetVCode("1");
                    }
                }else {
                    personalInfoGetVCode("1");
                }
                break;
            case R.id.subNewNum:
                // Runs whatever the button's colour, because personalInfoTel validates on its own.
                personalInfoTel();
                break;
            default:
                break;
        }
    }

    /**
     * Shown after a voice code request succeeds; the dialog's click events are only logged.
     */
    private void voiceCodeDialog() {
        final UIAlertDialog dialog = new UIAlertDialog(context, POPConfig.VOICE_CODE);
        dialog.show();
        dialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int position) {
                AbLogUtil.d( " do nothing");
            }
        });
    }

    /**
     * 检测手机号
     */
    private boolean checkPhoneNum(String tel) {
        // Returns true only for a non-empty number accepted by StringUtil.isMobileNO; otherwise it
        // toasts the specific reason and returns false.
        boolean valid = false;
        if (StringUtil.isEmptyOrNull(tel)) {
            UIToast.showToast(context, getString(R.string.hintEmptyPhone), Config.TOAST_MESSAGE);
        } else if (!StringUtil.isMobileNO(tel)) {
            UIToast.showToast(context, getString(R.string.hintErrorPhone), Config.TOAST_MESSAGE);
        } else {
            valid = true;
        }
        return valid;
    }


    /**
     * 获取验证码
     */
    private void personalInfoGetVCode(final String type) {
        // The code goes to the number typed as the new one, so that field must pass checkPhoneNum
        // before any request is made.
        final String tel = inputNewMobileNum.getText().toString().trim();
        if (!checkPhoneNum(tel)) return;
        Map<String, String> params = new HashMap<>();
        params.put("tel", tel);
        params.put("type", type);
        // Sends tel and type as query parameters; tag(this) lets onDestroy's cancelTag drop the
        // request.
        OkGo.<String>get(RalvivexURL.personalInfoGetVCode)       // 请求方式和请求url
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        // The spinner shows for the life of the request and onFinish hides it.
                        swipeRefreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Non-successful HTTP responses change nothing; a parsed result that is
                        // not ok shows the server message instead.
                        if (response.isSuccessful()) {
                            ResultData bean = GsonUtil.getGson().fromJson(response.body(), ResultData.class);
                            if (bean.isOk()) {
                                if (type.equals("1")){
                                    // Saving the send time first lets later onResume and onClick
                                    // calls see the 60 s window for this send.
                                    App.getInstance().getPreUtils().lastMsgCodeTime.setValue(System.currentTimeMillis());
                                    loginGetCode.setSelected(false);
                                    changeMobileCode.requestFocus();
                                    uiTimeCount = new UITimeCount(60000, 1000, loginGetCode, false);
                                    msgCodeListner();
                                    uiTimeCount.start();
                                }else {
                                    // The voice branch hides the link for the countdown and then
                                    // opens the voice-code dialog.
                                    App.getInstance().getPreUtils().lastVoiceCodeTime.setValue(System.currentTimeMillis());
                                    loginGetVoiceCode.setVisibility(View.GONE);
                                    uiVoiceTimeCount = new UITimeCount(60000, 1000, voiceCode, true);
                                    voiceCodeListner();
                                    uiVoiceTimeCount.start();
                                    changeMobileCode.requestFocus();
                                    voiceCodeDialog();
                                }

                            } else {
                                UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
                            }
                        }
                    }
                });
    }

    /**
     * 更改手机号
     */
    private void personalInfoTel() {
        // Checks run in order: number format, non-empty code, new number differing from the old
        // one; only then is the PUT sent.
        final String tel = inputNewMobileNum.getText().toString().trim();
        if (!checkPhoneNum(tel)) return;
        String vCode = changeMobileCode.getText().toString().trim();
        if (StringUtil.isEmptyOrNull(vCode)) {
            UIToast.showToast(context, getString(R.string.hintErrorCode), Config.TOAST_MESSAGE);
        } else if (mobileNum.equals(tel)) {
            UIToast.showToast(context, getString(R.string.hintEquals), Config.TOAST_MESSAGE);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("newTel", inputNewMobileNum.getText().toString().trim());
            params.put("vCode", changeMobileCode.getText().toString().trim());
            // sessionKey and oldTel go in the query string, while newTel and vCode go in the JSON
            // body.
            String url = RalvivexURL.personalInfoTel + "?sessionKey=" + App.getInstance().getPreUtils().sessionKey.getValue() +
                    "&oldTel=" + mobileNum;

            OkGo.<String>put(url)       // 请求方式和请求url
                    .upJson(GsonUtil.getGson().toJson(params))
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onStart(Request<String, ? extends Request> request) {
                            super.onStart(request);
                            swipeRefreshLayout.setRefreshing(true);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.isSuccessful()) {
                                ResultData bean = GsonUtil.getGson().fromJson(response.body(), ResultData.class);
                                if (bean.isOk()) {
                                    // The success toast appears first; 500 ms later the activity
                                    // returns RESULT_OK to its caller and finishes.
                                    UIToast.showToast(context, null, Config.TOAST_RESET_SUCCESS);
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            setResult(Activity.RESULT_OK);
                                            finish();
                                        }
                                    }, 500);
                                } else if (bean.reLogin()) {
                                    // A response asking for login sends the user to the login
                                    // screen through the base activity.
                                    toLoginAct(context);
                                } else {
                                    // Any other failure shows the server message in a dialog
                                    // instead of a toast.
                                    personalInfoTelFaile(bean.message);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 更改手机失败
     */
    private void personalInfoTelFaile(String message) {
        // Reuses the VOICE_CODE dialog with its title hidden and the message as body; touches
        // outside do not close it.
        final  UIAlertDialog dialog = new UIAlertDialog(context, POPConfig.VOICE_CODE);
        dialog.show();
        dialog.hidVoiceTitle();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setVoiceMsg(message);
        dialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int position) {
                AbLogUtil.d(TAG + " change tel failed do nothing");

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, then stops both countdowns.
        OkGo.getInstance().cancelTag(this);
        uiTimeCount.cancel();
        uiVoiceTimeCount.cancel();
    }
}
