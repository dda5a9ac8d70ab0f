/*
 * Shows the WeChat pay result screen. onCreate registers this activity with the WeChat API as
 * handler of the launching intent, then loads the pay result page in a WebView. onResp turns the
 * payment error code into a Handler message. handleMessage reloads the page on success, or shows a
 * toast and closes on failure or cancel. onNewIntent repeats the handoff when a new intent
 * arrives, and leaving via back or the order link also calls ActivityCollector.finishAll.
 */
package com.fenmetix.viviyoo.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.fenmetix.viviyoo.R;
import com.fenmetix.viviyoo.activity.UserActivity;
import com.fenmetix.viviyoo.pay.Constants;
import com.fenmetix.viviyoo.utils.ActivityCollector;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    private IWXAPI api;
    private WebView webView;
    private ImageView back;
    private TextView title;
    private Context context;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stays null if the package lookup fails, and initWeb then leaves the user agent unchanged.
     */
    private String versionName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        context = this;
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        // Any onResp call made here runs before the views are assigned. onResp only posts
        // messages, and handleMessage runs after onCreate returns, once title and webView are set.
        api.handleIntent(getIntent(), this);

        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getPackageName(), 0);
            versionName = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // initview must run before initWeb and initListener, which use webView, swipeRefreshLayout
        // and back. The version lookup above must precede initWeb, which reads versionName.
        initview();
        initWeb();
        initJavaInterFace();
        initListener();
    }

    private void initview() {
        webView = (WebView) findViewById(R.id.webview);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.pay_text);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        //变色圆圈
        int[] colors = getResources().getIntArray(R.array.google_colors);
        swipeRefreshLayout.setColorSchemeColors(colors);
        //设置圆圈下拉的终点位置
        swipeRefreshLayout.setProgressViewEndTarget(false, 400);
        //关闭下拉刷新
        swipeRefreshLayout.setEnabled(false);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no URL loaded yet the tap does nothing; otherwise it closes this activity
                // and calls ActivityCollector.finishAll.
                if (webView.getUrl() != null) {
                    if (webView.getUrl().contains("http://pay.shop.example/H5/Pay/paySuccess")) {
                        finish();
                        ActivityCollector.finishAll();
                    } else {
                        finish();
                        ActivityCollector.finishAll();
                    }
                }
            }
        });
    }

    //H5调用的方法
    private void initJavaInterFace() {
    }

    //初始化网页
    private void initWeb() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Turns the spinner on at each page start; onPageFinished turns it off.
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
                // Errors from images, scripts and other subresources are ignored; only a failed
                // main page is replaced by the local error page.
                if (!request.isForMainFrame()) return;
                webView.loadUrl("file:///android_asset/err.html"); //assets目录下的err.html
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println(url);
                // The order page opens in UserActivity with the URL as the "url" extra, and this
                // screen and the collected activities close; any other URL loads in this WebView.
                // Returning true in both cases stops the WebView from handling the URL itself.
                if (url.contains("http://mobile.shop.example/mobile/surround3/order.html")) {
                    Intent intent = new Intent(context, UserActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    finish();
                    ActivityCollector.finishAll();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 设置 JavaScript 可用
        webSettings.setSupportZoom(true);          // 支持缩放
        webSettings.setBuiltInZoomControls(false);  // 设置显示缩放按钮
        webSettings.setUseWideViewPort(true);      // 支持 viewport
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setLoadWithOverviewMode(true);

        // Appends the app version to the default user agent, e.g. version 1.2 gives
        // "<default>;VIVIYOO_ANDROID;1.2;".
        String ua = webSettings.getUserAgentString();
        if (versionName != null) {
            webSettings.setUserAgentString(ua + ";VIVIYOO_ANDROID;" + versionName
                    + ";");
            Log.e("useragent", webSettings.getUserAgentString());
        }
        webView.loadUrl("http://pay.shop.example/H5/Pay/paySuccess");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() in step with the newest callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @SuppressLint("LongLogTag")
    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "onPayFinish, errCode = " + resp.errCode + resp.getType());
        // 5: 微信支付的回调
        if (resp.getType() == 5) {
            if (resp.errCode == 0) {
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            } else if (resp.errCode != -2) { // -1 及其余错误码都是支付失败
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            } else if (resp.errCode == -2) {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        } else {
            finish();
        }
    }

    /**
     * Created during construction on the main thread, so it posts to the main looper and
     * handleMessage may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //成功
                    title.setText("支付结果");
                    // Success reloads the same page initWeb loaded and keeps the activity open;
                    // failure and cancel finish it.
                    webView.loadUrl("http://pay.shop.example/H5/Pay/paySuccess");
                    break;
                case 1:
                    //支付失败
                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2:
                    //取消支付
                    Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };
}
