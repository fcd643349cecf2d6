/*
 * Runs one Bluetooth unlock attempt and shows its progress on a 0–100 ring; if the ring fills, the
 * attempt ends as a failure. onCreate takes the lock data from preferences when scanType is
 * SCAN_UNLOCK, or from a JSON extra otherwise. init then starts the ring and hands the data to
 * TestPrint.openBle, and in JSON mode it also starts polling the server for an unfinished order.
 * The result arrives as an EventBusResult. Success stops the ring, records the attempt and, in
 * JSON mode, reports the order. Failure records the attempt and, in SCAN_UNLOCK mode, polls the
 * lock status instead. startCheckTime bounds both polling loops, and every request is tagged with
 * the activity so onDestroy can cancel it.
 */
package com.zxing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexH5Activity;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.ralvivex.GsonUtil;
import com.ralvivex.database.DBConfig;
import com.ralvivex.database.DBData;
import com.ralvivex.model.Data;
import com.ralvivex.model.Result;
import com.ralvivex.model.UnEndOrderData;
import com.ralvivex.utils.AbLogUtil;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.IIntent;
import com.ralvivex.utils.MessageId;
import com.ralvivex.utils.StringUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.widget.RoundProgressBar;
import com.widget.UIToast;

import ebike.com.app.ralvivex.EventBusResult;
import ebike.com.app.ralvivex.TestPrint;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UnlockActivity extends BaseActivity {
    private TextView processTv, unlockSuccess;
    private Context context;
    private Data data;
    private String json = "";
    private LinearLayout processTvLL;
    /**
     * Overwritten in onCreate from the scanType extra. SCAN_UNLOCK selects the stored-lock path;
     * any other value selects the JSON path.
     */
    private int scanType = Config.SCAN_NORMAL;
    /**
     * Milliseconds between ring ticks: 300 in SCAN_UNLOCK mode and 600 otherwise. The ring
     * therefore fills after 10 + 99 × 300 = 29,710 ms, or 10 + 99 × 600 = 59,410 ms.
     */
    private int delayTime = 600;
    /**
     * Ring count, raised by one per tick; reaching exactly 100 ends the attempt.
     */
    private int progress = 0;
    /**
     * Carries the ring ticks and the delayed 1 s retries, which lets onDestroy drop them all with
     * one call.
     */
    private Handler timerHandler = new Handler();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RoundProgressBar roundProgressBar;
    private ImageView unlockIcon;
    /**
     * Order record built in scanUnlockOrder and saved to the data cache when that request errors
     * or the server result is not ok.
     */
    private DBData dbData = null;
    /**
     * Start of the current polling window, 0 until checkOrder or blutoothFailed sets it.
     * lockStatus checks it against 30 s; unEndOrderInfo and blutoothFailed check it against 60 s.
     */
    private long startCheckTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        context = this;
        // The launching intent must carry extras, because getExtras() is dereferenced directly.
        scanType = this.getIntent().getExtras().getInt("scanType");
        // SCAN_UNLOCK mode rebuilds the lock data from values kept in preferences, which openBlue
        // writes during earlier attempts.
        if (scanType == Config.SCAN_UNLOCK) {
            data = new Data();
            data.lockSeq = App.getInstance().getPreUtils().lockSeq.getValue();
            data.password = App.getInstance().getPreUtils().password.getValue();
            data.bluetoothName = App.getInstance().getPreUtils().bluetoothName.getValue();
            data.lockToken = App.getInstance().getPreUtils().lockToken.getValue();
            delayTime = 300;
        } else {
            json = this.getIntent().getExtras().getString("json");
            if (!StringUtil.isEmptyOrNull(json)) {
                data = GsonUtil.getGson().fromJson(json, Data.class);
            } else {
                // finish() does not return from onCreate, so setup continues with data null, and
                // the exception that init then hits is caught by its try block.
                this.finish();
            }
            delayTime = 600;
        }
        // Views must be bound before init, because init may start the ring, which writes to
        // roundProgressBar and processTv.
        initBar();
        initAttr();
        init();
        App.getInstance().addActivity(this);
    }

    @SuppressLint("NewApi")
    private void init() {
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // getAdapter() is null on devices without Bluetooth. That case and a disabled adapter both
        // go to the enable request below.
        if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isEnabled())) {
            try {
                // Registering before openBlue lets a result posted by TestPrint reach
                // onEventMainThread.
                EventBus.getDefault().register(this);
                // The ring starts first: openBlue parses lockToken with Integer.parseInt, so a
                // non-numeric token throws, and the ring then ends the attempt as a failure.
                timerHandler.postDelayed(runnable, 10);
                openBlue(data.lockSeq, data.password, data.bluetoothName, data.lockToken);
            } catch (Exception e) {
                AbLogUtil.d("do nothing");
            }
            // The order poll still starts if openBlue threw, so JSON mode can learn from the
            // server that the order went through.
            if (scanType != Config.SCAN_UNLOCK) {
                checkOrder();
            }
        } else {
            // The user's answer comes back in onActivityResult under this request code.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) context).startActivityForResult(enableBtIntent, MessageId.REGISITER_BLUEEOOTH);
        }
    }

    private void initBar() {
        setupNavigationBar(R.id.navigation_top_bar);
        addBackBtn(null);
        setTitle(getString(R.string.scanLock));
        TextView rightView = (TextView) LayoutInflater.from(this).inflate(R.layout.navigation_bar_right, null, false);
        rightView.setText(getString(R.string.useHelp));
        getNavigationBar().setRightView(rightView);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = IIntent.getInstance();
                intent.setClass(context, RalvivexH5Activity.class);
                intent.putExtra("h5Type", Config.H5_SCAN_HELP);
                startActivity(intent);
            }
        });
        // Stored-lock mode hides the whole navigation bar, including the help and back buttons.
        if (scanType == Config.SCAN_UNLOCK) {
            getNavigationBar().setVisibility(View.GONE);
        }
    }

    private void initAttr() {
        processTvLL = (LinearLayout) this.findViewById(R.id.processTvLL);
        processTv = (TextView) this.findViewById(R.id.processTv);
        unlockSuccess = (TextView) this.findViewById(R.id.unlockSuccess);
        unlockIcon = (ImageView) this.findViewById(R.id.unlockIcon);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        // The layout serves only as a spinner during scanUnlockOrder, so pulling it is disabled.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);

        roundProgressBar = (RoundProgressBar) this.findViewById(R.id.roundProgressBar);
        // A 1 ms rotation kept by setFillAfter turns the bar 270 degrees about its centre once,
        // which moves where its arc is drawn from.
        RotateAnimation animation = new RotateAnimation(0, 270, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1);
        animation.setFillAfter(true);
        roundProgressBar.startAnimation(animation);
    }

    /**
     * One ring tick: it shows the count, shifts the colour, and either ends the attempt at 100 or
     * reschedules itself.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            progress++;
            roundProgressBar.setProgress(progress);
            processTv.setText(String.valueOf(progress));
            // Only the blue channel changes. At progress 1 the value is 0xFFE613 (blue 0x13); at
            // 100 it is 0xFFE676 (blue 0x76), so no carry reaches green.
            int color = Integer.parseInt("FFE612", 16) + progress;
            int red = (color & 0xff0000) >> 16;
            int green = (color & 0x00ff00) >> 8;
            int blue = (color & 0x0000ff);
            roundProgressBar.setCricleProgressColor(Color.rgb(red, green, blue));
            // Reaching 100 means no success removed this runnable in time, so the screen closes as
            // a failure.
            if (progress == 100) {
                UIToast.showToast(context, getString(R.string.unLockFailed), Config.TOAST_MESSAGE);
                finish();
            } else {
                timerHandler.postDelayed(runnable, delayTime);
            }
        }
    };

    /**
     * Reports the successful scan unlock to the server and closes the screen one second after an
     * HTTP success.
     */
    private void scanUnlockOrder() {
        dbData = new DBData();
        Map<String, String> params = new HashMap<>();
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        params.put("lockSeq", App.getInstance().getPreUtils().lockSeq.getValue());
        params.put("rentType", "2");

        dbData.sessionKey = App.getInstance().getPreUtils().sessionKey.getValue();
        dbData.lockSeq = App.getInstance().getPreUtils().lockSeq.getValue();
        // The same session and lock go into dbData so the order can be kept in the data cache if
        // the request does not go through.
        dbData.type = DBConfig.CACHE_ORDER;
        OkGo.<String>get(RalvivexURL.scanUnlockOrder).params(params).tag(this).execute(new StringCallback() {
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
            public void onError(Response<String> response) {
                super.onError(response);
                // Errors keep the order in the cache; the screen stays open, since nothing here
                // finishes it.
                App.getInstance().getDataCache().save(dbData);
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()) {
                    // Stored ride state is cleared on any HTTP success, even when the server
                    // result is not ok.
                    clearUpConfig();
                    Result bean = GsonUtil.getGson().fromJson(response.body(), Result.class);
                    if (!bean.isOk()) {
                        App.getInstance().getDataCache().save(dbData);
                    }
                    UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
                    // The 1 s delay keeps the server's message on screen before the activity
                    // closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Wipes per-ride state and stops listening for lock results.
     */
    private void clearUpConfig() {
        // JSON mode blanks the stored ride statistics and order number; SCAN_UNLOCK mode empties
        // the data cache instead.
        if (scanType != Config.SCAN_UNLOCK) {
            App.getInstance().getPreUtils().lastLat.setValue("");
            App.getInstance().getPreUtils().lastLng.setValue("");
            App.getInstance().getPreUtils().currentSpeed.setValue("");
            App.getInstance().getPreUtils().rideDistance.setValue("");
            App.getInstance().getPreUtils().calorie.setValue("");
            App.getInstance().getPreUtils().rideTime.setValue("");
            App.getInstance().getPreUtils().orderSeq.setValue("");
            App.getInstance().getPreUtils().bgUpFlag.setValue(false);
        } else {
            // A failure to empty the cache is swallowed so the unregister below still runs.
            try {
                App.getInstance().getDataCache().deleteAll();
            } catch (Exception e) {
                AbLogUtil.d("do nothing");
            }
        }
        try {
            // After this, later EventBusResult posts no longer reach onEventMainThread.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            AbLogUtil.d("do nothing");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any focus change hides the refresh spinner, including one left on by scanUnlockOrder.
        swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ring and the pending 1 s retries and cancels requests tagged with this
        // activity, so no callback touches views after destroy.
        timerHandler.removeCallbacksAndMessages(null);
        OkGo.getInstance().cancelTag(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Saves the password, name and token to preferences, which is where SCAN_UNLOCK mode reads
     * them back in onCreate, then calls TestPrint.openBle.
     */
    private void openBlue(String lockSeq, String password, String bluetoothName, String lockToken) {
        AbLogUtil.d(lockSeq + ";" + bluetoothName);
        App.getInstance().getPreUtils().password.setValue(password);
        App.getInstance().getPreUtils().bluetoothName.setValue(bluetoothName);
        App.getInstance().getPreUtils().lockToken.setValue(lockToken);
        TestPrint tp = new TestPrint();
        // The lockSeq argument is only logged; openBle receives the lockSeq already in
        // preferences. The token must be a decimal int such as "42", otherwise parseInt throws
        // before openBle runs.
        tp.openBle(context, bluetoothName, App.getInstance().getPreUtils().lockSeq.getValue(), password, Integer.parseInt(lockToken));
    }

    /**
     * SCAN_UNLOCK mode passes isFirst false, which lets lockHistoryInfo attach the stored order
     * number; JSON mode never sends one.
     */
    private void lockHis(boolean isSuccess) {
        if (scanType == Config.SCAN_UNLOCK) {
            lockHistoryInfo(false, isSuccess);
        } else {
            lockHistoryInfo(true, isSuccess);
        }
    }

    @Subscribe
    public void onEventMainThread(EventBusResult eventBusResult) {
        // Only the exact string "1" counts as opened; any other value goes to blutoothFailed.
        if (eventBusResult.getOpenResult().equals("1")) {
            // Removing the tick first keeps the ring from reaching 100 and closing the screen as a
            // failure.
            timerHandler.removeCallbacks(runnable);
            UIToast.showToast(context, getString(R.string.unlockSuccess), Config.TOAST_MESSAGE);
            unlockIcon.setVisibility(View.VISIBLE);
            processTvLL.setVisibility(View.GONE);
            roundProgressBar.setProgress(100);
            lockHis(true);
            unlockSuccess();
        } else {
            blutoothFailed();
        }
    }

    private void blutoothFailed() {
        lockHis(false);
        if (scanType == Config.SCAN_UNLOCK) {
            // SCAN_UNLOCK mode restarts the window and asks the server for up to 30 s whether the
            // lock opened anyway.
            startCheckTime = System.currentTimeMillis();
            lockStatus();
        } else {
            // In JSON mode, unEndOrderInfo is already polling from checkOrder's start time. A
            // failure inside its 60 s window is left to that poll; a later failure only shows the
            // toast.
            if (System.currentTimeMillis() - startCheckTime < 60000) {
                AbLogUtil.d("do nothing");
            } else {
                UIToast.showToast(context, getString(R.string.unLockFailed), Config.TOAST_MESSAGE);
            }
        }
    }

    private void unlockSuccess() {
        unlockSuccess.setVisibility(View.VISIBLE);
        unlockIcon.setVisibility(View.VISIBLE);
        processTvLL.setVisibility(View.GONE);
        roundProgressBar.setCricleProgressColor(getResources().getColor(R.color.progressEndColor));
        roundProgressBar.setTextColor(getResources().getColor(R.color.black));
        // Only JSON mode reports the order through scanUnlockOrder.
        if (scanType != Config.SCAN_UNLOCK) {
            scanUnlockOrder();
        }
    }

    private void lockHistoryInfo(boolean isFirst, final boolean isSuccess) {
        Map<String, String> params = new HashMap<>();
        // orderSeq is added only when isFirst is false and a non-empty value is stored; lockSeq is
        // added only when non-empty. Success is sent as "0" and failure as "1".
        if (!isFirst && !StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().orderSeq.getValue())) {
            params.put("orderSeq", App.getInstance().getPreUtils().orderSeq.getValue());
        }
        if (!StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().lockSeq.getValue())) {
            params.put("lockSeq", App.getInstance().getPreUtils().lockSeq.getValue());
        }

        if (isSuccess) {
            params.put("bluetoothSuccessFlg", "0");
        } else {
            params.put("bluetoothSuccessFlg", "1");
        }
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        OkGo.<String>post(RalvivexURL.lockHistoryInfo).upJson(GsonUtil.getGson().toJson(params)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // App.clear() runs only after a successful SCAN_UNLOCK attempt whose post
                // succeeded; failures and JSON mode skip it.
                if ((scanType == Config.SCAN_UNLOCK) && isSuccess) {
                    App.getInstance().clear();
                }
            }
        });
    }

    /**
     * Starts the 60 s order-poll window. With no sessionKey stored, no poll starts, and the screen
     * ends through the lock result or the ring.
     */
    private void checkOrder() {
        startCheckTime = System.currentTimeMillis();
        if (!StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue())) {
            unEndOrderInfo();
        }
    }

    /**
     * Polls the lock state for up to 30 s from startCheckTime. An ok answer with lockStatus 0
     * counts as opened.
     */
    private void lockStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("lockSeq", App.getInstance().getPreUtils().lockSeq.getValue());
        // Only onSuccess is handled, so a failed request schedules no further poll, and the ring's
        // timeout then ends the screen.
        OkGo.<String>get(RalvivexURL.lockStatus).params(params).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()) {
                    Result bean = GsonUtil.getGson().fromJson(response.body(), Result.class);
                    if ((bean != null) && (bean.data != null)) {
                        if (bean.isOk() && (bean.data.lockStatus == 0)) {
                            refreshUI();
                            UIToast.showToast(context, getString(R.string.unlockSuccess), Config.TOAST_MESSAGE);
                            // refreshUI stops the ring, but nothing here finishes the screen.
                            App.getInstance().clear();
                        } else if (System.currentTimeMillis() - startCheckTime < 30000) {
                            lockStatus();
                        } else {
                            UIToast.showToast(context, getString(R.string.unLockFailed), Config.TOAST_MESSAGE);
                            finish();
                        }
                    } else {
                        if (System.currentTimeMillis() - startCheckTime < 30000) {
                            timerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lockStatus();
                                }
                            }, 1000);
                        } else {
                            UIToast.showToast(context, getString(R.string.unLockFailed), Config.TOAST_MESSAGE);
                            finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the opened state without the success text: stops the ring, shows the icon, hides the
     * count and fills the bar.
     */
    private void refreshUI() {
        if (unlockIcon != null && unlockIcon.getVisibility() != View.VISIBLE) {
            unlockIcon.setVisibility(View.VISIBLE);
        }

        if (timerHandler != null) {
            timerHandler.removeCallbacks(runnable);
        }

        if (processTvLL.getVisibility() != View.GONE) {
            processTvLL.setVisibility(View.GONE);
        }
        roundProgressBar.setProgress(100);
    }

    /**
     * Polls the server for up to 60 s from checkOrder's start. An ok answer with orderStatus 0
     * clears stored ride state and closes the screen after 1 s.
     */
    private void unEndOrderInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        OkGo.<String>get(RalvivexURL.unEndOrderInfo).params(params).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Once the screen is finishing, the home screen stores the ride: a late answer must not clear it.
                if (response.isSuccessful() && !isFinishing()) {
                    UnEndOrderData bean = GsonUtil.getGson().fromJson(response.body(), UnEndOrderData.class);
                    if ((bean != null) && (bean.data != null)) {
                        if (bean.isOk() && (bean.data.orderStatus == 0)) {
                            refreshUI();
                            clearUpConfig();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 1000);
                        } else if (System.currentTimeMillis() - startCheckTime < 60000) {
                            unEndOrderInfo();
                        } else {
                            UIToast.showToast(context, getString(R.string.unLockFailed), Config.TOAST_MESSAGE);
                            finish();
                        }
                    } else {
                        if (System.currentTimeMillis() - startCheckTime < 60000) {
                            timerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    unEndOrderInfo();
                                }
                            }, 1000);
                        } else {
                            UIToast.showToast(context, getString(R.string.unLockFailed), Config.TOAST_MESSAGE);
                            finish();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other result, including a declined enable request, skips openBlue. JSON mode still
        // polls the order, and SCAN_UNLOCK mode goes straight to the lock-status poll.
        if (requestCode == MessageId.REGISITER_BLUEEOOTH && resultCode == RESULT_OK) {
            try {
                EventBus.getDefault().register(this);
                openBlue(data.lockSeq, data.password, data.bluetoothName, data.lockToken);
            } catch (Exception e) {
                AbLogUtil.d("do nothing");
            }
            if (scanType != Config.SCAN_UNLOCK) {
                checkOrder();
            }
        } else {
            EventBus.getDefault().unregister(this);
            if (scanType != Config.SCAN_UNLOCK) {
                checkOrder();
            } else {
                blutoothFailed();
            }
        }
        // Both branches start the ring here, after the attempt begins, so every way through this
        // method ends with the ring's time limit running.
        timerHandler.postDelayed(runnable, 10);
    }
}
