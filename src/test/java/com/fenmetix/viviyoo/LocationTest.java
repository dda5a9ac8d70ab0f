/*
 * Checks how a device location fix becomes a stored city, a page callback and a chooser result.
 * Each test sets a fix on LocationClient and runs the main looper so that the fix is delivered. It
 * then reads the city back from shared preferences, from the javascript: URL loaded into the home
 * WebView, or from the chooser's label and result. The location helper's client is expected to be
 * running when a test begins, and to stop after a fix or after a looper run with no fix. noFix
 * clears the fix after each test, so every test starts without one.
 */
package com.fenmetix.viviyoo;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.fenmetix.viviyoo.activity.AreaActivity;
import com.fenmetix.viviyoo.activity.CityChooseActivityNew;
import com.fenmetix.viviyoo.activity.MainActivity;
import com.fenmetix.viviyoo.utils.LocationInfoUtil;
import com.fenmetix.viviyoo.utils.SharePreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static com.fenmetix.viviyoo.Helpers.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Runs after every test, so a fix set by one test can't reach the next one and the no-fix
     * tests see no location at all.
     */
    @After
    public void noFix() {
        LocationClient.setDeviceFix(null);
    }

    /** Gives the simulated device a fix in Nanjing; delivered when the main looper next runs. */
    private static void fixInNanjing() {
        // The fix's city is 南京市, yet the stored city and the JS callback expect 南京 without the
        // trailing 市, while the chooser's label shows the full 南京市.
        BDLocation fix = new BDLocation();
        fix.setAddrStr("中国江苏省南京市玄武区北京东路");
        fix.setCity("南京市");
        fix.setLatitude(32.06);
        fix.setLongitude(118.79);
        LocationClient.setDeviceFix(fix);
    }

    private static String storedCity() {
        return new SharePreferenceUtils(RuntimeEnvironment.getApplication()).getString(SharePreferenceUtils.CITY);
    }

    /**
     * Reads the private locationClient field by reflection, because its started state is the only
     * sign that locating is still running; renaming that field makes this lookup throw
     * NoSuchFieldException.
     */
    private static boolean locating() throws Exception {
        Field client = LocationInfoUtil.class.getDeclaredField("locationClient");
        client.setAccessible(true);
        return ((LocationClient) client.get(LocationInfoUtil.getLocationInfo())).isStarted();
    }

    @Test
    public void startStoresLocatedCityAndStops() throws Exception {
        assertTrue(locating());
        fixInNanjing();
        // Idling delivers the fix. Afterwards the city is stored and the client must have stopped,
        // so one fix ends locating.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("南京", storedCity());
        assertFalse(locating());
    }

    @Test
    public void startWithoutFixStops() throws Exception {
        // With no fix set, a single looper run is enough for locating to stop, and no city is
        // stored, so the preference reads as null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(storedCity());
        assertFalse(locating());
    }

    @Test
    public void homePageGetsLocatedCity() throws Exception {
        fixInNanjing();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        WebView webView = (WebView) home.getView().findViewById(R.id.webview);
        // The JSON argument names the page function to call back, and the answer is a javascript:
        // URL loaded into the same WebView, here setCity("南京").
        js(webView, "getLocation", "{\"callback\":\"setCity\"}");
        assertEquals("javascript:setCity(\"南京\")", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void cityChooserOffersLocatedCity() {
        fixInNanjing();
        CityChooseActivityNew chooser = Robolectric.setupActivity(CityChooseActivityNew.class);
        assertEquals("南京市", ((TextView) chooser.findViewById(R.id.tv_location)).getText().toString());
        chooser.findViewById(R.id.rl_city_choose_location).performClick();
        // Result code 2, with the short city name in the "city" extra, is how the chooser hands a
        // located city back to its caller.
        assertEquals(2, shadowOf(chooser).getResultCode());
        assertEquals("南京", shadowOf(chooser).getResultIntent().getStringExtra("city"));
    }

    @Test
    public void cityChooserLocatesAgainAfterFailure() {
        CityChooseActivityNew chooser = Robolectric.setupActivity(CityChooseActivityNew.class);
        TextView location = (TextView) chooser.findViewById(R.id.tv_location);
        // With no fix, the label shows the failure text, and tapping the row must not close the
        // chooser. Only a tap on the label after a fix is set, followed by a looper run, relabels
        // it.
        assertEquals("定位失败，点击重新定位...", location.getText().toString());
        chooser.findViewById(R.id.rl_city_choose_location).performClick();
        assertFalse(chooser.isFinishing());
        fixInNanjing();
        location.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("南京市", location.getText().toString());
    }

    @Test
    public void fixWithoutCityKeepsStoredCity() throws Exception {
        Helpers.startBackend();
        // A city is stored first. The fix has an address but no city, and the same fix object then
        // loses its address too; neither AreaActivity launch may overwrite the stored city.
        new SharePreferenceUtils(RuntimeEnvironment.getApplication()).putString(SharePreferenceUtils.CITY, "南京");
        BDLocation fix = new BDLocation();
        fix.setAddrStr("中国西藏自治区阿里地区噶尔县");
        LocationClient.setDeviceFix(fix);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.setupActivity(AreaActivity.class);
        fix.setAddrStr(null);
        Robolectric.setupActivity(AreaActivity.class);
        assertEquals("南京", storedCity());
    }

    @Test
    public void areaStoresLocatedCityForItsLabel() throws Exception {
        Helpers.startBackend();
        // Idling before the fix is set lets any locating already under way stop, so the stored
        // city below can come only from AreaActivity's own start.
        shadowOf(Looper.getMainLooper()).idle();
        fixInNanjing();
        Robolectric.setupActivity(AreaActivity.class);
        assertEquals("南京", storedCity());
        AreaActivity area = Robolectric.setupActivity(AreaActivity.class);
        // The location label on a later AreaActivity returns the stored city in the "city" extra
        // of its result.
        area.findViewById(R.id.location).performClick();
        assertEquals("南京", shadowOf(area).getResultIntent().getStringExtra("city"));
    }
}
