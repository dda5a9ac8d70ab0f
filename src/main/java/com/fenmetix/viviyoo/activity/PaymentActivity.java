/*
 * Hosts a payment web page in a WebView and connects it to native Alipay and WeChat payment. The
 * page calls the JavaScript object named android, and its pay method parses the order, fetches
 * signed payment fields from the server on a worker thread, then either runs PayTask or sends a
 * PayReq through the WeChat API. Worker threads and bridge calls report back only through handler
 * messages 0 to 5, which change the views on the main thread. shouldOverrideUrlLoading routes
 * navigation, and the activity registers with ActivityCollector so the payment-success and order
 * paths can close every tracked screen at once.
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
import com.google.gson.JsonSyntaxException;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.fenmetix.viviyoo.R;
import com.fenmetix.viviyoo.bean.PayAliResult;
import com.fenmetix.viviyoo.bean.PayInfo;
import com.fenmetix.viviyoo.bean.PayWxResult;
import com.fenmetix.viviyoo.bean.TitleInfo;
import com.fenmetix.viviyoo.pay.Constants;
import com.fenmetix.viviyoo.utils.ActivityCollector;
import com.fenmetix.viviyoo.utils.HttpUtils;

public class PaymentActivity extends AppCompatActivity {

    private WebView webView;
    private ImageView back;
    private TextView title;
    /**
     * Start address taken from the "url" extra. Besides the first load, its host decides which
     * links stay inside this WebView.
     */
    private String url;
    private View progressBar;
    private Context context;
    /**
     * WeChat API handle, created and registered in initPay. The WeChat branch of pay sends its
     * PayReq through it.
     */
    private IWXAPI msgApi;
    /**
     * App version appended to the user agent in initWeb. It stays null if the package lookup
     * fails, and then the user agent is left unchanged.
     */
    private String versionName = null;
    private TitleInfo titleInfo;
    /**
     * Used only as a loading spinner. Pulling is disabled in initview, and page events and handler
     * messages switch it on and off.
     */
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Registering here and removing in onDestroy lets ActivityCollector.finishAll close this
        // screen together with the other tracked ones.
        ActivityCollector.addActivity(this);
        context=this;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packages = pm.getPackageInfo(getPackageName(), 0);
            versionName= packages.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // Order matters. versionName must be set before initWeb builds the user agent. initview
        // must bind the views and read url before initWeb and initJavaInterFace use them. initPay
        // registers the WeChat API before the page is loaded and can ask for a payment.
        initPay();
        initview();
        initWeb();
        initJavaInterFace();
        initListener();
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the payment-success page the back arrow closes every tracked activity instead
                // of returning to earlier screens. getUrl() is null-checked because nothing may
                // have loaded yet.
                if(webView.getUrl() != null && webView.getUrl().contains("http://new.travel.example/H5/Pay/paySuccess")){
                    ActivityCollector.finishAll();
                }else{
                    finish();
                }
            }
        });
    }

    private void initPay() {
        msgApi = WXAPIFactory.createWXAPI(PaymentActivity.this, null);
        // Registration with Constants.APP_ID has to happen before msgApi.sendReq runs in the
        // WeChat branch of pay.
        msgApi.registerApp(Constants.APP_ID);
    }

    @SuppressLint("JavascriptInterface")
    private void initJavaInterFace() {

        // Exposed to page scripts as android. These methods are called on a WebView background
        // thread, so pay and sendInfo hand view changes to handler.
        webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void toast(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

            @JavascriptInterface
            public void pay(final String payJson) {
                System.out.println(payJson);
                final Gson gson = new Gson();
                final PayInfo payInfo = gson.fromJson(payJson, PayInfo.class);
                // order_type selects the provider: 2 is Alipay, 1 is WeChat, and any other value
                // does nothing.
                if (payInfo.order_type == 2) {
                    // The HTTP call and PayTask.pay both block until they finish, so they run on a
                    // new thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The page's order id and price go out as query parameters. The reply
                            // carries a status, a msg text and the Alipay fields.
                            String url = "http://weixin.travel.example/weixin/pay/alipay/app_alipay.php?sn=" + payInfo.order_id + "&amount=" + payInfo.price;

                            String result = HttpUtils.doGet(url);

                            Log.e("dadadasd", String.valueOf(result));


                            final PayAliResult payAliResult = fromJson(gson, result, PayAliResult.class);
                            // Null means no usable reply. Message 0 shows the network toast and
                            // stops the spinners.
                            if (payAliResult == null) {
                                handler.sendEmptyMessage(0);
                                return;
                            }
                            // Status 0 is a refusal from the server, and message 3 shows its msg.
                            // Status 1 carries the signed fields. Any other status ends the thread
                            // without a message.
                            if (payAliResult.status.equals(0)) {


                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = payAliResult;
                                handler.sendMessage(msg);

                            } else if (payAliResult.status == 1) {
                                StringBuffer sb = new StringBuffer();
                                // Keys are appended in this fixed order with the values unchanged,
                                // because the string, including the server's sign and sign_type,
                                // goes to PayTask as is.
                                sb.append("_input_charset=")
                                        .append(payAliResult.data._input_charset)
                                        .append("&body=")
                                        .append(payAliResult.data.body)
                                        .append("&notify_url=")
                                        .append(payAliResult.data.notify_url)
                                        .append("&out_trade_no=")
                                        .append(payAliResult.data.out_trade_no)
                                        .append("&partner=")
                                        .append(payAliResult.data.partner)
                                        .append("&payment_type=")
                                        .append(payAliResult.data.payment_type)
                                        .append("&seller_id=")
                                        .append(payAliResult.data.seller_id)
                                        .append("&service=")
                                        .append(payAliResult.data.service)
                                        .append("&sign=")
                                        .append(payAliResult.data.sign)
                                        .append("&sign_type=")
                                        .append(payAliResult.data.sign_type)
                                        .append("&subject=")
                                        .append(payAliResult.data.subject)
                                        .append("&total_fee=")
                                        .append(payAliResult.data.total_fee);
                                final String payInfoString = sb.toString();
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(PaymentActivity.this);
                                // 调用支付接口，获取支付结果
                                final String payResult = alipay.pay(payInfoString);
                                // "resultStatus" is 12 characters, so +14 also skips the two
                                // characters after it. For a result beginning
                                // resultStatus={9000};memo=..., indexOf is 0, end is 14 and
                                // substring(14, 18) is 9000.
                                int end = payResult.indexOf("resultStatus") + 14;
                                String resultStateCode = payResult.substring(end, end + 4);
                                // Only 9000 counts as success, and message 2 then loads
                                // payInfo.callbackUrl. Every other code is passed to message 5 as
                                // the string read above.
                                if (resultStateCode.equals("9000")) {
                                    Log.e("支付结果", "支付成功");

                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj=payInfo;
                                    handler.sendMessage(msg);
                                } else {

                                    Message msg = new Message();
                                    msg.what = 5;
                                    msg.obj = resultStateCode;
                                    handler.sendMessage(msg);
                                }

                            }
                        }
                    }).start();
                } else if (payInfo.order_type == 1) {

                    // Message 1 turns the spinners on before the request. When the request
                    // succeeds and the PayReq is sent, no message turns them off again.
                    Message msgpro = new Message();
                    msgpro.what = 1;
                    handler.sendMessage(msgpro);

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            String url = "http://weixin.travel.example/weixin/pay/WxpayAPI/example/jsapi.php?sn=" + payInfo.order_id + "&amount=" + payInfo.price;

                            String result = HttpUtils.doGet(url);
                            PayWxResult payWxResult = fromJson(gson, result, PayWxResult.class);
                            if (payWxResult == null) {
                                handler.sendEmptyMessage(0);
                                return;
                            }
                            // Same status rule as the Alipay reply: 0 shows the server's msg via
                            // message 3, 1 builds the request, and anything else is ignored.
                            if (payWxResult.status == 0) {


                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = payWxResult;
                                handler.sendMessage(msg);

                            } else if (payWxResult.status == 1) {
                                // Each PayReq field is copied from the server's data object, with
                                // packageValue read from the field named PACKAGE.
                                PayReq payReq = new PayReq();
                                payReq.appId = payWxResult.data.appid;
                                payReq.partnerId = payWxResult.data.partnerid;
                                payReq.prepayId = payWxResult.data.prepayid;
                                payReq.timeStamp = payWxResult.data.timestamp;
                                payReq.sign = payWxResult.data.sign;
                                payReq.packageValue = payWxResult.data.PACKAGE;
                                System.out.println(payReq.appId);
                                payReq.nonceStr = payWxResult.data.noncestr;

                                msgApi.sendReq(payReq);

                            }
                        }
                    }).start();
                }
            }

            @JavascriptInterface
            public void sendInfo(String info) {
                Gson gson = new Gson();
                // The parsed title is stored in titleInfo and also passed in message 4, because
                // the TextView may only be changed on the main thread.
                titleInfo = gson.fromJson(info, TitleInfo.class);

                Message msg = new Message();
                msg.what = 4;
                msg.obj = titleInfo;
                handler.sendMessage(msg);

            }
        }, "android");
    }

    /** 解析后台的回复，请求失败或回复不是 JSON 时为 null */
    private static <T> T fromJson(Gson gson, String json, Class<T> type) {
        try {
            // Gson throws JsonSyntaxException on malformed text and returns null for null input.
            // Both cases reach the callers as null, which they treat as a network failure.
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    private void initWeb() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the spinner and onPageFinished hides it. The guard skips
                // the call when the spinner is already shown.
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
                // Failed images, scripts and other subresources are ignored. Only a failed main
                // page is replaced with the bundled err.html.
                if (!request.isForMainFrame()) return;
                view.loadUrl("file:///android_asset/err.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Every navigation is handled here and true is returned, so WebView never loads a
                // URL on its own. Booking and payment pages open a new PaymentActivity, and the
                // order page opens UserActivity and then finishAll runs. Same-host links load in
                // place, and anything else goes to an external app through ACTION_VIEW.
                if (url.contains("http://weixin.travel.example/mobile/surround3/book.php")) {

                    Intent intent = new Intent(context, PaymentActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);

                } else if (url.contains("http://weixin.travel.example/mobile/surround3/payment.php")) {
                    Intent intent = new Intent(context, PaymentActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);

                } else if (url.contains("http://weixin.travel.example/mobile/surround3/order.html")) {
                    Intent intent = new Intent(context, UserActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    ActivityCollector.finishAll();

                } else if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(PaymentActivity.this.url).getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }

                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page scripts and the android bridge to work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        String userAgent = webSettings.getUserAgentString();
        if (versionName != null) {
            // With version 1.2, for example, the default agent gains ";VIVIYOO_ANDROID;1.2;" at
            // its end.
            webSettings.setUserAgentString(userAgent + ";VIVIYOO_ANDROID;" + versionName + ";");
        }
        // This first load fires onPageStarted, which shows the spinner until the page finishes.
        webView.loadUrl(url);
    }

    private void initview() {
        webView = (WebView) findViewById(R.id.webview);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.pay_text);
        progressBar = findViewById(R.id.progress_bar);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        // There is no default value. The screen relies on the caller setting a "url" extra, as
        // shouldOverrideUrlLoading does when it opens another PaymentActivity.
        url = getIntent().getStringExtra("url");
        int[] colors = getResources().getIntArray(R.array.google_colors);
        swipeRefreshLayout.setColorSchemeColors(colors);
        // The spinner comes to rest 400 pixels down, without scaling.
        swipeRefreshLayout.setProgressViewEndTarget(false, 400);
        // Pulling is off, so the layout only shows the spinner that setRefreshing drives.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
    }

    /**
     * Applies results from the bridge and worker threads on the main thread: 0 network failure, 1
     * busy, 2 Alipay success, 3 refusal text from the server, 4 page title, 5 other Alipay result
     * code.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case 0:
                    Toast.makeText(context, "您的网络不给力", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 1:
                    progressBar.setVisibility(View.VISIBLE);
                    if (!swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(true);
                    }

                    break;
                case 2:
                    PayInfo payInfo= (PayInfo) msg.obj;
                    // Loads the callbackUrl from the page's own PayInfo and changes the title to
                    // the payment-result text.
                    webView.loadUrl(payInfo.callbackUrl);
                    title.setText("支付结果");
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);

                    break;
                case 3:

                    // The payload type shows which provider refused, but both branches just toast
                    // msg and stop the spinners.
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
                case 5:
                    String resultCode = (String) msg.obj;
                    // Going by the toasts, 4000 means failed, 6001 cancelled and 8000 still
                    // processing. Any other code shows nothing.
                    if (resultCode.equals("4000")) {
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    } else if (resultCode.equals("6001")) {
                        Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show();
                    } else if (resultCode.equals("8000")) {
                        Toast.makeText(context, "订单正在处理中", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, back leaves the payment or booking page and restores the matching title.
        // On any other page with history the event falls through to super.onKeyDown. Without
        // history the activity closes with the close animation.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if (webView.getUrl().contains("http://weixin.travel.example/mobile/surround3/payment.php?")) {
                webView.goBack();
                title.setText(R.string.payment);
                return true;
            } else if (webView.getUrl().contains("http://weixin.travel.example/mobile/surround3/book.php?")) {
                webView.goBack();
                title.setText(R.string.data_choose);
                return true;
            }

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_close_in, R.anim.activity_close_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing this activity keeps finished screens out of later finishAll calls.
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears any spinner still on when the user comes back, such as the one message 1 starts
        // for a WeChat payment.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }
}
