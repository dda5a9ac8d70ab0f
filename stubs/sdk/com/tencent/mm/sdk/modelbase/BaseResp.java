package com.tencent.mm.sdk.modelbase;

/** Stand-in for WeChat's SDK (see WXAPIFactory): the WeChat app's answer to a request. */
public class BaseResp {

    public int errCode;
    private final int type;

    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }
}
