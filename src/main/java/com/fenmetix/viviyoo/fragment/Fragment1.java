/*
 * Home tab built on BaseFragment: it loads the surround3 index page, exposes a JavaScript bridge
 * named "android" and routes every link the page follows to a native screen. The bridge's
 * getLocation hands a callback name to the base Handler, which answers the page with the saved
 * city. Choosing a city opens the picker for a result, which the base onActivityResult saves
 * before reloading. The system bar is set to transparent both on resume and when the tab becomes
 * visible.
 */
package com.fenmetix.viviyoo.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenmetix.viviyoo.R;
import com.fenmetix.viviyoo.activity.CityChooseActivityNew;
import com.fenmetix.viviyoo.activity.DetailActivity;
import com.fenmetix.viviyoo.activity.SearchActivity;
import com.fenmetix.viviyoo.activity.ThemeActivity;
import com.fenmetix.viviyoo.bean.CityCallBack;
import com.fenmetix.viviyoo.utils.ScreenUtil;

public class Fragment1 extends BaseFragment {

    private WebView webView;

    @SuppressLint("JavascriptInterface")
    protected void initInterface (WebView webview) {
        webView =  webview;
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void toast(String msg) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
            @JavascriptInterface
            public void clear() {
                // createInstance is called before using CookieManager, which older platforms
                // require; all cookies are then removed.
                CookieSyncManager.createInstance(getActivity());
                CookieManager.getInstance().removeAllCookie();
            }

            @JavascriptInterface
            public void getLocation(String callback) {
                Gson gson = new Gson();
                // Expects JSON such as {"callback":"setCity"}, where the callback field names the
                // page function to call.
                CityCallBack cityCallBack = gson.fromJson(callback, CityCallBack.class);
                // Posted to the base Handler instead of calling loadUrl here, because bridge
                // methods run on a WebView background thread and the WebView must be used on the
                // UI thread.
                Message message = new Message();
                message.what = 1;
                message.obj = cityCallBack;
                handler.sendMessage(message);
            }
        }, "android");
    }

    @Override
    protected void reload(WebView view, String url) {
        // Checks run in order and use contains, so the first matching page wins. Search and detail
        // pages open their own activities with the URL, and any unmatched URL opens ThemeActivity.
        if (url.contains("http://weixin.viviyoo.com/mobile/surround3/search.html")) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_open_in, R.anim.activity_open_out);
        } else if (url.contains("http://weixin.viviyoo.com/mobile/surround3/detail.php")) {
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_open_in, R.anim.activity_open_out);
        } else if (url.contains("http://weixin.viviyoo.com/mobile/surround3/city.html")) {
            Intent intent = new Intent(getActivity(), CityChooseActivityNew.class);
            // Started for a result so that BaseFragment.onActivityResult can save a returned
            // "city" extra and reload when the result code is 2.
            startActivityForResult(intent, 2);
            getActivity().overridePendingTransition(R.anim.activity_open_in, R.anim.activity_open_out);
        } else {
            Intent intent = new Intent(getActivity(), ThemeActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_open_in, R.anim.activity_open_out);
        }
    }

    protected String getUrl () {
        return "http://weixin.viviyoo.com/mobile/surround3/index.html";
    }

    @Override
    protected int getLayoutId () {
        return R.layout.fragment_fragment1;
    }

    public void onResume() {
        Log.e("lalalala", "onResume");
        ScreenUtil.initSystemBar(getActivity(), R.color.transparent);
        super.onResume();
    }

    public void onPause() {
        Log.e("lalalala", "onPause");
        super.onPause();
    }

    /**
     * Also sets the system bar when the tab becomes visible, since visibility changes can happen
     * without onResume.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
            ScreenUtil.initSystemBar(getActivity(), R.color.transparent);
    }
}
