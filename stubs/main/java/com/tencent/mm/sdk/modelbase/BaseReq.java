// Stand-in for the WeChat SDK's BaseReq: a request sent through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    /** One of the ConstantsAPI.COMMAND_* types. */
    public abstract int getType();
}
