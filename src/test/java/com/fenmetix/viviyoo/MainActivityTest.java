/*
 * Checks the two web pages that MainActivity holds in its first two fragments: the URLs they load,
 * the screens their links start, what their JavaScript bridge calls do, and how a failed load is
 * shown. launch builds the activity before each test and keeps both WebViews. The tests then drive
 * the pages through Helpers and read the started intents, toasts and loaded URLs from
 * Robolectric's shadows.
 */
package com.fenmetix.viviyoo;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.fenmetix.viviyoo.activity.DetailActivity;
import com.fenmetix.viviyoo.activity.MainActivity;
import com.fenmetix.viviyoo.activity.SearchActivity;
import com.fenmetix.viviyoo.activity.ThemeActivity;
import com.fenmetix.viviyoo.activity.UserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.fenmetix.viviyoo.Helpers.failLoad;
import static com.fenmetix.viviyoo.Helpers.js;
import static com.fenmetix.viviyoo.Helpers.nextStarted;
import static com.fenmetix.viviyoo.Helpers.tapLink;
import static com.fenmetix.viviyoo.Helpers.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String SITE = "http://weixin.viviyoo.com/mobile/surround3/";
    private MainActivity main;
    private WebView home;
    private WebView account;

    @Before
    public void launch() {
        main = Robolectric.setupActivity(MainActivity.class);
        home = page(0);
        account = page(1);
    }

    /**
     * Relies on fragment order, with index 0 as the home page and 1 as the account page;
     * launcherShowsHomeAndAccountPages pins this order down by URL.
     */
    private WebView page(int index) {
        Fragment fragment = main.getSupportFragmentManager().getFragments().get(index);
        return (WebView) fragment.getView().findViewById(R.id.webview);
    }

    @Test
    public void launcherShowsHomeAndAccountPages() {
        assertEquals(SITE + "index.html", shadowOf(home).getLastLoadedUrl());
        assertEquals(SITE + "account.html", shadowOf(account).getLastLoadedUrl());
    }

    @Test
    public void homePageOpensScreensForLinks() {
        // Each pair holds a tapped URL and the screen expected to open it. The started intent must
        // also carry that same URL in its "url" extra.
        String[][] links = {{SITE + "search.html?k=1", SearchActivity.class.getName()},
                {SITE + "detail.php?id=2", DetailActivity.class.getName()},
                {SITE + "theme.php?id=3", ThemeActivity.class.getName()}};
        for (String[] link : links) {
            tapLink(home, link[0]);
            Intent intent = nextStarted();
            assertEquals(link[1], intent.getComponent().getClassName());
            assertEquals(link[0], intent.getStringExtra("url"));
        }
        // tel: links of any length open the dialer with ACTION_DIAL and the number left unchanged
        // as the intent data.
        for (String tel : new String[]{"tel:4008001234", "tel:13812345678", "tel:110"}) {
            tapLink(home, tel);
            Intent dial = nextStarted();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals(tel, dial.getDataString());
        }
    }

    @Test
    public void homePageToastClearAndLoadError() throws Exception {
        js(home, "toast", "欢迎");
        assertEquals("欢迎", toast());
        // A cookie is set first, so that the clear bridge call can be seen to remove the cookies
        // for the site.
        CookieManager.getInstance().setCookie(SITE, "token=1");
        js(home, "clear");
        assertNull(CookieManager.getInstance().getCookie(SITE));
        // A failed image or script load leaves both the page and the last toast as they were. Only
        // a main-frame failure shows the network toast and switches to the bundled error page.
        failLoad(home, false);
        assertEquals("欢迎", toast());
        assertEquals(SITE + "index.html", shadowOf(home).getLastLoadedUrl());
        failLoad(home);
        assertEquals("您的网络不给力", toast());
        assertEquals("file:///android_asset/err.html", shadowOf(home).getLastLoadedUrl());
    }

    @Test
    public void accountPageOpensUserAndReloadsOnResultOne() {
        // A link to the account page itself starts nothing, while order.html starts UserActivity
        // for a result.
        tapLink(account, SITE + "account.html");
        assertNull(nextStarted());
        tapLink(account, SITE + "order.html");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UserActivity.class.getName(), started.intent.getComponent().getClassName());
        // A blank page is loaded first so that the reload can be seen: result code 1 from
        // UserActivity must load the account page again.
        account.loadUrl("about:blank");
        shadowOf(main).receiveResult(started.intent, 1, null);
        assertEquals(SITE + "account.html", shadowOf(account).getLastLoadedUrl());
    }
}
