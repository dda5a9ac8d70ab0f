package com.fenmetix.viviyoo;

import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Method;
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
