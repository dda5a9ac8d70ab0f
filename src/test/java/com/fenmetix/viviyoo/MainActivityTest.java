package com.fenmetix.viviyoo;

import android.webkit.WebView;

import com.fenmetix.viviyoo.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsHomeAndAccountPages() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
        assertEquals(2, fm.getFragments().size());
        WebView home = (WebView) fm.getFragments().get(0).getView().findViewById(R.id.webview);
        WebView account = (WebView) fm.getFragments().get(1).getView().findViewById(R.id.webview);
        assertEquals("http://weixin.viviyoo.com/mobile/surround3/index.html", shadowOf(home).getLastLoadedUrl());
        assertEquals("http://weixin.viviyoo.com/mobile/surround3/account.html", shadowOf(account).getLastLoadedUrl());
    }
}
