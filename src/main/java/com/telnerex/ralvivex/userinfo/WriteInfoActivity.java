/*
 * An identity-entry screen that collects a name and an ID or passport number, plus a nationality
 * for foreigners, and posts them as JSON to the user-info endpoint. Text watchers filter
 * characters as they are typed and re-run checkSubBtn, which enables or greys out the submit
 * button; the button is first disabled in initAttr and re-checked in onResume. The shared authKind
 * field chooses the mode: it starts as domestic and setupForeigner switches it to passport for the
 * rest of the screen's life. After a successful submit the server's freeDeposit flag decides
 * whether the user goes to DepositActivity, this screen just closes, or the app's activity stack
 * is cleared.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.ralvivex.GsonUtil;
import com.ralvivex.model.Result;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.IIntent;
import com.ralvivex.utils.StringUtil;
import com.ralvivex.utils.UIUtil;
import com.ralvivex.widget.UIRoundAngleButton;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.widget.UIToast;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself with App in onCreate and is itself the click listener for the foreigner link
 * and the submit button, routed through onClick.
 */
public class WriteInfoActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    /**
     * True when opened from the info page; it hides the progress header and makes a
     * deposit-required result just close this screen instead of opening DepositActivity.
     */
    private boolean fromInfo = false;


    private View unitView;//从信息页进入时不显示
    private LinearLayout writeInfoTopLL;//从信息页进入时不显示
    private ImageView userRegister;//注册icon
    private ImageView userInfo;//完善信息icon
    private TextView userRegisterTv;//注册文字
    private TextView userInfoTv;//完善信息文字
    private TextView subDespositTv;//缴纳押金文字
    private TextView startUseBikeTv;//开始租车文字

    private TextView foreigner;//外国人按钮
    private LinearLayout nationalityLL;//国籍LL
    private EditText nationality;//国籍输入框

    private EditText userName;//信息认证 输入user的名字的输入框

    private EditText userCardNum;//信息认证 身份证号输入框
    private UIRoundAngleButton objSubmit;//提交按钮


    /**
     * Sent as the authKind parameter and read by checkSubBtn, onClick and ralvivexUserinfo; only
     * setupForeigner changes it, from authKindIn to authKindOut.
     */
    private String authKind = "0";//提交参数 默认为国内身份证0 选择外国人为护照1
    private static final String authKindIn = "0";//国内身份证
    private static final String authKindOut = "1";//护照

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_info);
        context = this;
        // getBoolean returns false when the "fromInfo" key is absent from the extras.
        fromInfo = getIntent().getExtras().getBoolean("fromInfo");
        initBar();
        initAttr();
        App.getInstance().addActivity(this);
    }

    //初始化头部
    private void initBar() {
        setupNavigationBar(R.id.navigation_top_bar);
        setTitle(getString(R.string.writeInfo));
        addBackBtn(null);
    }

    private void initAttr() {
        initTopGroup();
        unitView = findViewById(R.id.unitView);
        writeInfoTopLL = (LinearLayout) findViewById(R.id.writeInfoTopLL);
        // With fromInfo set, both the divider and the step header are GONE, so the step labels
        // that setupForeigner rewrites stay hidden.
        if (fromInfo) {//从信息页进入时隐藏进度部分
            unitView.setVisibility(View.GONE);
            writeInfoTopLL.setVisibility(View.GONE);
        }

        userCardNum = (EditText) findViewById(R.id.userCardNum);
        userName = (EditText) findViewById(R.id.userName);
        nationality = (EditText) findViewById(R.id.nationality);
        UIUtil.setHint(nationality, getString(R.string.hintNationality));

        UIUtil.setHint(userName, getString(R.string.hintUserName));
        UIUtil.setHint(userCardNum, getString(R.string.hintUserCard));
        userCardNum.addTextChangedListener(new TextWatcher() {// 限制输入框不能输入汉字
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                // Only the last character is checked, so each typed character is judged as it
                // arrives; on an emptied field substring(-1, 0) throws, and the catch just prints
                // a stack trace.
                try {
                    String temp = edt.toString();
                    String tem = temp.substring(temp.length() - 1, temp.length());
                    // The range covers the CJK ideographs, so typing one such character deletes it
                    // at once; letters and digits stay.
                    Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
                    Matcher m = p.matcher(tem);
                    if (m.matches()) {
                        edt.delete(temp.length() - 1, temp.length());
                    }
                } catch (Exception e) {
                    // A new exception is thrown and caught here only so its message is logged with
                    // a stack trace; nothing reaches the user.
                    try {
                        throw new Exception("国籍页面监听密码输入框只能输入数字或者英文出错");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

        nationality.addTextChangedListener(new TextWatcher() {// 限制输入框不能输入数字
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                try {
                    String temp = edt.toString();
                    String tem = temp.substring(temp.length() - 1, temp.length());
                    char[] temC = tem.toCharArray();
                    // The char is widened to its code; 48..57 are ASCII '0' to '9', so typing "7"
                    // is removed at once while letters are kept.
                    int mid = temC[0];
                    if ((mid >= 48 && mid <= 57)) {
                        edt.delete(temp.length() - 1, temp.length());
                    }
                } catch (Exception e) {
                    try {
                        throw new Exception("国籍页面监听密码输入框只能输入数字或者英文出错");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

        foreigner = (TextView) findViewById(R.id.foreigner);
        foreigner.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        foreigner.getPaint().setAntiAlias(true);//抗锯齿
        foreigner.setOnClickListener(this);

        objSubmit = (UIRoundAngleButton) findViewById(R.id.authentication);
        objSubmit.setOnClickListener(this);
        // The button starts disabled; onResume then calls checkSubBtn, which disables it again
        // while the fields are empty.
        subBtnUnUseAble(true);

        userName.addTextChangedListener(new TextWatcher() {// 根据输入内容更新提交按钮状态
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // A non-empty field does not enable the button by itself: checkSubBtn still looks
                // at every required field, so with a name but no card number the button stays
                // grey.
                if (!StringUtil.isEmptyOrNull(str)) {
                    checkSubBtn();
                } else {
                    subBtnUnUseAble(true);
                }
            }
        });

        userCardNum.addTextChangedListener(new TextWatcher() {// 根据输入内容更新提交按钮状态
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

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

        nationality.addTextChangedListener(new TextWatcher() {// 根据输入内容更新提交按钮状态
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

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


        //设置刷新
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        // The layout is set up only so its spinner can show progress during the submit request;
        // pull-to-refresh is switched off next.
        setupSwipeRefreshLayout(swipeRefreshLayout);
        //禁止刷新功能
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluates the button on each resume, so fields with content after coming back get a
        // matching button state.
        checkSubBtn();
    }

    /**
     * Trims each field, so input of only spaces counts as empty.
     */
    private void checkSubBtn() {
        String name = userName.getText().toString().trim();
        String cardNum = userCardNum.getText().toString().trim();
        String notiona = nationality.getText().toString().trim();
        // Passport mode needs three fields: name "A", number "X1" and empty nationality keeps the
        // button disabled, while domestic mode needs only name and number.
        if (authKind.equals(authKindOut)) {// 为外籍是
            if (!StringUtil.isEmptyOrNull(name) && !StringUtil.isEmptyOrNull(cardNum) && !StringUtil.isEmptyOrNull(notiona)) {
                subBtnUnUseAble(false);
            } else {
                subBtnUnUseAble(true);
            }
        } else {
            if (!StringUtil.isEmptyOrNull(name) && !StringUtil.isEmptyOrNull(cardNum)) {
                subBtnUnUseAble(false);
            } else {
                subBtnUnUseAble(true);
            }
        }

    }

    /**
     * true means disable: the button stops taking clicks and gets grey colours; false restores
     * clicks and the yellow selector background.
     */
    private void subBtnUnUseAble(boolean unUseAble) {
        if (unUseAble) {
            objSubmit.setClickable(false);
            objSubmit.setBackgroundColor(getResources().getColor(R.color.unUseableBtnColor));
            objSubmit.setTextColor(getResources().getColor(R.color.textRGB_6));
        } else {
            objSubmit.setClickable(true);
            objSubmit.setBackgroundResource(R.drawable.yellow_btn_selector);
            objSubmit.setTextColor(getResources().getColor(R.color.textRGB_3));
        }
    }


    //初始化头部的进度图组
    private void initTopGroup() {
        userRegister = (ImageView) findViewById(R.id.userRegister);
        userInfo = (ImageView) findViewById(R.id.userInfo);
        // Marks the first step done and the second in progress.
        userRegister.setImageResource(R.mipmap.ic_done);
        userInfo.setImageResource(R.mipmap.ic_progressing);
        userRegisterTv = (TextView) findViewById(R.id.userRegisterTv);
        userInfoTv = (TextView) findViewById(R.id.userInfoTv);
        subDespositTv = (TextView) findViewById(R.id.subDespositTv);
        startUseBikeTv = (TextView) findViewById(R.id.startUseBikeTv);
        nationalityLL = (LinearLayout) findViewById(R.id.nationalityLL);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // The foreigner link switches the form to passport mode; it is not toggled back.
            case R.id.foreigner:
                setupForeigner();
                break;
            case R.id.authentication:
                // Only domestic mode runs checkCard before submitting; passport mode submits
                // straight away.
                if (authKind.equals(authKindIn)) {
                    boolean isCardNum = checkCard();
                    if (isCardNum) {
                        ralvivexUserinfo();
                    }
                } else {
                    ralvivexUserinfo();
                }
                break;
        }
    }


    //如果点击的外国人 设置对应的页面
    private void setupForeigner() {
        // The foreigner link is hidden at the end, so nothing on this screen sets authKind back to
        // domestic.
        authKind = authKindOut;
        userRegisterTv.setText(getString(R.string.registerForeigner));
        userInfoTv.setText(getString(R.string.infoForeigner));
        subDespositTv.setText(getString(R.string.despositForeigner));
        startUseBikeTv.setText(getString(R.string.startForeigner));


        objSubmit.setText(getString(R.string.authenticationForeigner));

        // Clearing the fields fires their watchers, which call subBtnUnUseAble(true) and grey out
        // the button until the three passport fields are filled.
        userName.setText("");
        userCardNum.setText("");
        nationality.setText("");
        UIUtil.setHint(userName, getString(R.string.hintNameForeigner));
        UIUtil.setHint(userCardNum, getString(R.string.hintCardForeigner));
        UIUtil.setHint(nationality, getString(R.string.hintNationality));
        nationalityLL.setVisibility(View.VISIBLE);
        foreigner.setVisibility(View.GONE);
    }

    //检查信息认证提交的ID卡是否为空
    private boolean checkCard() {
        // Checks only that the card field is non-empty after trimming, showing the card hint as a
        // toast when it is empty.
        boolean isCardFine = false;
        String cardNum = userCardNum.getText().toString().trim();
        if (StringUtil.isEmptyOrNull(cardNum)) {
            UIToast.showToast(context, getString(R.string.hintUserCard), Config.TOAST_MESSAGE);
        } else {
            isCardFine = true;
        }
        return isCardFine;
    }

    //跳转到押金充值页
    private void toDeposit() {
        // Passes fromInfo=true so DepositActivity knows it came from this flow, then finishes so
        // Back does not come back to this form.
        Intent intent = IIntent.getInstance();
        intent.setClass(context, DepositActivity.class);
        intent.putExtra("fromInfo", true);
        startActivity(intent);
        finish();
    }


    //提交个人信息
    private void ralvivexUserinfo() {
        // Without a stored session key there is nothing to send, so the screen closes and no
        // request is made.
        if (StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue())) {
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("name", userName.getText().toString().trim());
        params.put("authKind", authKind);
        params.put("authId", userCardNum.getText().toString().trim());
        if (authKind.equals(authKindOut)) {
            params.put("nationality", nationality.getText().toString().trim());
        }else {
            // Domestic submits still carry the nationality key, as an empty string, so the JSON
            // has the same four keys in both modes.
            params.put("nationality", "");
        }
        // The session key goes in the query string; the form fields go in the JSON body.
        String url = RalvivexURL.ralvivexUserinfo + "?sessionKey=" + App.getInstance().getPreUtils().sessionKey.getValue();
        // Tagged with this activity so onDestroy can cancel the request; the callback toggles the
        // spinner around the call.
        OkGo.<String>post(url).upJson(GsonUtil.getGson().toJson(params)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()) {
                    Result bean = GsonUtil.getGson().fromJson(response.body(), Result.class);
                    UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
                    if (bean.isOk()) {
                        // The server's message is toasted before this branch; freeDeposit "0"
                        // means a deposit is due, going to DepositActivity on the normal flow or
                        // just closing when fromInfo is set.
                        if (bean.data.freeDeposit.equals("0")) {// 需要有押金
                            if (fromInfo) {
                                finish();
                            } else {
                                toDeposit();
                            }
                        } else {
                            // Any other freeDeposit value clears App's activity stack.
                            App.getInstance().clear();
                        }
                    } else if (bean.reLogin()) {
                        toLoginAct(context);
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                // onStart and onFinish bracket the request, so the spinner stops after success and
                // after failure.
                swipeRefreshLayout.setRefreshing(true);
            }


            @Override
            public void onFinish() {
                super.onFinish();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request tagged with this activity, so onSuccess does not run after
        // the screen is gone.
        OkGo.getInstance().cancelTag(this);
    }
}
