package com.tencent.mm.sdk.modelbase;

/** Stand-in for WeChat's SDK (see WXAPIFactory): a request to the WeChat app. */
public abstract class BaseReq {
}
