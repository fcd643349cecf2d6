/*
 * Reads a typed code and checks its digit sum locally. Only if it passes are the first eight
 * digits sent to the server, through one of two requests chosen by scanType. Both requests use the
 * Callback subclass, which spins the pull-to-refresh indicator while a request runs. A failed
 * result shows errorDialog and leaves the user on the screen to retry.
 */
package com.zxing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.base.BaseActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ralvivex.GsonUtil;
import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.model.Result;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.IIntent;
import com.ralvivex.utils.StringUtil;
import com.telnerex.App;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.RalvivexURL;
import com.widget.UIClearEditText;
import com.widget.UIToast;
import com.widget.dialog.POPConfig;
import com.widget.dialog.UIAlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Manual entry of the 10-digit number printed under the bike's QR code, for when the code cannot
 * be scanned: the same check and the same next steps as a scan (scanType 21 looks the bicycle
 * number up for the fault screens, any other type runs the unlock check). Success closes the
 * scanner below it too.
 */
public class RalvivexInputActivity extends BaseActivity {

    private Context context;
    /**
     * Read from the launching intent; Config.SCAN_RESULT selects the bicycle-number lookup and
     * every other value the unlock check.
     */
    private int scanType = Config.SCAN_NORMAL;
    private UIClearEditText inputNum;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ralvivex_input);
        context = this;
        setupNavigationBar(R.id.navigation_top_bar);
        addBackBtn(null);
        setTitle(getString(R.string.inputTitle));
        scanType = getIntent().getIntExtra("scanType", Config.SCAN_NORMAL);
        // The input row sits where the scan frame was on the scanner.
        LinearLayout inputLL = (LinearLayout) findViewById(R.id.inputLL);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputLL.getLayoutParams();
        // The margin comes from the intent's offsetTop extra, 0 when absent.
        params.setMargins(0, getIntent().getIntExtra("offsetTop", 0), 0, 0);
        inputLL.setLayoutParams(params);
        inputNum = (UIClearEditText) findViewById(R.id.inputNum);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        // Disabled so the user cannot pull to refresh; the view serves only as the loading
        // indicator driven by Callback.
        swipeRefreshLayout.setEnabled(false);
        findViewById(R.id.sureBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.sureBtn) {
            String code = inputNum.getText().toString().trim();
            if (isLockCode(code)) {
                if (scanType == Config.SCAN_RESULT) {
                    // Only the first eight digits go to the server; the last two are the checksum
                    // already verified by isLockCode.
                    getBicycleSeq(code.substring(0, 8));
                } else {
                    scanUnlockCheck(code.substring(0, 8));
                }
            } else {
                errorDialog(getString(R.string.scanError));
            }
        }
    }

    /**
     * Ten digits whose last two are the sum of the first eight, with a leading zero below 10.
     */
    private static boolean isLockCode(String code) {
        // The regex rejects anything but exactly ten digits, so the parse below cannot fail; eight
        // digits sum to at most 72, which always fits in two.
        if (!code.matches("[0-9]{10}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            sum += code.charAt(i) - '0';
        }
        // For example 1234567836 passes, since 1 + 2 + … + 8 = 36, and 0000000101 passes with 01
        // equal to a sum of 1.
        return Integer.parseInt(code.substring(8)) == sum;
    }

    private void scanUnlockCheck(final String termSeq) {
        Map<String, String> params = new HashMap<>();
        params.put("lockSeq", termSeq);
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        // The request is tagged with this activity; sessionKey is read from the stored preferences
        // alongside the lock number.
        OkGo.<String>get(RalvivexURL.scanUnlockCheck).params(params).tag(this).execute(new Callback() {
            @Override
            public void onSuccess(Response<String> response) {
                Result data = GsonUtil.getGson().fromJson(response.body(), Result.class);
                if (!data.isOk()) {
                    errorDialog(data.message);
                } else if (data.data == null) {
                    UIToast.showToast(context, getString(R.string.scanError), Config.TOAST_MESSAGE);
                    finish();
                } else {
                    // The lock number is stored before UnlockActivity starts, and the reply's data
                    // is passed to it re-serialised as JSON together with the scan type.
                    App.getInstance().getPreUtils().lockSeq.setValue(termSeq);
                    Intent intent = IIntent.getInstance();
                    intent.setClass(context, UnlockActivity.class);
                    intent.putExtra("scanType", scanType);
                    intent.putExtra("json", GsonUtil.getGson().toJson(data.data));
                    startActivity(intent);
                    App.getInstance().clearMipAct();
                    finish();
                }
            }
        });
    }

    private void getBicycleSeq(String termSeq) {
        Map<String, String> params = new HashMap<>();
        params.put("bicycleLockSeq", termSeq);
        OkGo.<String>get(RalvivexURL.getBicycleSeq).params(params).tag(this).execute(new Callback() {
            @Override
            public void onSuccess(Response<String> response) {
                Result data = GsonUtil.getGson().fromJson(response.body(), Result.class);
                // Either OK outcome, with or without data, ends this screen after clearMipAct;
                // only a failed reply keeps the user here.
                if (data.isOk()) {
                    // A reply with no data is a failed scan, as in scanUnlockCheck.
                    if (data.data != null) {
                        App.getInstance().getPreUtils().bicycleSeq.setValue(data.data.bicycleSeq);
                    } else {
                        UIToast.showToast(context, getString(R.string.scanError), Config.TOAST_MESSAGE);
                    }
                    App.getInstance().clearMipAct();
                    finish();
                } else {
                    errorDialog(data.message);
                }
            }
        });
    }

    /**
     * Abstract so each request supplies only onSuccess; onFinish turns the indicator off when the
     * request ends.
     */
    private abstract class Callback extends StringCallback {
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
    }

    private void errorDialog(String message) {
        // The dialog is shown before it is configured; when the server message is null or empty
        // the noLockReq string is used instead, and its button event is ignored.
        UIAlertDialog dialog = new UIAlertDialog(context, POPConfig.VOICE_CODE);
        dialog.show();
        dialog.hidVoiceTitle();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setVoiceMsg(StringUtil.isEmptyOrNull(message) ? getString(R.string.noLockReq) : message);
        dialog.setVoiceIKonw(getString(R.string.sure));
        dialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int type) {
            }
        });
    }
}
