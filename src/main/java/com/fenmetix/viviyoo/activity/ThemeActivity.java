/*
 * Shows a web page, given by the "url" intent extra, in a WebView and links it to native
 * navigation. onCreate reads the app version, binds the views, configures the WebView and loads
 * the page, then exposes a JavaScript object named "android" and wires the back button. Page
 * script can show a toast, close the screen or set the header title. A title arrives on a bridge
 * thread and reaches the main-thread handler as message 4. Link clicks go to DetailActivity, to
 * PaymentActivity, or back into the same WebView.
 */
package com.fenmetix.viviyoo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenmetix.viviyoo.R;
import com.fenmetix.viviyoo.bean.TitleInfo;

public class ThemeActivity extends AppCompatActivity {
    /**
     * Stays null when the package lookup fails, and the user agent is then left unchanged.
     */
    private String versionName = null;


    private WebView webView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private String url;


    private Context context;
    private TextView title;
    private TitleInfo titleInfo;
    private ImageView back;

    /**
     * Created on the main thread during construction, so it delivers on the main looper. Bridge
     * callbacks post here because views may only be changed from that thread. Only code 4,
     * carrying a TitleInfo, is handled, and any other code is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 4:
                    TitleInfo titleInfo = (TitleInfo) msg.obj;
                    title.setText(titleInfo.title);

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        context = this;

        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);

            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // initview must run first because initWeb and initListener dereference the webView,
        // swipeRefreshLayout, url and back fields that it assigns.
        initview();

        initWeb();

        initJavaInterFace();

        initListener();

    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    private void initJavaInterFace() {
        webView.addJavascriptInterface(new Object() {


            @JavascriptInterface
            public void toast(String str) {
                Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
            }


            @JavascriptInterface
            public void back() {
                finish();
            }

            @JavascriptInterface
            public void sendInfo(String titleInfoJson) {
                Gson gson = new Gson();
                // The parsed value is kept in the field as well as posted, so titleInfo holds the
                // last title the page sent.
                titleInfo = gson.fromJson(titleInfoJson, TitleInfo.class);

                Message message = new Message();
                message.what = 4;
                message.obj = titleInfo;
                handler.sendMessage(message);
            }


        }, "android");
    }

    private void initWeb() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // The swipe gesture is disabled in initview, so the spinner serves only as a load
                // indicator. The check avoids restarting the animation when a new load starts
                // while it already spins.
                if (!swipeRefreshLayout.isRefreshing()) {

                    swipeRefreshLayout.setRefreshing(true);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                swipeRefreshLayout.setRefreshing(false);


            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // When a sub-resource such as an image or script fails, the page is left as is.
                // Only a failed main document is replaced by the bundled error page.
                if (!request.isForMainFrame()) return;
                view.loadUrl("file:///android_asset/err.html");

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a substring match, so the detail page matches with any query string.
                // This screen finishes after opening DetailActivity, so pressing back there does
                // not return here. The booking branch below keeps this screen on the stack.
                if (url.contains("http://app-host.example/mobile/surround3/detail.php")) {
                    Intent intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_open_in, R.anim.activity_open_out);
                    finish();
                } else if (url.contains("http://weixin.travel.example/mobile/surround3/book.php")) {
                    Intent intent = new Intent(context, PaymentActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_open_in, R.anim.activity_open_out);
                } else {
                    view.loadUrl(url);
                }

                // Every branch returns true, which stops the WebView from handling the URL itself.
                // The else branch loads it explicitly instead.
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
        String ua = webSettings.getUserAgentString();
        if (versionName != null) {

            // For example, with version 1.2 the agent becomes the default string followed by
            // ";VIVIYOO_ANDROID;1.2;".
            webSettings.setUserAgentString(ua + ";VIVIYOO_ANDROID;" + versionName + ";");
        }
        webView.loadUrl(url);

    }

    private void initview() {
        webView = (WebView) findViewById(R.id.webview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        url = getIntent().getStringExtra("url");
        title = (TextView) findViewById(R.id.pay_text);
        back = (ImageView) findViewById(R.id.back);
        int[] colors = getResources().getIntArray(R.array.google_colors);

        swipeRefreshLayout.setColorSchemeColors(colors);

        swipeRefreshLayout.setProgressViewEndTarget(false, 400);
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Only a user swipe fires this listener; setRefreshing calls made from the
                // WebViewClient do not.
                webView.reload();

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first walks the WebView history. Only when there is no earlier page does it close
        // the screen, using the closing animation. Other keys fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();//返回上一页面
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();//退出
            overridePendingTransition(R.anim.activity_close_in, R.anim.activity_close_out);
            return true;
        }


        return super.onKeyDown(keyCode, event);

    }
}
