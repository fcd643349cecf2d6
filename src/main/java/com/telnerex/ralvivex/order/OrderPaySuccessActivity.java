/*
 * Shows the ride and payment summary for one paid order, identified by the "orderSeq" extra of the
 * launching intent. onCreate sets up the bar and views, and initAttr starts the spinner before
 * calling ridingRecordDetail. That method sends the session key and order number in a GET request,
 * and on an ok reply dealWithResult fills the distance, time, calorie, money fields and the grid
 * adapter from the returned data. onFinish stops the spinner whatever the outcome.
 */
package com.telnerex.ralvivex.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.order.adapter.PaySuccessAdapter;
import com.ralvivex.GsonUtil;
import com.ralvivex.model.Data;
import com.ralvivex.model.Result;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.StringUtil;
import com.ralvivex.widget.UIGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.utilities.SetupDatas;
import com.widget.UIToast;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 交易成功页面
 */

public class OrderPaySuccessActivity extends BaseActivity {

    /**
     * Holds this activity so the anonymous request callback can show toasts and open the login
     * screen.
     */
    private Context context;
    private String orderSeq;
    private TextView calorie, rideDistance, payMoney, orderTotalMoney, reductionMoney, couponAmount;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PaySuccessAdapter adapter;
    private TextView hourTv, minuteTv, rideDistanceUnit;
    private UIGridView itemGridView;
    private LinearLayout reductionMoneyLL; //减免金额布局


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay_success);
        // The launching intent must carry extras holding "orderSeq"; the value is sent unchanged
        // as a request parameter.
        orderSeq = getIntent().getExtras().getString("orderSeq");
        context = this;
        initBar();
        initAttr();
        App.getInstance().addActivity(this);

    }

    private void initBar() {
        setupNavigationBar(R.id.navigation_top_bar);
        setTitle(getString(R.string.paySuccess));
        addBackBtn(null);
    }

    private void initAttr() {
        reductionMoneyLL = (LinearLayout) findViewById(R.id.reductionMoneyLL); //减免金额布局
        rideDistanceUnit = (TextView) findViewById(R.id.rideDistanceUnit);
        hourTv = (TextView) findViewById(R.id.hourTv);
        minuteTv = (TextView) findViewById(R.id.minuteTv);
        calorie = (TextView) findViewById(R.id.calorie);
        rideDistance = (TextView) findViewById(R.id.rideDistance);
        adapter = new PaySuccessAdapter(this);
        itemGridView = (UIGridView) findViewById(R.id.itemGridView);
        itemGridView.setAdapter(adapter);
        payMoney = (TextView) findViewById(R.id.payMoney);
        orderTotalMoney = (TextView) findViewById(R.id.orderTotalMoney);
        reductionMoney = (TextView) findViewById(R.id.reductionMoney);
        couponAmount = (TextView) findViewById(R.id.couponMoney);


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        // Pull-to-refresh is switched off, so the layout only acts as a loading spinner. It is set
        // refreshing before the request so that onFinish turns it off.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(true);
        ridingRecordDetail();

    }


    /**
     * 加载骑行详情
     */
    public void ridingRecordDetail() {
        // With no session key the screen is closed and nothing is requested.
        if (StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue())) {
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        params.put("orderSeq", orderSeq);
        OkGo.<String>get(RalvivexURL.ridingRecordDetail)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // A non-successful HTTP response is ignored here; only the spinner stops.
                        if (response.isSuccessful()) {
                            Result bean = GsonUtil.getGson().fromJson(response.body(), Result.class);
                            // A reply that fails to parse, or an ok one without data, is dropped
                            // without a toast. The spinner still stops in onFinish.
                            if (bean != null && (bean.data != null || !bean.isOk())) {
                                // A failed reply goes to the login screen when reLogin() is true,
                                // and otherwise shows the server message as a toast.
                                if (bean.isOk()) {
                                    dealWithResult(bean.data);
                                } else if (bean.reLogin()) {
                                    toLoginAct(context);
                                } else {
                                    UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);

                                }
                            }
                        }

                    }
                });
    }

    private void dealWithResult(Data data) {
        calorie.setText(StringUtil.formatCalorie(data.calorie));
        // An empty distance shows "0.0" and leaves the unit text as the layout has it.
        String dis = data.rideDistance;
        if (StringUtil.isEmptyOrNull(dis)) {
            rideDistance.setText("0.0");
        } else {
            // Values below 1 are scaled by 1000 and truncated, so "0.357" shows 357 with the
            // metreCn unit. A value such as "2.5" goes through formatDis with the kmeterCn unit.
            if (Double.parseDouble(data.rideDistance) < 1) {
                BigDecimal distance = new BigDecimal(dis);
                rideDistance.setText(String.valueOf(distance.multiply(new BigDecimal("1000")).intValue()));
                rideDistanceUnit.setText(getString(R.string.metreCn));
            } else {
                rideDistance.setText(StringUtil.formatDis(data.rideDistance));
                rideDistanceUnit.setText(getString(R.string.kmeterCn));
            }
        }
        // rideTime is split as a count of seconds; an empty value leaves both time fields
        // unchanged.
        String second = data.rideTime;
        if (!StringUtil.isEmptyOrNull(second)) {
            // Only times above 3600 fill hourTv. For example, 4000 gives hour 1 and 400 left over,
            // shown as minute 6. Exactly 3600 takes the else branch and shows 60 minutes with
            // hourTv untouched.
            if (Integer.parseInt(second) > 3600) {
                int hour = Integer.parseInt(second) / 3600;
                // minute holds the leftover seconds, not minutes; it is divided by 60 only when
                // shown.
                int minute = Integer.parseInt(second) - hour * 3600;
                hourTv.setText(String.valueOf(hour));
                minuteTv.setText(String.valueOf(minute / 60));
            } else {
                minuteTv.setText(String.valueOf(Integer.parseInt(second) / 60));
            }
        }

        // Coupon, reduction and total amounts are wrapped in the payAmount format string, while
        // payMoney shows the bare formatted amount.
        couponAmount.setText(String.format(getString(R.string.payAmount), StringUtil.formatAmount(data.couponAmount)));
        reductionMoney.setText(String.format(getString(R.string.payAmount), StringUtil.formatAmount(data.derateAmount)));
        payMoney.setText(StringUtil.formatAmount(data.realPayAmount));
        orderTotalMoney.setText(String.format(getString(R.string.payAmount), StringUtil.formatAmount(data.payAmount)));
        // The grid rows are built by SetupDatas from the same reply data and appended to the
        // adapter.
        adapter.addData(SetupDatas.getInstance().ridingRecordDetailDatas(this, data));
    }

}
