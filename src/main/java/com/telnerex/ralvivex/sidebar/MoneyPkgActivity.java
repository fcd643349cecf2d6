/*
 * Shows the user's wallet: the deposit status button, the refundable amount and a coupon list that
 * can be expanded or collapsed, all filled from the coupon-info response. onResume,
 * pull-to-refresh and an OK return from the deposit screen each reload through couponInfo. The
 * parsed result stores couponInfoList and depositeStatusNumber, and onClick reads these fields to
 * choose between opening the deposit screen, confirming a refund and showing an in-progress
 * message. A successful refund request shows a dialog that can reload the status, while a
 * date-invalid reply opens RefundDepositActivity. In selector mode, tapping a coupon returns its
 * values to the caller and closes the screen.
 */
package com.telnerex.ralvivex.sidebar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexH5Activity;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.sidebar.adapter.CouponAdapter;
import com.telnerex.ralvivex.userinfo.DepositActivity;
import com.ralvivex.GsonUtil;
import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.model.CouponData;
import com.ralvivex.model.Data;
import com.ralvivex.model.Result;
import com.ralvivex.model.ResultData;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.IIntent;
import com.ralvivex.utils.MessageId;
import com.ralvivex.utils.StringUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.widget.UIToast;
import com.widget.dialog.POPConfig;
import com.widget.dialog.UIAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 钱包界面
 */

public class MoneyPkgActivity extends BaseActivity {

    /**
     * Set to this in onCreate and used for intents, dialogs, inflation and toasts.
     */
    private Context context;

    private TextView depositAmount;  // 可退金额
    /**
     * Holds the formatted coupon count label, so that collapsing the list can restore it after
     * expanding has overwritten couponNum with spaces.
     */
    private String couponNumStr = "";
    private TextView couponNum;
    private ImageView hasCouponFlag;
    private ListView couponListView;
    private CouponAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView submitDeposit;  // 申请退款

    /**
     * When true, coupon taps return a result, and the list is expanded automatically whenever
     * coupon data loads.
     */
    private boolean isSelecter = false;  // 从订单进入

    /**
     * Tracks whether the adapter currently shows couponInfoList; couponNum taps toggle it, and a
     * load in selector mode sets it.
     */
    private boolean isExpand = false;
    /**
     * Starts as "1", so a tap before the first response opens the deposit screen; each response
     * replaces it, and a null or empty value makes the submit button do nothing.
     */
    private String depositeStatusNumber = "1"; // 押金状态  1 -- 未缴纳  2 -- 申请中  3 -- 可申请退款  4 -- 退款成功  5 -- 预授权完成  6 -- 押金抵扣成功  7-- 押金抵扣失败
    /**
     * The latest list from the server; the adapter holds it only while the list is expanded.
     */
    private List<CouponData> couponInfoList;
    private boolean isRefunding = false;

