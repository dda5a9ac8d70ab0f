/*
 * Shows a search web page in a WebView and turns its links to detail and list pages into
 * DetailActivity or ListActivity screens that replace this one. onCreate reads the app version,
 * binds the views, configures the WebView with a tagged user agent and loads the "url" extra. It
 * then adds a bridge named android whose toast and back methods the page can call. The page's
 * other links are dropped, and back steps through WebView history before closing with the close
 * animation.
 */
package com.fenmetix.viviyoo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fenmetix.viviyoo.R;

public class SearchActivity extends AppCompatActivity {

    private Context context;
    private WebView webView;
    private String url;
    /**
     * Null when the package lookup fails, and initWeb then leaves the user agent untouched.
     */
    private String versionName = null;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        context=this;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packages = pm.getPackageInfo(getPackageName(), 0);
            versionName= packages.versionName;

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // versionName is read first, and initview must run before initWeb because it sets the
        // webView, url and swipeRefreshLayout that initWeb uses.
        initview();
        initWeb();
        initJavaInterFace();
    }

    @SuppressLint("JavascriptInterface")
    private void initJavaInterFace() {
        // Page scripts reach these methods as android.toast and android.back.
        webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void toast(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

            @JavascriptInterface
            public void back() {

                // Lets the page close the screen with the same animation as the hardware back key.
                finish();
                overridePendingTransition(R.anim.activity_close_in, R.anim.activity_close_out);

            }
        }, "android");
    }

    private void initWeb() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //开始载入页面调用的，我们可以设定一个loading的页面，告诉用户程序在等待网络响应。
                if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                //在页面加载结束时调用。我们可以关闭loading 条，切换程序动作。
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // There is no main-frame check here, so a failed image or script also replaces the
                // page with the bundled err.html.
                view.loadUrl("file:///android_asset/err.html");

            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Detail and list links open their own activity with the URL and finish this one,
                // so search does not stay on the back stack. Every other URL is dropped, because
                // true is returned without loading it.
                if (url.contains("http://weixin.travel.example/mobile/surround3/detail.php")) {

                    Intent intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    finish();

                } else if (url.contains("http://weixin.travel.example/mobile/surround3/list.php")) {
                    Intent intent = new Intent(context, ListActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    finish();

                }


                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        String userAgent = webSettings.getUserAgentString();
        if (versionName != null) {
            // Adds ";VIVIYOO_ANDROID;" and the version to the default user agent.
            webSettings.setUserAgentString(userAgent + ";VIVIYOO_ANDROID;" + versionName + ";");
        }
        webView.loadUrl(url);
    }

    private void initview() {
        webView = (WebView) findViewById(R.id.webview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        url = getIntent().getStringExtra("url");
        int[] colors = getResources().getIntArray(R.array.google_colors);
        swipeRefreshLayout.setColorSchemeColors(colors);
        // Pull-to-refresh is off. The layout only serves as the loading spinner that the
        // WebViewClient drives.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setProgressViewEndTarget(false, 400);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. It moves back in page history when possible and otherwise
        // finishes with the close animation, while other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_close_in, R.anim.activity_close_out);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        //不执行父类点击事件
        return true;
    }
}
