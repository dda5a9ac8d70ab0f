/*
 * Hosts user-account web pages in a WebView and carries out payments the page requests. Page
 * script calls the "android" bridge. sendInfo sets the header title, and pay chooses Alipay or
 * WeChat by order_type. pay then fetches signed order data from the app server on a worker thread
 * and hands it to the matching SDK. Workers never touch views; they post to the main-thread
 * handler with codes 0 (network error), 1 (show progress), 2 (Alipay success), 3 (server refusal)
 * and 4 (title). Leaving through back, the back button or the account page sets result code 1.
 */
package com.fenmetix.viviyoo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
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

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.fenmetix.viviyoo.R;
import com.fenmetix.viviyoo.bean.PayAliResult;
import com.fenmetix.viviyoo.bean.PayInfo;
import com.fenmetix.viviyoo.bean.PayWxResult;
import com.fenmetix.viviyoo.bean.TitleInfo;
import com.fenmetix.viviyoo.utils.HttpUtils;

public class UserActivity extends AppCompatActivity {


    /**
     * Null when the package lookup fails, and the user agent is then left unmodified.
     */
    private String versionName = null;

    private WebView webView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private String url;
    /**
     * Overlay shown while a WeChat order is being prepared. It is hidden by a result message or
     * when the screen resumes.
     */
    private View progressBar;
    private TextView title;
    private Context context;
    //微信支付API
    private IWXAPI msgApi;

    private TitleInfo titleInfo;
    private ImageView back;

