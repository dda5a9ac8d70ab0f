package com.fenmetix.viviyoo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the backend stand-in, waiting on the main looper, calling a page's JS. */
public class Helpers {

    private static BackendServer backend;

    /** Starts the backend stand-in once, on a free port, and points http:// at it. */
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = new BackendServer(0);
            backend.proxyHttp();
        }
    }

    /** Stops the backend stand-in, so that requests fail until the next startBackend. */
    public static void stopBackend() {
        backend.stop();
        backend = null;
    }

    /** Opens a screen with the page's URL in the "url" extra, as the app's links do. */
    public static <T extends Activity> T open(Class<T> screen, String url) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("url", url)).setup().get();
    }

    public static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    public static String loaded(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The next screen that the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void pressBack(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    public static void clickBack(Activity activity) {
        activity.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fails the page's load, as a lost network does. */
    public static void failLoad(WebView webView) {
        failLoad(webView, true);
    }

    /** Fails the load of the page itself, or of one of its images or scripts. */
    public static void failLoad(WebView webView, boolean page) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(Helpers.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl")
                        ? Uri.parse("http://unreachable.example/") : page && method.getName().equals("isForMainFrame"));
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, error);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background work finishes. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Calls a method of the page's "android" interface, as the page's JavaScript does. */
    public static void js(WebView webView, String name, String... args) throws Exception {
        Object android = shadowOf(webView).getJavascriptInterface("android");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = android.getClass().getMethod(name, types);
        method.setAccessible(true);
        method.invoke(android, (Object[]) args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Follows a link in the page, as a tap on it does. */
    public static void tapLink(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
