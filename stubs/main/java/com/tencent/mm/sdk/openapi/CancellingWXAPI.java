// Stand-in for the WeChat client behind IWXAPI, which never pays or shares: every request is
// answered "cancelled by the user" (errCode -2) the way the client answers, by starting the app's
// <package>.wxapi.WXPayEntryActivity (payments) or <package>.wxapi.WXEntryActivity (everything
// else) with the answer in its extras, which handleIntent turns back into a BaseResp.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

class CancellingWXAPI implements IWXAPI {

    private static final String EXTRA_TYPE = "wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";

    private final Context context;

    CancellingWXAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        String entry = req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? "WXPayEntryActivity" : "WXEntryActivity";
        Intent intent = new Intent()
                .setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi." + entry))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_TYPE, req.getType())
                .putExtra(EXTRA_ERR_CODE, -2);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        BaseResp resp;
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            resp = new PayResp();
        } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
        handler.onResp(resp);
        return true;
    }
}