    /**
     * Runs on the main looper, so it is the only place the payment flow changes views. Codes not
     * listed are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 2:
                    PayInfo payInfo = (PayInfo) msg.obj;

                    // Only the Alipay path sends code 2. The page at the order's callbackUrl shows
                    // the outcome, and the header is given fixed result text.
                    webView.loadUrl(payInfo.callbackUrl);
                    title.setText("支付结果");

                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 0:
                    Toast.makeText(context, "您的网络不给力", Toast.LENGTH_SHORT).show();
                    break;
                case 3:

                    // Code 3 carries the server's refusal for either payment type: its msg is
                    // shown and both indicators are cleared.
                    if (msg.obj instanceof PayAliResult) {

                        PayAliResult payAliResult = (PayAliResult) msg.obj;
                        Toast.makeText(context, payAliResult.msg, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);

                    } else if (msg.obj instanceof PayWxResult) {
                        progressBar.setVisibility(View.GONE);
                        PayWxResult payWxResult = (PayWxResult) msg.obj;
                        Toast.makeText(context, payWxResult.msg, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    break;
                case 4:
                    TitleInfo titleInfo = (TitleInfo) msg.obj;
                    title.setText(titleInfo.title);

                    break;
                case 1:
                    // Sent only by the WeChat path, before its network request. The spinner is
                    // also started unless it is already running.
                    progressBar.setVisibility(View.VISIBLE);
                    if (!swipeRefreshLayout.isRefreshing()) {

                        swipeRefreshLayout.setRefreshing(true);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        context = this;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);

            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // initPay runs before the bridge is exposed, so msgApi already exists when the page can
        // call pay.
        initPay();


        // initview assigns the views and the url that initWeb, the bridge and the listener use, so
        // it must run before them.
        initview();

        initWeb();

        initJavaInterFace();

        initListener();
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Result code 1 with no data tells the caller that this screen closed. The same
                // code is set on every exit path here.
                setResult(1, null);
                finish();

            }
        });
    }


    private void initPay() {
        msgApi = WXAPIFactory.createWXAPI(this, null);
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WX_APP_ID");
    }

    @SuppressLint("JavascriptInterface")
    private void initJavaInterFace() {
        webView.addJavascriptInterface(new Object() {


            @JavascriptInterface
            public void toast(String str) {
                Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
            }

            @JavascriptInterface
            public void sendInfo(String titleInfoJson) {
                Gson gson = new Gson();
                // The value is stored in the field and posted as code 4, because bridge methods
                // run on a WebView thread rather than the main thread.
                titleInfo = gson.fromJson(titleInfoJson, TitleInfo.class);

                Message message = new Message();
                message.what = 4;
                message.obj = titleInfo;
                handler.sendMessage(message);
            }

            @JavascriptInterface
            public void pay(String PayJson) {

                final Gson gson = new Gson();


                // order_type 2 selects Alipay and 1 selects WeChat; any other value does nothing.
                final PayInfo payInfo = gson.fromJson(PayJson, PayInfo.class);
                Log.e("payDebug", payInfo.callbackUrl);
                if (payInfo.order_type == 2) {//2:支付宝,1:微信


                    // HttpUtils.doGet performs network I/O and PayTask.pay blocks until the Alipay
                    // flow ends, so both run off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {


                                String httpResult = HttpUtils.doGet("http://app-host.example/weixin/pay/alipay/app_alipay.php?sn=" + payInfo.order_id + "&amount=" + payInfo.price);

                                PayAliResult alipayInfo = gson.fromJson(httpResult, PayAliResult.class);
                                // Status 0 means the server refused the order, and its message is
                                // shown through code 3.
                                if (alipayInfo.status.equals(0)) {
                                    Message message = new Message();
                                    message.what = 3;
                                    message.obj = alipayInfo;
                                    handler.sendMessage(message);

                                } else if (alipayInfo.status == 1) {
                                    // Builds the order string as key=value pairs joined by "&", in
                                    // alphabetical key order with total_fee last and no trailing
                                    // separator. The values are appended exactly as the server
                                    // returned them.
                                    StringBuffer sb = new StringBuffer();
                                    sb.append("_input_charset=").append(alipayInfo.data._input_charset).append("&");
                                    sb.append("body=").append(alipayInfo.data.body).append("&");
                                    sb.append("notify_url=").append(alipayInfo.data.notify_url).append("&");
                                    sb.append("out_trade_no=").append(alipayInfo.data.out_trade_no).append("&");
                                    sb.append("partner=").append(alipayInfo.data.partner).append("&");
                                    sb.append("payment_type=").append(alipayInfo.data.payment_type).append("&");
                                    sb.append("seller_id=").append(alipayInfo.data.seller_id).append("&");
                                    sb.append("service=").append(alipayInfo.data.service).append("&");
                                    sb.append("sign=").append(alipayInfo.data.sign).append("&");
                                    sb.append("sign_type=").append(alipayInfo.data.sign_type).append("&");
                                    sb.append("subject=").append(alipayInfo.data.subject).append("&");
                                    sb.append("total_fee=").append(alipayInfo.data.total_fee);

                                    PayTask payTask = new PayTask(UserActivity.this);
                                    String aliPayResult = payTask.pay(sb.toString());
                                    // Skips the 12-character key plus the two characters after it.
                                    // For example, for a result beginning resultStatus={9000};,
                                    // indexOf gives 0, start is 14, and substring(14, 18) is
                                    // "9000". Only 9000 counts as success; any other status sends
                                    // no message.
                                    int start = aliPayResult.indexOf("resultStatus") + 14;
                                    String resultStatus = aliPayResult.substring(start, start + 4);
                                    if (resultStatus.equals("9000")) {
                                        Message message = new Message();
                                        message.what = 2;
                                        message.obj = payInfo;
                                        handler.sendMessage(message);
                                    }

                                }

                            } catch (Exception e) {
                                // Any exception in the thread, whether from the request, the JSON
                                // parsing or the result parsing, is reported as the network toast.
                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);
                            }

                        }
                    }).start();

                } else if (payInfo.order_type == 1) {

                    // Unlike the Alipay path, this one shows progress before the request. onResume
                    // clears it when the screen returns to the front.
                    Message message = new Message();
                    message.what = 1;

                    handler.sendMessage(message);


                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {


                                String httpResult = HttpUtils.doGet("http://app-host.example/weixin/pay/WxpayAPI/example/jsapi.php?sn=" + payInfo.order_id + "&amount=" + payInfo.price);
                                PayWxResult payWxResult = gson.fromJson(httpResult, PayWxResult.class);


                                // Status 0 means the server refused the order. Status 1 means data
                                // holds the signed fields that are copied into the PayReq below.
                                if (payWxResult.status == 0) {
                                    Message message = new Message();
                                    message.what = 3;
                                    message.obj = payWxResult;
                                    handler.sendMessage(message);

                                } else if (payWxResult.status == 1) {

                                    PayReq req = new PayReq();
                                    req.appId = payWxResult.data.appid;
                                    req.partnerId = payWxResult.data.partnerid;
                                    req.prepayId = payWxResult.data.prepayid;
                                    req.timeStamp = payWxResult.data.timestamp;
                                    req.sign = payWxResult.data.sign;
                                    req.packageValue = payWxResult.data.PACKAGE;
                                    System.out.println(req.appId);
                                    req.nonceStr = payWxResult.data.noncestr;
                                    // Hands the request to the WeChat SDK. This thread posts
                                    // nothing afterwards, so the outcome is not reported through
                                    // the handler.
                                    msgApi.sendReq(req);


                                }

                            } catch (Exception e) {
                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);
                            }

                        }
                    }).start();

                }
            }


        }, "android");
    }

    private void initWeb() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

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
                if (!request.isForMainFrame()) return;
                // The toast is shown before the bundled error page replaces the failed main
                // document. Sub-resource errors have already returned above.
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
                view.loadUrl("file:///android_asset/err.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Reaching the account page closes this screen with result 1.
                if (url.contains("http://app-host.example/mobile/surround3/account.html")) {
                    setResult(1, null);
                    finish();
                } else if (url.contains("http://app-host.example/mobile/surround3/detail.php")) {
                    Intent intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    // DetailActivity opens on top, and this screen stays on the stack.
                    return true;
                } else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(UserActivity.this.url).getHost())) {
                    // 别的网站不在带支付接口的页面里打开，交给浏览器
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                webView.loadUrl(url);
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

        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.pay_text);
        progressBar = findViewById(R.id.progress_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        url = getIntent().getStringExtra("url");
        int[] colors = getResources().getIntArray(R.array.google_colors);

        swipeRefreshLayout.setColorSchemeColors(colors);

        // Sets the spinner's end position to 400 pixels, unscaled. The gesture is disabled on the
        // next line, so only code drives the spinner.
        swipeRefreshLayout.setProgressViewEndTarget(false, 400);
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                webView.reload();

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back normally steps through the WebView history. On the login page it instead leaves
        // with result 1 and the closing animation, and with no history it leaves the same way.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {

            if (webView.getUrl().contains("http://app-host.example/mobile/surround3/login.html")) {
                setResult(1, null);
                finish();//退出
                overridePendingTransition(R.anim.activity_close_in, R.anim.activity_close_out);
            }
            webView.goBack();//返回上一页面
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1, null);
            finish();//退出
            overridePendingTransition(R.anim.activity_close_in, R.anim.activity_close_out);
            return true;
        }


        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {
        super.onResume();

       // Clears any indicators left on while another app, such as a payment app, was in front. On
       // the WeChat path no handler message ends the progress, so this is what hides it.
       progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);

    }
}
