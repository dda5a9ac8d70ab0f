package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's SDK, a payment service that is not rebuilt here. It answers an order as
 * the SDK does, "resultStatus={CODE};memo={…};result={…}", and the answer is unpaid (6001, the
 * user cancelled) unless a test's own call to {@link #answer} sets 9000, 4000 or 8000.
 */
public class PayTask {

    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the result code that the next orders get. */
    public static void answer(String code) {
        resultStatus = code;
    }

    public String pay(String orderInfo) {
        String result = resultStatus.equals("9000") ? orderInfo : "";
        return "resultStatus={" + resultStatus + "};memo={};result={" + result + "}";
    }
}
