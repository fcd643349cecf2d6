/*
 * Shows the user's riding totals and the list of their ride orders. On create the views are bound,
 * and refresh waits 500 ms before showing the spinner and calling ridingRecordInit, which sends a
 * GET with the stored session key. An ok result fills the total time, distance and calorie and
 * replaces the list through dealWithResult. Tapping a row opens RidingRecordDetailActivity for
 * that order, while the adapter's own event opens OrderPayActivity for a result. A RESULT_OK
 * return from that request runs refresh again.
 */
package com.telnerex.ralvivex.sidebar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.order.OrderPayActivity;
import com.telnerex.ralvivex.sidebar.adapter.RidingRecordInitAdapter;
import com.ralvivex.GsonUtil;
import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.model.OrderInfoList;
import com.ralvivex.model.Result;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.IIntent;
import com.ralvivex.utils.MessageId;
import com.ralvivex.utils.StringUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.widget.UIToast;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RidingRecordInitActivity extends BaseActivity {
    private Context context;
    private TextView rideDistanceUnit,rideDistance,calorie,rideTimeHour,rideTimeHourUnit,rideTimeMinute;
    private RidingRecordInitAdapter adapter;
    private ListView ridingRecordListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Image shown only when the loaded list is null or empty.
     */
    private ImageView ivHoHis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ridingrecordinit);
        context = this;
        initBar();
        initAttr();
        App.getInstance().addActivity(this);
    }

    private void initBar(){
        setupNavigationBar(R.id.navigation_top_bar);
        addBackBtn(null);
        setTitle(getString(R.string.ralvivexHis));
    }

    private void initAttr(){
        rideDistanceUnit = (TextView) findViewById(R.id.rideDistanceUnit);
        ivHoHis = (ImageView) findViewById(R.id.noHis);
        rideTimeMinute = (TextView) findViewById(R.id.rideTimeMinute);
        rideTimeHourUnit = (TextView) findViewById(R.id.rideTimeHourUnit);
        rideTimeHour = (TextView) findViewById(R.id.rideTimeHour);
        rideDistance = (TextView) findViewById(R.id.rideDistance);
        calorie = (TextView) findViewById(R.id.calorie);
        ridingRecordListView = (ListView) findViewById(R.id.my_listview);
        adapter = new RidingRecordInitAdapter(context);
        ridingRecordListView.setAdapter(adapter);
        // The adapter raises this event with a row position, and it opens the payment screen for
        // that order. The result code of that screen decides in onActivityResult whether the list
        // reloads.
        adapter.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int position) {
                OrderInfoList bean = adapter.getItem(position);
                if (null != bean){
                    if (!StringUtil.isEmptyOrNull(bean.orderSeq)){
                        Intent intent = IIntent.getInstance();
                        intent.setClass(context,OrderPayActivity.class);
                        intent.putExtra("orderSeq",bean.orderSeq);
                        startActivityForResult(intent, MessageId.RESULT_REFRESH);
                    }
                }

            }
        });

        ridingRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderInfoList bean = adapter.getItem(position);
                if (null != bean){
                    // A row opens the detail screen only when it has an order number and an
                    // orderStatus other than 0. Tapping a row with status 0 does nothing.
                    if (!StringUtil.isEmptyOrNull(bean.orderSeq) && bean.orderStatus != 0){
                        Intent intent = IIntent.getInstance();
                        intent.setClass(context,RidingRecordDetailActivity.class);
                        intent.putExtra("orderSeq",bean.orderSeq);
                        startActivity(intent);
                    }
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        // Pulling is off, so loading runs through refresh. The listener below would reload 500 ms
        // after a pull.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ridingRecordInit();
                    }
                },500);
            }
        });
        refresh();
    }

    /**
     * Finishes and returns at once when no session key is stored. Otherwise it sends a GET tagged
     * with this activity. onFinish hides the spinner, and an ok result with data fills the totals
     * and the list. A result that is not ok leads to login or to a toast, just as on the detail
     * screen.
     */
    public void ridingRecordInit(){
        if (StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue())){
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        OkGo.<String>get(RalvivexURL.ridingRecordInit)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if(response.isSuccessful()){
                            Result bean = GsonUtil.getGson().fromJson(response.body(),Result.class);
                            if (bean == null){
                                return;
                            }
                            if(bean.isOk() && bean.data != null){
                                String second = bean.data.rideTime;
                                if (!StringUtil.isEmptyOrNull(second)){
                                    // rideTime is in seconds: 7300 gives 2 hours and 100 seconds
                                    // left over, which is 1 minute. The hour text and its unit are
                                    // made visible only in this branch, and nothing here hides
                                    // them again.
                                    if (Integer.parseInt(second) > 3600){
                                        int hour = Integer.parseInt(second) / 3600;
                                        int minute = Integer.parseInt(second) - hour * 3600;
                                        rideTimeHour.setText(String.valueOf(hour));
                                        rideTimeMinute.setText(String.valueOf(minute / 60));
                                        rideTimeHour.setVisibility(View.VISIBLE);
                                        rideTimeHourUnit.setVisibility(View.VISIBLE);
                                    }else{
                                        rideTimeMinute.setText(String.valueOf(Integer.parseInt(second) / 60));
                                    }
                                }
                                String dis = bean.data.rideDistance;
                                if (StringUtil.isEmptyOrNull(dis)){
                                    rideDistance.setText("0.0");
                                }else {
                                    // Under 1 the value is multiplied by 1000 and truncated, so
                                    // "0.8" shows 800 with disUnit. A value such as "12.5" goes
                                    // through formatDis and is shown with tripDistUnit.
                                    if (Double.parseDouble(bean.data.rideDistance) < 1){
                                        BigDecimal distance = new BigDecimal(dis);
                                        rideDistance.setText(String.valueOf(distance.multiply(new BigDecimal("1000")).intValue()));
                                        rideDistanceUnit.setText(getString(R.string.disUnit));
                                    }else {
                                        rideDistance.setText(StringUtil.formatDis(bean.data.rideDistance));
                                        rideDistanceUnit.setText(getString(R.string.tripDistUnit));
                                    }

                                }
                                calorie.setText(StringUtil.formatCalorie(bean.data.calorie));
                                // The list is replaced only on an ok result. A failure leaves the
                                // previous rows in place.
                                dealWithResult(bean.data.orderInfoList);
                            }else {
                                if (bean.reLogin()){
                                    toLoginAct(context);
                                }else {
                                    UIToast.showToast(context,bean.message, Config.TOAST_MESSAGE);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Clears first, so each reload replaces the rows rather than adding to them. It then shows the
     * empty image for null or empty data.
     */
    private void dealWithResult(List<OrderInfoList> datas){
        adapter.clear();
        if (datas == null || datas.size() == 0){
            ivHoHis.setVisibility(View.VISIBLE);
        }else {
            ivHoHis.setVisibility(View.GONE);
            adapter.addData(datas);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the payment request started above triggers a reload.
        if (resultCode == RESULT_OK){
            if (requestCode == MessageId.RESULT_REFRESH){
                refresh();
            }
        }
    }

    /**
     * Waits 500 ms, then shows the spinner and sends the request. It runs on create and after a
     * successful payment return.
     */
    private void refresh(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                ridingRecordInit();
            }
        },500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with this activity, so their callbacks do not reach
        // destroyed views.
        OkGo.getInstance().cancelTag(this);
    }
}
