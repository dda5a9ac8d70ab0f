/*
 * Checks how each web screen routes its links, sets its title and handles back. A screen is opened
 * with its page URL, and links are tapped or JS bridge calls are made through Helpers. The test
 * then reads the loaded URL, the next started intent, the title label and whether the screen is
 * finishing. Search, theme, detail and list screens hand detail and list links to a new screen and
 * then finish. The user screen keeps its own pages, sends other hosts to the browser and returns
 * result code 1 when it closes. Payment screens chain booking and payment pages, and they close
 * together once paying is done or the order list is opened.
 */
package com.fenmetix.viviyoo;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenmetix.viviyoo.activity.DetailActivity;
import com.fenmetix.viviyoo.activity.ListActivity;
import com.fenmetix.viviyoo.activity.PaymentActivity;
import com.fenmetix.viviyoo.activity.SearchActivity;
import com.fenmetix.viviyoo.activity.ThemeActivity;
import com.fenmetix.viviyoo.activity.UserActivity;
import com.fenmetix.viviyoo.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fenmetix.viviyoo.Helpers.clickBack;
import static com.fenmetix.viviyoo.Helpers.failLoad;
import static com.fenmetix.viviyoo.Helpers.js;
import static com.fenmetix.viviyoo.Helpers.loaded;
import static com.fenmetix.viviyoo.Helpers.nextStarted;
import static com.fenmetix.viviyoo.Helpers.open;
import static com.fenmetix.viviyoo.Helpers.pressBack;
import static com.fenmetix.viviyoo.Helpers.tapLink;
import static com.fenmetix.viviyoo.Helpers.toast;
import static com.fenmetix.viviyoo.Helpers.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private static final String TRAVEL = "http://weixin.travel.example/mobile/surround3/";
    private static final String APP = "http://app-host.example/mobile/surround3/";

    /**
     * Takes the next started intent, so each call uses up one intent. It checks both the target
     * screen and the URL passed in the "url" extra.
     */
    private static void assertOpened(Class<?> screen, String url) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.pay_text)).getText().toString();
    }

    /**
     * A tapped detail or list link finishes the search screen, so a fresh search screen is opened
     * for each part of this test.
     */
    @Test
    public void searchOpensDetailAndListAndGoesBack() throws Exception {
        SearchActivity search = open(SearchActivity.class, TRAVEL + "search.html");
        assertEquals(TRAVEL + "search.html", loaded(search));
        tapLink(webView(search), TRAVEL + "detail.php?id=1");
        assertOpened(DetailActivity.class, TRAVEL + "detail.php?id=1");
        assertTrue(search.isFinishing());

        search = open(SearchActivity.class, TRAVEL + "search.html");
        tapLink(webView(search), TRAVEL + "list.php?key=hot");
        assertOpened(ListActivity.class, TRAVEL + "list.php?key=hot");
        assertTrue(search.isFinishing());

        search = open(SearchActivity.class, TRAVEL + "search.html");
        js(webView(search), "toast", "无结果");
        assertEquals("无结果", toast());
        // The back bridge call closes the search screen just as the back key does with no history.
        js(webView(search), "back");
        assertTrue(search.isFinishing());

        search = open(SearchActivity.class, TRAVEL + "search.html");
        // Two history entries give the WebView somewhere to go back to. The first back key is
        // expected to call goBack once and keep the screen open; the second back key closes it.
        shadowOf(webView(search)).pushEntryToHistory(TRAVEL + "search.html");
        shadowOf(webView(search)).pushEntryToHistory(TRAVEL + "search.html?q=1");
        pressBack(search);
        assertEquals(1, shadowOf(webView(search)).getGoBackInvocations());
        assertFalse(search.isFinishing());
        pressBack(search);
        assertTrue(search.isFinishing());
    }

    @Test
    public void themeDetailAndListShowTheirPage() throws Exception {
        // DetailActivity and ListActivity are assigned as ThemeActivity, so they must be
        // subclasses of it, and all three pass the same checks. sendInfo sets the title, a
        // theme.php link loads in place, a failed sub-resource changes nothing, and a detail link
        // opens a new screen and finishes this one.
        for (Class<? extends ThemeActivity> screen : new Class[]{ThemeActivity.class, DetailActivity.class, ListActivity.class}) {
            ThemeActivity page = open(screen, APP + "theme.php?id=7");
            assertEquals(APP + "theme.php?id=7", loaded(page));
            js(webView(page), "sendInfo", "{\"title\":\"亲子游\"}");
            assertEquals("亲子游", title(page));
            tapLink(webView(page), APP + "theme.php?page=2");
            assertEquals(APP + "theme.php?page=2", loaded(page));
            failLoad(webView(page), false);
            assertEquals(APP + "theme.php?page=2", loaded(page));
            tapLink(webView(page), APP + "detail.php?id=3");
            assertOpened(DetailActivity.class, APP + "detail.php?id=3");
            assertTrue(page.isFinishing());
        }
        // Both the back button on the screen and the back key close a theme screen that has no
        // history.
        ThemeActivity theme = open(ThemeActivity.class, APP + "theme.php");
        clickBack(theme);
        assertTrue(theme.isFinishing());
        theme = open(ThemeActivity.class, APP + "theme.php");
        pressBack(theme);
        assertTrue(theme.isFinishing());
    }

    /**
     * Every way out of the user screen, whether by link, button or key, ends with result code 1,
     * which is the code MainActivity answers by reloading its account page.
     */
    @Test
    public void userPageReturnsResultOne() throws Exception {
        UserActivity user = open(UserActivity.class, APP + "order.html");
        assertEquals(APP + "order.html", loaded(user));
        js(webView(user), "sendInfo", "{\"title\":\"我的订单\"}");
        assertEquals("我的订单", title(user));
        tapLink(webView(user), APP + "detail.php?id=5");
        assertOpened(DetailActivity.class, APP + "detail.php?id=5");
        tapLink(webView(user), APP + "order.html?page=2");
        assertEquals(APP + "order.html?page=2", loaded(user));
        // A link to another host goes to the browser as an ACTION_VIEW intent and leaves the
        // loaded page unchanged.
        tapLink(webView(user), "http://other.example/ad.html");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/ad.html", browser.getDataString());
        assertEquals(APP + "order.html?page=2", loaded(user));
        failLoad(webView(user), false);
        assertEquals(APP + "order.html?page=2", loaded(user));
        // Only a failure of the main frame shows the network toast and loads the bundled error
        // page.
        failLoad(webView(user));
        assertEquals("您的网络不给力", toast());
        assertEquals("file:///android_asset/err.html", loaded(user));
        // A link to account.html closes the screen with result code 1 instead of loading that
        // page.
        tapLink(webView(user), APP + "account.html");
        assertEquals(1, shadowOf(user).getResultCode());
        assertTrue(user.isFinishing());

        user = open(UserActivity.class, APP + "order.html");
        clickBack(user);
        assertEquals(1, shadowOf(user).getResultCode());
        assertTrue(user.isFinishing());
        user = open(UserActivity.class, APP + "order.html");
        pressBack(user);
        assertEquals(1, shadowOf(user).getResultCode());
        assertTrue(user.isFinishing());
    }

    @Test
    public void paymentLinksAndBack() throws Exception {
        // A failed sub-resource keeps the booking page, while a main-frame failure loads the error
        // page. In a payment screen, booking and payment links each open a new PaymentActivity.
        PaymentActivity payment = open(PaymentActivity.class, TRAVEL + "book.php?id=1");
        failLoad(webView(payment), false);
        assertEquals(TRAVEL + "book.php?id=1", loaded(payment));
        failLoad(webView(payment));
        assertEquals("file:///android_asset/err.html", loaded(payment));
        tapLink(webView(payment), TRAVEL + "book.php?id=2");
        assertOpened(PaymentActivity.class, TRAVEL + "book.php?id=2");
        tapLink(webView(payment), TRAVEL + "payment.php?id=2");
        assertOpened(PaymentActivity.class, TRAVEL + "payment.php?id=2");
        PaymentActivity second = open(PaymentActivity.class, TRAVEL + "payment.php?id=2");
        // The order list link opens UserActivity and closes every open payment screen, including
        // the first one, which was never touched here.
        tapLink(webView(second), TRAVEL + "order.html");
        assertOpened(UserActivity.class, TRAVEL + "order.html");
        assertTrue(payment.isFinishing());
        assertTrue(second.isFinishing());

        payment = open(PaymentActivity.class, TRAVEL + "book.php?id=1");
        second = open(PaymentActivity.class, TRAVEL + "payment.php?id=1");
        // On a payment page, the back button closes only its own screen. Once a paySuccess page is
        // loaded, back also closes the earlier booking screen.
        clickBack(second);
        assertTrue(second.isFinishing());
        assertFalse(payment.isFinishing());
        PaymentActivity third = open(PaymentActivity.class, TRAVEL + "payment.php?id=1");
        webView(third).loadUrl("http://new.travel.example/H5/Pay/paySuccess?sn=1");
        clickBack(third);
        assertTrue(payment.isFinishing());
        assertTrue(third.isFinishing());
    }

    @Test
    public void paymentBackKeyRestoresTitles() {
        PaymentActivity payment = open(PaymentActivity.class, TRAVEL + "book.php?id=1");
        shadowOf(webView(payment)).pushEntryToHistory(TRAVEL + "book.php?id=1");
        shadowOf(webView(payment)).pushEntryToHistory(TRAVEL + "payment.php?id=1");
        // Each back key that has history goes back in the WebView and resets the title label. The
        // expected titles, 支付 and then 选择日期, depend on the history entries pushed before each
        // press.
        pressBack(payment);
        assertEquals("支付", title(payment));
        shadowOf(webView(payment)).pushEntryToHistory(TRAVEL + "book.php?id=1&date=1");
        pressBack(payment);
        assertEquals("选择日期", title(payment));
    }

    @Test
    public void payResultOpensOrdersAndClosesAll() {
        PaymentActivity payment = open(PaymentActivity.class, TRAVEL + "payment.php?id=1");
        // Built with no intent, the pay result screen loads the pay success page. Its order link
        // opens UserActivity and closes both the result screen and the payment screen behind it.
        WXPayEntryActivity result = Robolectric.setupActivity(WXPayEntryActivity.class);
        assertEquals("http://pay.shop.example/H5/Pay/paySuccess", loaded(result));
        tapLink(webView(result), "http://mobile.shop.example/mobile/surround3/order.html");
        assertOpened(UserActivity.class, "http://mobile.shop.example/mobile/surround3/order.html");
        assertTrue(result.isFinishing());
        assertTrue(payment.isFinishing());

        payment = open(PaymentActivity.class, TRAVEL + "payment.php?id=1");
        result = Robolectric.setupActivity(WXPayEntryActivity.class);
        // The back button on the pay result screen also closes the payment screen, not only
        // itself.
        clickBack(result);
        assertTrue(result.isFinishing());
        assertTrue(payment.isFinishing());
    }
}
