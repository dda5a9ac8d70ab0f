/*
 * Checks paying by Alipay and by WeChat from the web screens. A page calls pay through its JS
 * interface with an order id, order type, price and callback URL. The app asks the backend, and
 * the pay SDK's answer then decides whether the callback page loads or a toast is shown. The
 * backend is started before each test, and both SDK answers are reset to their cancel codes
 * afterwards, so a success answer set by one test can't leak into the next. Background work is
 * awaited with idleUntil, which runs the looper until a toast, a loaded URL or a started screen
 * appears.
 */
package com.fenmetix.viviyoo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fenmetix.viviyoo.activity.DetailActivity;
import com.fenmetix.viviyoo.activity.PaymentActivity;
import com.fenmetix.viviyoo.activity.SearchActivity;
import com.fenmetix.viviyoo.activity.UserActivity;
import com.fenmetix.viviyoo.wxapi.WXEntryActivity;
import com.fenmetix.viviyoo.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.fenmetix.viviyoo.Helpers.idleUntil;
import static com.fenmetix.viviyoo.Helpers.js;
import static com.fenmetix.viviyoo.Helpers.loaded;
import static com.fenmetix.viviyoo.Helpers.nextStarted;
import static com.fenmetix.viviyoo.Helpers.open;
import static com.fenmetix.viviyoo.Helpers.tapLink;
import static com.fenmetix.viviyoo.Helpers.toast;
import static com.fenmetix.viviyoo.Helpers.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private static final String TRAVEL = "http://weixin.travel.example/mobile/surround3/";
    private static final String CALLBACK = "http://app-host.example/mobile/surround3/result.html?sn=A100";

    @Before
    public void backend() throws Exception {
        Helpers.startBackend();
    }

    @After
    public void unpaid() {
        // In these tests 6001 gives Alipay's cancel toast and -2 gives WeChat's, so every test
        // starts unpaid unless it sets its own answer.
        PayTask.answer("6001");
        WXAPIFactory.answerPay(-2);
    }

    /**
     * Builds the JSON that the page passes to pay. orderType 1 takes the WeChat path and 2 takes
     * Alipay. The price is sent as a string, so values such as "0" and "-1" reach the backend,
     * which answers them with the amount error message.
     */
    private static void pay(Activity screen, int orderType, String price) throws Exception {
        js(webView(screen), "pay", "{\"order_id\":\"A100\",\"order_type\":" + orderType + ",\"price\":\"" + price
                + "\",\"callbackUrl\":\"" + CALLBACK + "\"}");
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.pay_text)).getText().toString();
    }

    private static void awaitToast(String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Pays with WeChat from the screen and opens the WeChat answer that the app is sent. */
    private static WXPayEntryActivity payWithWeChat(Activity screen) throws Exception {
        pay(screen, 1, "30");
        // The progress bar must already be visible right after the pay call, before the backend
        // has answered.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_bar).getVisibility());
        Intent[] answer = new Intent[1];
        // The one-element array lets the lambda keep the intent it polls for. The app starts
        // WXPayEntryActivity with the answer, and building the screen from that exact intent hands
        // the answer to it.
        idleUntil(() -> (answer[0] = nextStarted()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), answer[0].getComponent().getClassName());
        return Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup().get();
    }

    @Test
    public void userPaysWithAlipay() throws Exception {
        // 9000 is the Alipay success answer. After it, the callback URL from the pay request loads
        // and the title changes to 支付结果.
        PayTask.answer("9000");
        UserActivity user = open(UserActivity.class, "http://app-host.example/mobile/surround3/order.html");
        pay(user, 2, "12.50");
        idleUntil(() -> CALLBACK.equals(loaded(user)));
        assertEquals("支付结果", title(user));
    }

    @Test
    public void userAlipayShowsBackendMessageAndNetworkFailure() throws Exception {
        UserActivity user = open(UserActivity.class, "http://app-host.example/mobile/surround3/order.html");
        // A zero price makes the backend's error message appear as a toast. Once the backend is
        // stopped, the same call fails with the network toast instead.
        pay(user, 2, "0");
        awaitToast("订单号或金额不正确");
        Helpers.stopBackend();
        pay(user, 2, "12.50");
        awaitToast("您的网络不给力");
    }

    @Test
    public void userPaysWithWeChatUnpaid() throws Exception {
        UserActivity user = open(UserActivity.class, "http://app-host.example/mobile/surround3/order.html");
        WXPayEntryActivity answer = payWithWeChat(user);
        // The -2 answer set by unpaid gives the cancel toast and closes the WeChat answer screen.
        assertEquals("取消支付", toast());
        assertTrue(answer.isFinishing());
    }

    /** Follows a link that the screen opens in a new screen, and builds that screen from the app's intent. */
    private static <T extends Activity> T follow(Activity screen, String url, Class<T> next) {
        tapLink(webView(screen), url);
        Intent started = nextStarted();
        assertEquals(next.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(next, started).setup().get();
    }

    @Test
    public void userBooksFromDetailPageAndPays() throws Exception {
        SearchActivity search = open(SearchActivity.class, TRAVEL + "search.html");
        DetailActivity detail = follow(search, TRAVEL + "detail.php?id=1", DetailActivity.class);
        PaymentActivity book = follow(detail, TRAVEL + "book.php?id=1", PaymentActivity.class);
        // Opening the booking screen must leave the detail screen open, so the user can come back
        // to it.
        assertFalse(detail.isFinishing());
        assertEquals(TRAVEL + "book.php?id=1", loaded(book));
        PaymentActivity payment = follow(book, TRAVEL + "payment.php?id=1", PaymentActivity.class);
        PayTask.answer("9000");
        pay(payment, 2, "12.50");
        idleUntil(() -> CALLBACK.equals(loaded(payment)));
        assertEquals("支付结果", title(payment));
        // A negative price on the same screen is then refused by the backend with the amount error
        // toast.
        pay(payment, 2, "-1");
        awaitToast("订单号或金额不正确");
    }

    @Test
    public void paymentAlipayResultCodes() throws Exception {
        // Each pair holds an Alipay answer and the toast it must give, and none of these answers
        // may load the callback page. A new screen is opened for each answer, so one answer's
        // result can't hide the next.
        String[][] answers = {{"6001", "支付取消"}, {"4000", "支付失败"}, {"8000", "订单正在处理中"}};
        for (String[] answer : answers) {
            PayTask.answer(answer[0]);
            PaymentActivity payment = open(PaymentActivity.class, TRAVEL + "payment.php?id=1");
            pay(payment, 2, "12.50");
            awaitToast(answer[1]);
            assertFalse(CALLBACK.equals(loaded(payment)));
        }
    }

    @Test
    public void paymentNetworkFailure() throws Exception {
        Helpers.stopBackend();
        PaymentActivity payment = open(PaymentActivity.class, TRAVEL + "payment.php?id=1");
        pay(payment, 2, "12.50");
        awaitToast("您的网络不给力");
        // Resetting toasts makes the second wait look for a new toast instead of matching the one
        // left by the Alipay attempt.
        ShadowToast.reset();
        pay(payment, 1, "30");
        awaitToast("您的网络不给力");
        // After the WeChat network failure, the progress bar shown by pay must be hidden again.
        assertEquals(View.GONE, payment.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void paymentPaysWithWeChatUnpaid() throws Exception {
        PaymentActivity payment = open(PaymentActivity.class, TRAVEL + "payment.php?id=1");
        WXPayEntryActivity answer = payWithWeChat(payment);
        assertEquals("取消支付", toast());
        assertTrue(answer.isFinishing());
    }

    @Test
    public void weChatAnswers() throws Exception {
        // 0 is the WeChat success answer: the answer screen stays open, is titled 支付结果 and loads
        // the pay success page. -1 shows 支付失败 and closes the screen.
        WXAPIFactory.answerPay(0);
        WXPayEntryActivity paid = payWithWeChat(open(UserActivity.class, "http://app-host.example/mobile/surround3/order.html"));
        assertEquals("支付结果", title(paid));
        assertEquals("http://pay.shop.example/H5/Pay/paySuccess", loaded(paid));
        assertFalse(paid.isFinishing());

        WXAPIFactory.answerPay(-1);
        WXPayEntryActivity failed = payWithWeChat(open(UserActivity.class, "http://app-host.example/mobile/surround3/order.html"));
        assertEquals("支付失败", toast());
        assertTrue(failed.isFinishing());

        // An answer of type 1 with error code 0 is not handled as a payment result; the screen
        // only closes.
        Intent otherType = new Intent().putExtra(WXAPIFactory.EXTRA_TYPE, 1).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0);
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, otherType).setup().get().isFinishing());
    }

    @Test
    public void weChatEntryOpensAndCloses() {
        // WXEntryActivity, built with no intent data, closes right away.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
