/*
 * Receives WeChat SDK callbacks. On creation it builds an IWXAPI with the app id stored in
 * preferences, or with a fixed id string when the stored one is empty. The launching intent, and
 * any later intent from onNewIntent, go to handleIntent, which calls back onReq or onResp. onResp
 * shows a toast only for errCode -2 and closes the activity after every response.
 */
package com.telnerex.ralvivex.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.R;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.StringUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.widget.UIToast;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the stored id is null or empty, the fixed string below is used instead.
        if (StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().currentAppId.getValue())) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        } else {
            api = WXAPIFactory.createWXAPI(this, App.getInstance().getPreUtils().currentAppId.getValue());
        }

        // The api must be built before this call, because handleIntent reports back through onReq
        // and onResp on this object.
        api.handleIntent(getIntent(), this);
        App.getInstance().addActivity(this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the newest one before it is
        // handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            // Only -2 shows the cancelChare toast; every other code falls through with no message.
            case -2:
                UIToast.showToast(WXEntryActivity.this, getString(R.string.cancelChare), Config.TOAST_MESSAGE);
                break;
            default:
                break;
        }
        // Runs for every response, so the activity never stays open after a result arrives.
        finish();
    }
}
