/*
 * Asks for an identity card number and checks it on the server before the user may go on to set a
 * new mobile number. The current number arrives in the "mobileNum" extra; it decides whether the
 * old-number row is shown and which hint the first field gets, and it is passed on to
 * MobileNewActivity. The request needs the stored session key: without one the screen closes, and
 * a re-login reply from the server returns the user to sign-in.
 */
package com.telnerex.ralvivex.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.ralvivex.GsonUtil;
import com.ralvivex.model.ResultData;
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

import java.util.HashMap;
import java.util.Map;

public class MobileAuthActivity extends BaseActivity {
    private Context context;
    private TextView oldPhoneNum;
    private TextView isOldTv;
    private LinearLayout oldPhoneNumLL;
    private EditText userName;
    private EditText userCardNum;
    private UIRoundAngleButton nextStep;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Empty means there is no current number to show. It is forwarded unchanged to
     * MobileNewActivity.
     */
    private String mobileNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_auth);
        // The launching intent must carry extras here, because getExtras() is used without a null
        // check.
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
        oldPhoneNum = (TextView) findViewById(R.id.oldPhoneNum);
        userName = (EditText) findViewById(R.id.userName);
        userCardNum = (EditText) findViewById(R.id.userCardNum);
        isOldTv = (TextView) findViewById(R.id.isOldTv);
        oldPhoneNumLL = (LinearLayout) findViewById(R.id.oldPhoneNumLL);
        nextStep = (UIRoundAngleButton) findViewById(R.id.nextStep);
        nextStep.setOnClickListener(this);
        subBtnUnUseAble(true);
        // With no current number, the old-number row is hidden and the first field's hint asks for
        // a phone number instead of a name.
        if (StringUtil.isEmptyOrNull(mobileNum)) {
            isOldTv.setText(getString(R.string.oldMobileNum));
            oldPhoneNumLL.setVisibility(View.GONE);
            UIUtil.setHint(userName, getString(R.string.hintPhone));
        } else {
            oldPhoneNum.setText(mobileNum);
            UIUtil.setHint(userName, getString(R.string.hintUserName));
        }
        UIUtil.setHint(userCardNum, getString(R.string.hintUserCard));
        userName.addTextChangedListener(new TextWatcher() {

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
                // Any empty field greys the button at once. Otherwise checkSubBtn decides, because
                // both fields must hold text after trimming.
                if (!StringUtil.isEmptyOrNull(str)) {
                    checkSubBtn();
                } else {
                    subBtnUnUseAble(true);
                }
            }
        });
        userCardNum.addTextChangedListener(new TextWatcher() {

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
                if (!StringUtil.isEmptyOrNull(str)) {
                    checkSubBtn();
                } else {
                    subBtnUnUseAble(true);
                }
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        // The swipe layout is disabled for manual pulls and serves only as a busy spinner, which
        // the request callbacks turn on and off.
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * The button turns active only when both the name/phone field and the card field hold text
     * after trimming.
     */
    private void checkSubBtn() {
        String name = userName.getText().toString().trim();
        String cardNum = userCardNum.getText().toString().trim();
        if (!StringUtil.isEmptyOrNull(name) && !StringUtil.isEmptyOrNull(cardNum)) {
            subBtnUnUseAble(false);
        } else {
            subBtnUnUseAble(true);
        }
    }

    /**
     * Only changes colours and never disables the button, so onClick still runs and relies on
     * checkCard.
     */
    private void subBtnUnUseAble(boolean unUseAble) {
        if (unUseAble) {
            nextStep.setBackgroundColor(getResources().getColor(R.color.unUseableBtnColor));
            nextStep.setTextColor(getResources().getColor(R.color.textRGB_6));
        } else {
            nextStep.setBackgroundResource(R.drawable.yellow_btn_selector);
            nextStep.setTextColor(getResources().getColor(R.color.textRGB_3));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nextStep:
                // Only the card field is checked before the request; the first field's text is
                // never sent.
                if (checkCard()) {
                    personalInfoCheckPassport();
                }
                break;
        }
    }

    /**
     * Returns true for any card number that is not empty after trimming; nothing checks the
     * number's format here. An empty value shows the card hint as a toast.
     */
    private boolean checkCard() {
        boolean pass = false;
        String cardNum = userCardNum.getText().toString().trim();
        if (StringUtil.isEmptyOrNull(cardNum)) {
            UIToast.showToast(context, getString(R.string.hintUserCard), Config.TOAST_MESSAGE);
        } else {
            pass = true;
        }
        return pass;
    }


    private void personalInfoCheckPassport() {
        // Without a stored session key, the screen closes without sending anything.
        if (StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue())) {
            finish();
            return;
        }
        //基本参数
        Map<String, String> params = new HashMap<>();
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        // The card number is trimmed here just as in checkCard, so the value sent is the same one
        // that was validated.
        params.put("passport", userCardNum.getText().toString().trim());
        OkGo.<String>get(RalvivexURL.personalInfoCheckPassport)
                .params(params)
                .tag(MobileAuthActivity.this)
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
                            // On success, the user moves on to MobileNewActivity with the same
                            // mobileNum, and this screen finishes. If the server asks for a new
                            // login, the user goes to the sign-in screen. Any other failure shows
                            // the server's message.
                            if (bean.isOk()) {
                                Intent it = IIntent.getInstance();
                                it.setClass(context, MobileNewActivity.class);
                                it.putExtra("mobileNum", mobileNum);
                                startActivity(it);
                                finish();
                            } else if (bean.reLogin()) {
                                toLoginAct(context);
                            } else {
                                UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with this activity, so a late reply cannot start
        // MobileNewActivity or touch the destroyed views.
        OkGo.getInstance().cancelTag(this);
    }
}
