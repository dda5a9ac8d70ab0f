/*
 * Base class for tabs that each show one web page in a WebView wrapped by a SwipeRefreshLayout.
 * Subclasses supply the layout, the start URL, the JavaScript bridge and a reload hook.
 * onCreateView wires the views, configures and loads the page, then lets the subclass add its
 * bridge. Every link the page follows is intercepted: phone links open the dialer and everything
 * else goes to reload. A shared Handler runs page and bridge work on the main thread, and
 * onActivityResult reloads the start page when a child screen returns result 1 or 2.
 */
package com.fenmetix.viviyoo.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fenmetix.viviyoo.R;
import com.fenmetix.viviyoo.bean.CityCallBack;
import com.fenmetix.viviyoo.utils.SharePreferenceUtils;

public abstract class BaseFragment extends Fragment{

    private FragmentActivity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private WebView webview;
    /**
     * Read in onCreate from the package info and appended to the user agent. It stays null if the
     * lookup fails, and then the default user agent is kept.
     */
    private String versionName = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (  PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutId(), container, false);
        webview = (WebView) view.findViewById(R.id.webview);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        activity = getActivity();

        // These steps must run after the views are found above. initWeb already loads getUrl(),
        // and versionName is ready by then because onCreate runs before onCreateView.
        initSwipeRefreshLayout();
        initWeb();
        initListener();
        initInterface(webview);
        return view;
    }

    private void initListener () {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webview.loadUrl(getUrl());
            }
        });

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("huang", "onPageStarted");
                super.onPageStarted(view, url, favicon);
                if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                }
                // Queues message 2 to clear the spinner after 5000 ms in case onPageFinished is
                // never reached. Each page start queues another such message.
                Message message = new Message();
                message.what = 2;
                handler.sendMessageDelayed(message, 5000);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("huang", "onPageFinished");
                super.onPageFinished(view, url);
                swipeRefreshLayout.setRefreshing(false);
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e("huang", "onReceivedError");
                super.onReceivedError(view, request, error);
                // Sub-resource failures are ignored. Only a failed main page shows the toast and
                // the bundled error page.
                if (!request.isForMainFrame()) return;
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
                view.loadUrl("file:///android_asset/err.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing "tel:" is treated as a phone link. The number is everything
                // after its first occurrence, so "tel:12345" gives "12345", which is rebuilt into
                // a tel: Uri for ACTION_DIAL.
                if (url.contains("tel:")) {
                    int start = url.indexOf("tel:") + "tel:".length();
                    int end = url.length();
                    String tel = url.substring(start, end);
                    Uri uri = Uri.parse("tel:" + tel);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(uri);
                    activity.startActivityForResult(intent, 6);
                } else {
                    reload(view, url);
                }
                // Returning true for every URL means the WebView never navigates on its own;
                // non-phone links are handled only by the subclass's reload.
                return true;
            }



        });

    }

    protected abstract void reload(WebView view, String url);

    /**
     * Created on the main thread when the fragment is constructed, so messages posted from bridge
     * threads or delayed callbacks run on the UI thread. Message 0 shows the network toast, 1
     * calls a page callback with the saved city, and 2 hides the refresh spinner.
     */
    Handler handler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getActivity(), "您的网络不给力",Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String city = new SharePreferenceUtils(getActivity()).getString(SharePreferenceUtils.CITY);
                    CityCallBack cityCallBack = (CityCallBack) msg.obj;
                    // Invokes the page function named in the callback, passing the city in quotes.
                    // For example, callback "setCity" with city "B" gives javascript:setCity("B").
                    webview.loadUrl("javascript:" + cityCallBack.callback + "(\"" + city + "\")");
                    break;
                case 2:
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
            }
        }
    };

    private void initSwipeRefreshLayout () {
        int[] colors = getResources().getIntArray(R.array.google_colors);
        swipeRefreshLayout.setColorSchemeColors(colors);
        swipeRefreshLayout.setProgressViewEndTarget(false, 400);
        swipeRefreshLayout.setRefreshing(false);
        // Pull-to-refresh is disabled; the spinner is driven only by the page callbacks in
        // initListener.
        swipeRefreshLayout.setEnabled(false);
    }

    private void initWeb () {
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // With no cache, every load fetches the page again, including the reloads after returning
        // from a child screen.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        String ua = webSettings.getUserAgentString();
        // Appends a marker and the app version to the default user agent, giving
        // "<default>;VIVIYOO_ANDROID;X;" for versionName "X".
        if (versionName != null) {
            webSettings.setUserAgentString(ua+";VIVIYOO_ANDROID;" + versionName +";");  //增加额外ua
        }
        webview.loadUrl(getUrl());
    }

    protected abstract String getUrl ();

    protected abstract int getLayoutId ();

    protected abstract void initInterface (WebView webview);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode, so any child screen returning 1 reloads the
        // start page. Result 2 also saves the "city" extra, which needs a non-null data intent.
        switch (resultCode) {
            case 1:    //当是用户界面的时候
                webview.loadUrl(getUrl());
                break;
            case 2:    //选择城市之后
                new SharePreferenceUtils(getActivity()).putString(SharePreferenceUtils.CITY, data.getStringExtra("city"));
                webview.loadUrl(getUrl());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
