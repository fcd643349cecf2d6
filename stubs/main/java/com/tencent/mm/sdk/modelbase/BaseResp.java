// Stand-in for the WeChat SDK's BaseResp: the answer handed to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
}
