package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for WeChat's SDK and the WeChat app, a payment service and host app that are not
 * rebuilt here. A PayReq is answered as WeChat answers an unpaid order: the app's
 * wxapi.WXPayEntryActivity is started with a pay response (type 5, errCode -2, cancelled), which
 * handleIntent reads back. Only a test's own call to {@link #answerPay} sets 0 (paid) or -1.
 */
public class WXAPIFactory {

    public static final String EXTRA_TYPE = "wxapi_resp_type";
    public static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
    private static final int TYPE_PAY = 5;
    private static int payErrCode = -2;

    /** For tests only: the errCode that the next pay requests are answered with. */
    public static void answerPay(int errCode) {
        payErrCode = errCode;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                final Intent intent = new Intent()
                        .setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(EXTRA_TYPE, TYPE_PAY)
                        .putExtra(EXTRA_ERR_CODE, payErrCode)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                });
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_TYPE, 0),
                        intent.getIntExtra(EXTRA_ERR_CODE, -2)));
                return true;
            }
        };
    }
}
