/*
 * Loads the signed-in user's message list from the server and shows it in a list view. The list
 * loads once on creation and again on each pull-to-refresh, 500 ms after the gesture. Each GET
 * carries the stored session key, and each reply's list is passed to the adapter through addDatas.
 * With no stored session key the screen closes without a request. Pending reloads and tagged
 * requests are dropped in onDestroy.
 */
package com.telnerex.ralvivex.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.setting.adapter.MsgAdapter;
import com.ralvivex.GsonUtil;
import com.ralvivex.model.ResultList;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.StringUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.widget.UIToast;

import java.util.HashMap;
import java.util.Map;

/**
 * @className UserMessageInfoActivity
 * @package com.telnerex.ralvivex.setting
 */
public class UserMessageInfoActivity extends BaseActivity{
    private Context context;


    private ListView lvListView;
    private MsgAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept in a field so onDestroy can remove a delayed reload that is still pending.
     */
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_usermessageinfo);
        context = this;

        initBar();
        initAttr();
    }

    /**
     * 初始化标题
     */
    private void initBar(){
        setupNavigationBar(R.id.navigation_top_bar);
        addBackBtn(null);
        setTitle(getString(R.string.message));
    }
    /**
     * 初始化属性
     */
    private void initAttr(){

        lvListView=(ListView) findViewById(R.id.my_listview);

        adapter = new MsgAdapter(context);
        lvListView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms after the pull before requesting; the spinner is already shown by
                // the pull itself.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        userMessageInfo();
                    }
                }, 500);
            }
        });

        // First load, run once when the screen is created.
        userMessageInfo();
    }


    /**
     * 消息列表
     */
    private void userMessageInfo(){
        // Checked on every load, including pull reloads, so a key cleared elsewhere closes the
        // screen at the next refresh.
        if (StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue())) {
                finish();
                return;
            }

        Map<String, String> params = new HashMap<String, String>();
        // Sent as a query parameter of the GET request.
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        OkGo.<String>get(RalvivexURL.userMessageInfo)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            ResultList bean = GsonUtil.getGson().fromJson(response.body(), ResultList.class);
                            // Each successful reply is handed to the adapter through addDatas;
                            // both an ok status and a non-null list are required.
                            if (bean.isOk() && bean.data != null) {//请求网络成功
                                adapter.addDatas(bean.data);

                            } else {
                                // Failed replies either open the login screen when reLogin says
                                // so, or show the server message.
                                if(bean.reLogin()){
                                    toLoginAct(context);
                                }else{
                                    UIToast.showToast(context,
                                            bean.message,
                                            Config.TOAST_MESSAGE);

                                }

                            }
                        }
                    }
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                            // Shows the spinner for the initial load too, not only for a pull.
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
        // Drops a pending pull reload and cancels a list request still tagged with this activity,
        // so neither updates the adapter after destruction.
        handler.removeCallbacksAndMessages(null);
        OkGo.getInstance().cancelTag(this);
    }
}