    /**
     * Only ever set to true, by personalInfoDetail, when the profile carries a non-empty authId.
     */
    private boolean hasAuth = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_package);
        context = this;
        // The launching intent must carry an extras bundle; a bundle without the key reads as
        // false.
        isSelecter = this.getIntent().getExtras().getBoolean("isSelecter");
        initBar();
        initAttr();
        // Runs after the views exist, because it may finish the activity at once when there is no
        // session key.
        personalInfoDetail();
    }

    private void initBar() {
        setupNavigationBar(R.id.navigation_top_bar);
        addBackBtn(null);
        setTitle(getString(R.string.iMoneyPackage));

        // The right bar button opens the H5 page with the deposit description, using the extras
        // below.
        TextView rightView = (TextView) LayoutInflater.from(context).inflate(R.layout.navigation_bar_right,
                null);
        rightView.setText(getString(R.string.depositMemo));
        getNavigationBar().setRightView(rightView);
        rightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = IIntent.getInstance();
                intent.setClass(context, RalvivexH5Activity.class);
                intent.putExtra("h5Type", 14);
                intent.putExtra("extend", "depositDescription");
                startActivity(intent);
            }
        });
    }

    private void initAttr() {
        depositAmount = (TextView) findViewById(R.id.depositAmount);

        couponNum = (TextView) findViewById(R.id.couponNum);
        // Both couponNum and submitDeposit send their clicks to this activity's onClick.
        couponNum.setOnClickListener(this);
        hasCouponFlag = (ImageView) findViewById(R.id.hasCouponFlag);

        couponListView = (ListView) findViewById(R.id.my_listview);
        adapter = new CouponAdapter(context);
        couponListView.setAdapter(adapter);
        if (isSelecter) {
            couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CouponData bean = adapter.getItem(position);
                    if (bean != null) {
                        Intent intent = IIntent.getInstance();

                        // Each extra is added only when present, so the caller must handle a
                        // result that lacks faceValue or couponId.
                        if (bean.faceValue != null) {
                            intent.putExtra("faceValue", bean.faceValue.toString());
                        }

                        if (!(StringUtil.isEmptyOrNull(bean.couponId))) {
                            intent.putExtra("couponId", bean.couponId);
                        }

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }

        submitDeposit = (TextView) findViewById(R.id.submitDeposit);
        submitDeposit.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        // Pulling is disabled, so the layout acts only as a loading spinner that the request
        // callbacks switch on and off.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Waits 500 ms before reloading.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        couponInfo();
                    }
                }, 500);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume: the first display after onCreate and every return from the
        // deposit, refund or H5 screens.
        couponInfo();
    }

    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
        // Taps are ignored while any request shows the spinner, which keeps a second refund
        // request from being sent while one is pending.
        if (swipeRefreshLayout.isRefreshing()) {
            return;
        }

        Intent intent = IIntent.getInstance();
        switch (arg0.getId()) {
            case R.id.submitDeposit:
                // "1" opens the deposit screen for a result, so that an OK return reloads. "3"
                // asks for confirmation. "2" shows the in-progress text with isRefunding false, so
                // closing that dialog does not reload. Any other status does nothing.
                if (!(StringUtil.isEmptyOrNull(depositeStatusNumber))) {
                    if (depositeStatusNumber.equals("1")) {  // 1 -- 未缴纳
                        intent.setClass(context, DepositActivity.class);
                        startActivityForResult(intent, MessageId.RESULT_REFRESH);
                    } else if (depositeStatusNumber.equals("3")) {    // 3 -- 可申请退款
                        stayPop();
                    } else if (depositeStatusNumber.equals("2")) {
                        isRefunding = false;
                        refundSuccess(getString(R.string.refundDopsiting));
                    }
                }
                break;
            case R.id.couponNum:
                // Toggles only when there is at least one coupon. Expanding rotates the arrow to
                // 90, fills the adapter and blanks the label; collapsing clears the adapter and
                // restores couponNumStr.
                if (couponInfoList != null && couponInfoList.size() > 0) {
                    if (isExpand) {
                        isExpand = false;
                        adapter.clear();
                        couponNum.setText(this.couponNumStr);
                        hasCouponFlag.animate().rotation(0);
                    } else {
                        isExpand = true;
                        hasCouponFlag.animate().rotation(90);
                        adapter.add(couponInfoList);
                        couponNum.setText("        ");
                    }
                }
                break;
        }
    }

    /**
     * 优惠券信息
     */
    public void couponInfo() {
        // One request with the session key returns both the coupons and the deposit state; replies
        // that are not HTTP-successful are ignored, but onFinish still stops the spinner.
        Map<String, String> params = new HashMap<>();
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        OkGo.<String>get(RalvivexURL.couponInfo).params(params).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()) {
                    formatCouponJson(response.body());
                }
            }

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
        });
    }

    private void formatCouponJson(String json) {
        Result bean = GsonUtil.getGson().fromJson(json, Result.class);
        if (bean.isOk()) {
            if (bean.data != null) {
                // The stored list is replaced on every OK reply, even when the new value is null,
                // which then blocks expanding.
                this.couponInfoList = bean.data.couponInfoList;
                dealWithDeposit(bean.data);
            }
        } else if (bean.reLogin()) {
            toLoginAct(context);
        } else {
            UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
        }
    }

    private void dealWithDeposit(Data data) {
        // With a count of 0, the label and arrow keep their earlier state. With a count of 3, the
        // couponSizeInPkg format is filled with "3".
        if (data.couponInfoSize > 0) {
            this.couponNumStr = String.format(getString(R.string.couponSizeInPkg), String.valueOf(data.couponInfoSize));
            couponNum.setText(couponNumStr);
            hasCouponFlag.setVisibility(View.VISIBLE);
            if (isSelecter) {
                isExpand = true;
                hasCouponFlag.animate().rotation(90);
                adapter.add(couponInfoList);
                couponNum.setText("        ");
            }
        }

        // The button text is the server's own label; the status number only picks the color and
        // the click action.
        submitDeposit.setText(data.depositeStatus);
        this.depositeStatusNumber = data.depositeStatusNumber;

        // "2", "4", "5" and "6" get textRGB_9, while "1" and "3" get textRGB_6; other values, such
        // as "7", keep the previous color.
        if (!(StringUtil.isEmptyOrNull(depositeStatusNumber))) {
            if (depositeStatusNumber.equals("2")) {  // 2 -- 申请中
                submitDeposit.setTextColor(getResources().getColor(R.color.textRGB_9));
            } else if (depositeStatusNumber.equals("1") || depositeStatusNumber.equals("3")) {  // 1 -- 未缴纳  3 -- 可申请退款
                submitDeposit.setTextColor(getResources().getColor(R.color.textRGB_6));
            } else if (depositeStatusNumber.equals("4") || depositeStatusNumber.equals("5") || depositeStatusNumber.equals("6")) {  // 4 -- 退款成功  5 -- 预授权完成  6 -- 押金抵扣成功
                submitDeposit.setTextColor(getResources().getColor(R.color.textRGB_9));
            }

            // The amount is shown only in status "3"; INVISIBLE keeps its layout space so the
            // screen does not shift.
            if (depositeStatusNumber.equals("3")) {
                depositAmount.setVisibility(View.VISIBLE);
            } else {
                depositAmount.setVisibility(View.INVISIBLE);
            }
        }
    }

    //申请退款
    private void stayPop() {
        // Only button index 0 sends the refund request; any other index does nothing here.
        UIAlertDialog dialog = new UIAlertDialog(context, POPConfig.REFUND_DESPOSIT);
        dialog.show();
        dialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int button) {
                if (button == 0) {
                    returnDepositApply();
                }
            }
        });
    }

    private void returnDepositApply() {
        // Sends the refund request with the session key. On success the server message goes into
        // the reload-capable dialog; on a date-invalid reply the payee form opens and the message
        // is also shown as a toast.
        Map<String, String> params = new HashMap<>();
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        OkGo.<String>get(RalvivexURL.returnDepositApply).params(params).tag(this).execute(new StringCallback() {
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
                        // Set before showing the dialog so that its 1016 button reloads the
                        // status. The dialog for status "2" sets this false and does not reload.
                        isRefunding = true;
                        refundSuccess(bean.message);
                    } else if (bean.reLogin()) {
                        toLoginAct(context);
                    } else if (bean.dateInvalid()) {
                        refundError();
                        UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
                    } else {
                        UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
                    }
                }
            }
        });
    }

    /**
     * 申请退款失败  填写支付宝申请
     */
    private void refundError() {
        // Started without a request code, so the payee screen's RESULT_OK is not delivered to
        // onActivityResult; the status reloads through onResume when the user returns.
        Intent intent = IIntent.getInstance();
        intent.setClass(context, RefundDepositActivity.class);
        startActivity(intent);
    }

    /**
     * 退款成功
     *
     * @param message
     */
    private void refundSuccess(String message) {
        // Touching outside the dialog does not dismiss it. The NORMAL_POP_MESSAGE button reloads
        // only when isRefunding is true.
        UIAlertDialog dialog = new UIAlertDialog(context, POPConfig.VOICE_CODE);
        dialog.show();
        dialog.hidVoiceTitle();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setVoiceMsg(message);

        dialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int button) {
                if (isRefunding && button == MessageId.NORMAL_POP_MESSAGE) {
                    refresh();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the RESULT_REFRESH request code reloads.
        if (resultCode == RESULT_OK) {
            if (requestCode == MessageId.RESULT_REFRESH) {
                refresh();
            }
        }
    }

    private void refresh() {
        // Shows the spinner at once instead of waiting for the request's onStart.
        swipeRefreshLayout.setRefreshing(true);
        couponInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so that no callback touches views after
        // destroy.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * 个人详细信息
     */
    private void personalInfoDetail() {
        // Without a session key the screen closes before any request is made.
        if (StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue())) {
            this.finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        OkGo.<String>get(RalvivexURL.personalInfoDetail).params(params).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()) {
                    Result bean = GsonUtil.getGson().fromJson(response.body(), Result.class);
                    if (bean.isOk()) {
                        // A missing or empty authId leaves hasAuth as it was.
                        if (!StringUtil.isEmptyOrNull(bean.data.authId)) {
                            hasAuth = true;
                        }
                    }
                }
            }
        });
    }
}
