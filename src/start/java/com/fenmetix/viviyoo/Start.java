package com.fenmetix.viviyoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.fenmetix.viviyoo.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a user would: the backend stand-in runs with the app's
 * http:// requests pointed at it, the simulated device has a fix, and the manifest's launcher
 * screen opens. Prints what the screen shows. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer(0);
        backend.proxyHttp();
        System.out.println("backend stand-in on port " + backend.port());
        BDLocation fix = new BDLocation();
        fix.setAddrStr("中国江苏省南京市玄武区北京东路");
        fix.setCity("南京市");
        LocationClient.setDeviceFix(fix);
        shadowOf(Looper.getMainLooper()).idle();

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        System.out.println("located city: " + new SharePreferenceUtils(context).getString(SharePreferenceUtils.CITY));
        for (Fragment page : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            WebView webView = (WebView) page.getView().findViewById(R.id.webview);
            System.out.println("page " + page.getClass().getSimpleName() + " loaded " + shadowOf(webView).getLastLoadedUrl());
        }
        backend.stop();
    }
}
