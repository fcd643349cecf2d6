/*
 * Collects a payee name and account for a deposit refund and submits them with the session key.
 * Both text watchers route to checkBtn, which gives the submit button its active look only when
 * both trimmed fields are non-empty. That styling does not block taps, so onClick checks again and
 * shows a toast for the first failing check. On success a dialog shows the server message, and its
 * NORMAL_POP_MESSAGE button sets RESULT_OK and closes the screen.
 */
package com.telnerex.ralvivex.sidebar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.ralvivex.GsonUtil;
import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.model.ResultData;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.MessageId;
import com.ralvivex.utils.StringUtil;
import com.ralvivex.widget.UIRoundAngleButton;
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
 * 申请退款  填写支付宝、真实姓名
 */

public class RefundDepositActivity extends BaseActivity {

    private Context context;
    private EditText payeeAccount;  // 支付宝
    private EditText payeeName;  // 真实姓名

    /**
     * Only restyled through subBtnUnUseAble; it is never disabled, so taps always reach onClick.
     */
    private UIRoundAngleButton uiSubminute;  // 提交
    /**
     * Pulling is disabled; the layout only shows progress while the request runs.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_deposit);
        this.context = this;
        initBar();
        initAttr();
        App.getInstance().addActivity(this);
    }

    private void initBar() {
        setupNavigationBar(R.id.navigation_top_bar);
        addBackBtn(null);
        setTitle(getString(R.string.iMoneyPackage));
    }

    private void initAttr() {
        this.payeeAccount = (EditText) findViewById(R.id.payeeAccount);
        this.payeeName = (EditText) findViewById(R.id.payeeName);

        this.uiSubminute = (UIRoundAngleButton) findViewById(R.id.subminute);
        this.uiSubminute.setOnClickListener(this);
        // Starts in the inactive style because both fields are empty.
        subBtnUnUseAble(true);

        payeeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This check does not trim, so whitespace-only input reaches checkBtn, where
                // trimming turns "  " into empty and keeps the inactive style.
                String str = s.toString();
                if (!StringUtil.isEmptyOrNull(str)) {
                    checkBtn();
                } else {
                    subBtnUnUseAble(true);
                }
            }
        });

        payeeAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!StringUtil.isEmptyOrNull(str)) {
                    checkBtn();
                } else {
                    subBtnUnUseAble(true);
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Reads both fields, so a change to either one re-evaluates the pair.
     */
    private void checkBtn() {
        String payeeNameStr = payeeName.getText().toString().trim();
        String payeeAccountStr = payeeAccount.getText().toString().trim();
        if (!StringUtil.isEmptyOrNull(payeeNameStr) && !StringUtil.isEmptyOrNull(payeeAccountStr)) {
            subBtnUnUseAble(false);
        } else {
            subBtnUnUseAble(true);
        }
    }

    /**
     * true gives the flat unUseableBtnColor background with textRGB_6; false gives the yellow
     * selector drawable with textRGB_3. Only the look changes.
     */
    private void subBtnUnUseAble(boolean unUseAble) {
        if (unUseAble) {
            uiSubminute.setBackgroundColor(getResources().getColor(R.color.unUseableBtnColor));
            uiSubminute.setTextColor(getResources().getColor(R.color.textRGB_6));
        } else {
            uiSubminute.setBackgroundResource(R.drawable.yellow_btn_selector);
            uiSubminute.setTextColor(getResources().getColor(R.color.textRGB_3));
        }
    }


    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
        switch (arg0.getId()) {
            case R.id.subminute:
                // The checks run in order: name empty, account empty, then account not matching
                // isMobileNO. Each failure shows one toast and breaks out of the switch without
                // sending.
                String payeeNameStr = payeeName.getText().toString().trim();
                String payeeAccountStr = payeeAccount.getText().toString().trim();
                if (StringUtil.isEmptyOrNull(payeeNameStr)) {
                    UIToast.showToast(context, getString(R.string.hintPayeeName), Config.TOAST_MESSAGE);
                    break;
                }
                if (StringUtil.isEmptyOrNull(payeeAccountStr)) {
                    UIToast.showToast(context, getString(R.string.hintPayeeAlipay), Config.TOAST_MESSAGE);
                    break;
                }
                if (!StringUtil.isMobileNO(payeeAccountStr)) {
                    UIToast.showToast(context, getString(R.string.errorAlipayAccount), Config.TOAST_MESSAGE);
                    break;
                }
                returnDepositNewAccountApply();
                break;
        }
    }

    private void returnDepositNewAccountApply() {
        // Closes instead of sending when there is no session key.
        if(StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue())){
            this.finish();
            return;
        }

        Map<String,String> params = new HashMap<>();
        // The values are read and trimmed again at send time, so the request carries what onClick
        // just validated.
        params.put("payeeName",payeeName.getText().toString().trim());
        params.put("payeeAccount",payeeAccount.getText().toString().trim());
        params.put("sessionKey",App.getInstance().getPreUtils().sessionKey.getValue());
        OkGo.<String>get(RalvivexURL.returnDepositNewAccountApply).params(params).tag(this).execute(new StringCallback() {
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
                // Replies that are not HTTP-successful are ignored; onFinish still clears the
                // spinner.
                if (response.isSuccessful()){
                    ResultData bean = GsonUtil.getGson().fromJson(response.body(),ResultData.class);
                    if (bean.isOk()){
                        refundSuccess(bean.message);
                    }else if (bean.reLogin()){
                        toLoginAct(context);
                    }else {
                        UIToast.showToast(context,bean.message,Config.TOAST_MESSAGE);
                    }
                }
            }
        });
    }

    /**
     * Touching outside the dialog does not dismiss it. Only the NORMAL_POP_MESSAGE button sets
     * RESULT_OK and finishes, and the caller receives that result only if it started this screen
     * for a result.
     */
    private void refundSuccess(String message) {
        UIAlertDialog dialog = new UIAlertDialog(context, POPConfig.VOICE_CODE);
        dialog.show();
        dialog.hidVoiceTitle();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setVoiceMsg(message);
        dialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int button) {
                if (button == MessageId.NORMAL_POP_MESSAGE) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels this activity's tagged requests, so the callbacks do not run against destroyed
        // views.
        OkGo.getInstance().cancelTag(this);
    }

}
