/*
 * Account tab built on BaseFragment: it loads the account page and exposes a JavaScript bridge
 * named "android" with only toast and cookie clearing, so the page cannot request the city
 * callback. Links to any other page open UserActivity for a result. When that activity returns
 * result code 1, BaseFragment reloads the account page.
 */
package com.fenmetix.viviyoo.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.fenmetix.viviyoo.R;
import com.fenmetix.viviyoo.activity.UserActivity;
import com.fenmetix.viviyoo.utils.ScreenUtil;

public class Fragment3 extends BaseFragment {
    @SuppressLint("JavascriptInterface")
    protected void initInterface (WebView webview) {
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void toast(String msg) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
            @JavascriptInterface
            public void clear() {
                CookieSyncManager.createInstance(getActivity());
                CookieManager.getInstance().removeAllCookie();
            }
        }, "android");
    }

    @Override
    protected void reload(WebView view, String url) {
        System.out.println(url);
        // Links back to the account page itself are dropped; because the base WebViewClient
        // returns true, the WebView stays where it is.
        if (!url.contains("http://weixin.viviyoo.com/mobile/surround3/account.html")){
            Intent intent = new Intent(getActivity(), UserActivity.class);
            intent.putExtra("url", url);
            // Request code 1; BaseFragment.onActivityResult reloads on result code 1 whatever the
            // request code.
            startActivityForResult(intent, 1);
            getActivity().overridePendingTransition(R.anim.activity_open_in, R.anim.activity_open_out);
        }
    }

    protected String getUrl () {
        return "http://weixin.viviyoo.com/mobile/surround3/account.html";
    }

    @Override
    protected int getLayoutId () {
        return R.layout.fragment_fragment3;
    }

    public void onResume() {
        super.onResume();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
            ScreenUtil.initSystemBar(getActivity(), R.color.transparent);
    }
}
