/*
 * Shows the signed-in user's profile and links out to the screens that edit it. Details load with
 * the stored session key in onCreate, in every onResume, and 500 ms after a pull-to-refresh. The
 * response fills the nickname and phone fields. An empty authId keeps the "to auth" layout showing
 * and makes a phone tap show a hint; otherwise the real-name layout shows and a phone tap opens
 * MobileAuthActivity with the current number. If there is no session key, the activity simply
 * finishes.
 */
package com.telnerex.ralvivex.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.ralvivex.GsonUtil;
import com.ralvivex.model.Data;
import com.ralvivex.model.Result;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.IIntent;
import com.ralvivex.utils.StringUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.widget.UIToast;

import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity {
    private TextView loginName, authId;
    private TextView nickName, mobilePhone;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout realAuthLL, toAuthLL;
    private Context context;
    /**
     * Posts the delayed reload after a pull; onDestroy clears it.
     */
    private Handler handler = new Handler();
    /**
     * Changed only by hasAuth; it decides whether a tap on the phone number may open the
     * change-number flow.
     */
    private boolean authed = false;
    /**
     * Raw phone value from the last detail response, passed as the "mobileNum" extra.
     */
    private String mobileNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        context = this;
        initBar();
        initAttr();
        // onResume also loads the details, so a first launch sends two detail requests in a row.
        personalInfoDetail();
        App.getInstance().addActivity(this);
    }

    private void initBar() {
        setupNavigationBar(R.id.navigation_top_bar);
        setTitle(getString(R.string.userInfo));
        addBackBtn(null);
    }

    private void initAttr() {
        toAuthLL = (LinearLayout) findViewById(R.id.toAuthLL);
        nickName = (TextView) findViewById(R.id.nickName);
        loginName = (TextView) findViewById(R.id.loginName);
        authId = (TextView) findViewById(R.id.authId);
        mobilePhone = (TextView) findViewById(R.id.mobilePhone);
        realAuthLL = (LinearLayout) findViewById(R.id.realAuthLL);
        toAuthLL = (LinearLayout) findViewById(R.id.toAuthLL);
        findViewById(R.id.toAuth).setOnClickListener(this);
        findViewById(R.id.mobilePhone).setOnClickListener(this);
        nickName.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 500 ms after the pull, while the spinner is already showing.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        personalInfoDetail();
                    }
                }, 500);
            }
        });
        // Starts in the unauthenticated layout until a detail response says otherwise.
        hasAuth(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        personalInfoDetail();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent = IIntent.getInstance();
        switch (view.getId()) {
            case R.id.nickName:
                intent.setClass(context, ChangeNikeActivity.class);
                intent.putExtra("nickName", nickName.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.toAuth:
                intent.setClass(context, WriteInfoActivity.class);
                intent.putExtra("fromInfo", true);
                startActivity(intent);
                break;
            case R.id.mobilePhone:
                // Stays false until a response with a non-empty authId arrives, so earlier taps
                // only show the hint.
                if (authed) {
                    intent.setClass(context, MobileAuthActivity.class);
                    intent.putExtra("mobileNum", mobileNum);
                    startActivity(intent);
                } else {
                    UIToast.showToast(context, getString(R.string.hintRealAuth), Config.TOAST_MESSAGE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取用户信息详情
     */
    private void personalInfoDetail() {
        // With no session key, the activity closes without sending a request.
        if (StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue())) {
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        OkGo.<String>get(RalvivexURL.personalInfoDetail)       // 请求方式和请求url
                .params(params)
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
                            Result bean = GsonUtil.getGson().fromJson(response.body(), Result.class);
                            // Success also needs non-null data; an ok result without data goes on
                            // to the reLogin check and then the message toast.
                            if (bean.isOk() && bean.data != null) {
                                dealWithResult(bean.data);
                            } else if (bean.reLogin()) {
                                toLoginAct(context);
                            } else {
                                UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
                            }
                        }
                    }
                });
    }

    private void dealWithResult(Data data) {
        // Displayed text passes through StringUtil.formatStr, while mobileNum keeps the raw value
        // for the next screen.
        nickName.setText(StringUtil.formatStr(data.nickName));
        mobilePhone.setText(StringUtil.formatStr(data.mobilePhone));
        mobileNum = data.mobilePhone;
        // The name and authId fields are only written for authenticated users.
        if (StringUtil.isEmptyOrNull(data.authId)) {
            hasAuth(false);

        } else {
            hasAuth(true);
            loginName.setText(StringUtil.formatStr(data.name));
            authId.setText(StringUtil.formatStr(data.authId));
        }
    }

    //是否实名认证
    private void hasAuth(boolean isAuth) {
        // Exactly one of the two layouts is visible after each call.
        authed = isAuth;
        toAuthLL.setVisibility(isAuth ? View.GONE : View.VISIBLE);
        realAuthLL.setVisibility(isAuth ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending pull reload and the detail requests tagged with this activity so their
        // callbacks never reach destroyed views.
        handler.removeCallbacksAndMessages(null);
        OkGo.getInstance().cancelTag(this);

    }
}
