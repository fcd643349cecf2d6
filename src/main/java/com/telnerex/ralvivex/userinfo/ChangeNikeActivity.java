/*
 * Lets the user edit a nickname and send it to the server. onCreate reads the current nickname
 * from the intent extras, prefills the field and wires the submit button, while a text watcher
 * restyles that button as the field empties or fills. A click validates the trimmed text and then
 * issues a tagged PUT, whose callbacks drive the refresh spinner and, on success, return RESULT_OK
 * to the caller after a pause. onDestroy cancels any request still tagged with this activity.
 */
package com.telnerex.ralvivex.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.ralvivex.GsonUtil;
import com.ralvivex.model.ResultData;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.StringUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PutRequest;
import com.lzy.okgo.request.base.Request;
import com.widget.UIToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改昵称界面
 */
public class ChangeNikeActivity extends BaseActivity {
    private Context context;
    private EditText nikeName;
    private Button subNick;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts empty so the prefill check sees nothing when there are no extras; Bundle.getString
     * can still set it to null when the key is absent, which isEmptyOrNull covers.
     */
    private String oldNikeName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nike);
        if (getIntent().getExtras() != null) {
            oldNikeName = getIntent().getExtras().getString("nickName");
        }
        context = this;
        initBar();
        initAttr();
        App.getInstance().addActivity(this);
    }

    private void initBar() {
        setupNavigationBar(R.id.navigation_top_bar);
        addBackBtn(null);
        setTitle(getString(R.string.changeNike));
    }

    private void initAttr() {
        nikeName = (EditText) findViewById(R.id.nikeName);
        if (!StringUtil.isEmptyOrNull(oldNikeName)) {
            nikeName.setText(oldNikeName);
        }

        subNick = (Button) findViewById(R.id.subNick);
        subNick.setOnClickListener(this);
        // The watcher below is attached after the prefill, so prefilled text does not trigger it
        // and the button keeps this greyed style until the first edit.
        subBtnUnUseAble(true);

        nikeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Works on the untrimmed text and only changes the look; onClick trims and
                // validates again before anything is sent.
                if (!StringUtil.isEmptyOrNull(text)) {
                    subBtnUnUseAble(false);
                } else {
                    subBtnUnUseAble(true);
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        // The swipe gesture is switched off; the layout serves only as a progress spinner that the
        // request callbacks turn on and off.
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Only swaps colours and background and never changes clickability, so clicks still reach
     * onClick, which does its own checks.
     */
    private void subBtnUnUseAble(boolean unUseAble) {
        if (unUseAble) {
            subNick.setBackgroundColor(getResources().getColor(R.color.unUseableBtnColor));
            subNick.setTextColor(getResources().getColor(R.color.textRGB_6));
        } else {
            subNick.setBackgroundResource(R.drawable.yellow_btn_selector);
            subNick.setTextColor(getResources().getColor(R.color.textRGB_3));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.subNick:
                /*
                 * 先判断输入框是否为空，如不空才做下一步的操作
                 */
                String nike = this.nikeName.getText().toString().trim();
                // An empty field shows the hint toast, and break leaves the switch without
                // sending.
                if (StringUtil.isEmptyOrNull(nike)) {
                    UIToast.showToast(context, getString(R.string.hindNike), Config.TOAST_MESSAGE);
                    break;
                }
                // A trimmed length of 50 or more is refused, so a 49-character name is sent and a
                // 50-character one shows the limit toast.
                if (nike.length() >= 50) {
                    UIToast.showToast(context, getString(R.string.limitNike), Config.TOAST_MESSAGE);
                    break;
                }
                personalInfoNickName(nike);
                break;

            default:
                break;
        }

    }

    private void personalInfoNickName(String nickName) {
        // With no stored session key the screen closes instead of sending a request.
        if (StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue())) {
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("nickName", nickName);
        // The session key travels in the query string while the nickname goes in the JSON body,
        // e.g. {"nickName":"Tom"} for the name Tom.
        String url = RalvivexURL.personalInfoNickName + "?sessionKey=" + App.getInstance().getPreUtils().sessionKey.getValue();
        PutRequest request = OkGo.put(url);
        // Tagging with this activity is what lets onDestroy cancel the request.
        request.tag(this);
        request.upJson(GsonUtil.getGson().toJson(params)).execute(new StringCallback() {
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
                // Only a successful response is parsed; otherwise nothing beyond the spinner reset
                // in onFinish happens.
                if (response.isSuccessful()) {
                    ResultData bean = GsonUtil.getGson().fromJson(response.body(), ResultData.class);
                    if (bean.isOk()) {
                        UIToast.showToast(context, null, Config.TOAST_CHANGE);
                        // Waits 2000 ms after the toast before reporting RESULT_OK and closing, so
                        // the confirmation is visible first.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }, 2000);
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
        // Cancels every OkGo request tagged with this activity, so no callback touches the spinner
        // after the screen is gone.
        OkGo.getInstance().cancelTag(this);
    }
}
