/*
 * Signs a user in with a phone number and password. A click on the login button validates the
 * phone format and the password, requires the rules check box, then posts the credentials as JSON.
 * On success the returned session key is saved in preferences, which the other screens check
 * before their requests, and App.clear is called; a failure opens a dialog that closes the screen.
 * A separate link opens the rules page in the H5 activity.
 */
package com.telnerex.ralvivex.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexH5Activity;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.ralvivex.GsonUtil;
import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.model.Result;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.IIntent;
import com.ralvivex.utils.StringUtil;
import com.ralvivex.utils.UIUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.widget.UIToast;
import com.widget.dialog.POPConfig;
import com.widget.dialog.UIAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class EvcardLoginActivity extends BaseActivity {
    private Context context;
    private EditText loginCodeEdit, loginPhoneEdit;
    private CheckBox vipRulesCheck;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int loginType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evcard_login);
        context = this;
        if (getIntent().getExtras() != null) {
            loginType = getIntent().getExtras().getInt("loginType");
        }
        initBar();
        initAttr();
        App.getInstance().addActivity(this);
    }

    private void initBar() {
        setupNavigationBar(R.id.navigation_top_bar);
        addBackBtn(null);
        setTitle(getString(R.string.login));
    }

    private void initAttr() {
        vipRulesCheck = (CheckBox) findViewById(R.id.vipRulesCheck);

        loginCodeEdit = (EditText) findViewById(R.id.loginCodeEdit);
        UIUtil.setHint(loginCodeEdit, getString(R.string.hintPass));
        loginPhoneEdit = (EditText) findViewById(R.id.loginPhoneEdit);
        UIUtil.setHint(loginPhoneEdit, getString(R.string.hintPhone));
        // In the App's debug mode both fields are prefilled with fixed values.
        if (App.getInstance().isDebugModel) {
            loginPhoneEdit.setText("13800000000");
            loginCodeEdit.setText("TEST_PASSWORD");
        }

        findViewById(R.id.vipRules).setOnClickListener(this);
        findViewById(R.id.evCardLogin).setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the vipRules branch uses this intent.
        Intent intent = IIntent.getInstance();
        switch (v.getId()) {
            case R.id.evCardLogin:
                String tel = loginPhoneEdit.getText().toString().trim();
                String pass = loginCodeEdit.getText().toString().trim();
                // Field validation comes first, so a bad phone or empty password shows its toast
                // even when the rules box is unticked.
                if (checkPhoneNumAndPass(tel, pass)) {
                    if (!vipRulesCheck.isChecked()) {
                        UIToast.showToast(context, getString(R.string.hintRegisterAgreement), Config.TOAST_MESSAGE);
                    } else {
                        checkRalvivexPerson(tel, pass);
                    }
                }
                break;
            case R.id.vipRules:
                intent.setClass(context, RalvivexH5Activity.class);
                // h5Type 17 tells the H5 activity which page to open.
                intent.putExtra("h5Type", 17);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 校验手机号和密码
     */
    private boolean checkPhoneNumAndPass(String tel, String pass) {
        boolean canUseable = false;
        // An empty phone, a phone isMobileNO rejects, or an empty password all give the same toast
        // and false; an empty phone is refused before isMobileNO runs.
        if (StringUtil.isEmptyOrNull(tel) || !StringUtil.isMobileNO(tel) || StringUtil.isEmptyOrNull(pass)) {
            UIToast.showToast(context, getString(R.string.hintEmptyPass), Config.TOAST_MESSAGE);
        } else {
            canUseable = true;
        }
        return canUseable;
    }

    /**
     * 校验E卡通用户并登录
     */
    private void checkRalvivexPerson(String mobilePhone, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("loginName", mobilePhone);
        // osType is always "0", and channelId comes from stored preferences rather than user
        // input.
        params.put("osType", "0");
        params.put("password", password);
        params.put("channelId", App.getInstance().getPreUtils().channelId.getValue());
        PostRequest request = OkGo.post(RalvivexURL.checkRalvivexPerson);
        request.upJson(GsonUtil.getGson().toJson(params));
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
                // Only a successful response is parsed; otherwise only the spinner reset in
                // onFinish runs.
                if (response.isSuccessful()) {
                    Result bean = GsonUtil.getGson().fromJson(response.body(), Result.class);
                    if (bean.isOk()) {
                        // The saved key is what the nickname and deposit screens read before
                        // sending; this screen does not call finish itself on success.
                        App.getInstance().getPreUtils().sessionKey.setValue(bean.data.sessionKey);
                        App.getInstance().clear();
                    } else {
                        errorDialog(bean.message);
                    }
                }
            }
        });
    }

    /**
     * 登录错误提示框，确认后关闭界面
     */
    private void errorDialog(String errorMsg) {
        UIAlertDialog dialog = new UIAlertDialog(context, POPConfig.VOICE_CODE);
        dialog.show();
        dialog.hidVoiceTitle();
        dialog.setCanceledOnTouchOutside(false);
        // Falls back to a fixed login-error string when the server sends no message.
        if (StringUtil.isEmptyOrNull(errorMsg)) {
            dialog.setVoiceMsg(getString(R.string.evCardLoginError));
        } else {
            dialog.setVoiceMsg(errorMsg);
        }
        dialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int which) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a login request still in flight so its callbacks do not touch this destroyed
        // screen.
        OkGo.getInstance().cancelTag(this);
    }
}
