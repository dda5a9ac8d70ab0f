/*
 * Robolectric tests that drive the two city choosers, CityChooseActivityNew and AreaActivity,
 * through their city list, search box, letter sidebar, history grid and hot grid. They check the
 * city handed back, the history saved afterwards and the helper rules behind them. Every test
 * first calls Helpers.startBackend, and openChooser and openArea wait until their lists have
 * loaded before anything is touched.
 */
package com.fenmetix.viviyoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmetix.viviyoo.activity.AreaActivity;
import com.fenmetix.viviyoo.activity.CityChooseActivityNew;
import com.fenmetix.viviyoo.activity.MainActivity;
import com.fenmetix.viviyoo.bean.CityHistory;
import com.fenmetix.viviyoo.bean.SortModel;
import com.fenmetix.viviyoo.utils.CharacterParser;
import com.fenmetix.viviyoo.utils.PinyinComparator;
import com.fenmetix.viviyoo.utils.PrefUtils;
import com.fenmetix.viviyoo.utils.SharePreferenceUtils;
import com.fenmetix.viviyoo.wedgit.SideBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.fenmetix.viviyoo.Helpers.idleUntil;
import static com.fenmetix.viviyoo.Helpers.js;
import static com.fenmetix.viviyoo.Helpers.tapLink;
import static com.fenmetix.viviyoo.Helpers.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityChooseTest {

    /**
     * The ten hot cities in the order served; AreaActivity shows only the first nine.
     */
    private static final List<String> HOT = Arrays.asList("北京", "上海", "广州", "深圳", "杭州", "南京", "成都", "武汉", "西安", "苏州");

    @Before
    public void backend() throws Exception {
        Helpers.startBackend();
    }

    /**
     * Reads the adapter items from position from onward, taking the name of a SortModel or the
     * item itself as a String.
     */
    private static List<String> names(AdapterView<?> view, int from) {
        List<String> names = new ArrayList<>();
        for (int i = from; i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            names.add(item instanceof SortModel ? ((SortModel) item).name : (String) item);
        }
        return names;
    }

    /**
     * Sends only ACTION_DOWN at the middle of the letter's slot, (index + 0.5) × height / 27; with
     * no ACTION_UP the sidebar keeps that letter chosen, so a later touch in the same test fires
     * only for a different letter.
     */
    private static void touchLetter(Activity activity, int sideBarId, String letter) {
        SideBar sideBar = (SideBar) activity.findViewById(sideBarId);
        float y = (Arrays.asList(SideBar.letters).indexOf(letter) + 0.5f) * sideBar.getHeight() / SideBar.letters.length;
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
    }

    /**
     * The item view is null and the position doubles as the id.
     */
    private static void pick(AdapterView<?> view, int position) {
        view.performItemClick(null, position, position);
    }

    /**
     * Every pick is expected to end with result code 2 and a finishing activity, with the city in
     * the "city" extra.
     */
    private static String returned(Activity activity) {
        assertEquals(2, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent().getStringExtra("city");
    }

    private static CityChooseActivityNew openChooser() throws Exception {
        return openChooser(new Intent());
    }

    /**
     * Waits for more than one row because position 0 of this list is not a city, as names(list, 1)
     * and the count of 44 for 43 cities show.
     */
    private static CityChooseActivityNew openChooser(Intent intent) throws Exception {
        CityChooseActivityNew chooser = Robolectric.buildActivity(CityChooseActivityNew.class, intent).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.lv_city_list);
        idleUntil(() -> list.getAdapter().getCount() > 1);
        return chooser;
    }

    private static AreaActivity openArea() throws Exception {
        AreaActivity area = Robolectric.setupActivity(AreaActivity.class);
        AdapterView<?> list = (AdapterView<?>) area.findViewById(R.id.city_list);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        return area;
    }

    /**
     * Setting the text runs the screen's text watchers at once, so results can be checked on the
     * next line.
     */
    private static void type(Activity activity, int editId, String text) {
        ((TextView) activity.findViewById(editId)).setText(text);
    }

    @Test
    public void homePageCityLinkPicksTheCity() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        WebView home = (WebView) main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.webview);
        tapLink(home, "http://weixin.viviyoo.com/mobile/surround3/city.html");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CityChooseActivityNew.class.getName(), started.intent.getComponent().getClassName());
        CityChooseActivityNew chooser = openChooser(started.intent);
        type(chooser, R.id.cet_city_choose_edit, "xiamen");
        pick((AdapterView<?>) chooser.findViewById(R.id.lv_city_choose_result), 0);
        // Blanking the page first means the index URL checked below can only come from handling
        // the result.
        home.loadUrl("about:blank");
        shadowOf(main).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("http://weixin.viviyoo.com/mobile/surround3/index.html", shadowOf(home).getLastLoadedUrl());
        js(home, "getLocation", "{\"callback\":\"setCity\"}");
        assertEquals("javascript:setCity(\"厦门\")", shadowOf(home).getLastLoadedUrl());
    }

    @Test
    public void cityChooserListsSearchesAndPicks() throws Exception {
        CityHistory saved = new CityHistory();
        saved.cityData = new ArrayList<>(Arrays.asList("扬州", "桂林"));
        PrefUtils.setCityHistory(RuntimeEnvironment.getApplication(), saved);
        CityChooseActivityNew chooser = openChooser();
        ListView list = (ListView) chooser.findViewById(R.id.lv_city_list);
        // Skipping row 0 leaves the 43 city rows.
        List<String> cities = names(list, 1);
        assertEquals(43, cities.size());
        // Rows are grouped by initial only: 成都 (chengdu) comes before 长春 (changchun), and 西安, 厦门,
        // 西宁 follow each other under X, though full pinyin would order both groups differently.
        assertEquals(Arrays.asList("北京", "成都", "长春", "大连"), cities.subList(0, 4));
        assertEquals(Arrays.asList("西安", "厦门", "西宁"), cities.subList(36, 39));
        // Position 1 is 北京, the first B row, so its catalog shows B; position 7 is not the first
        // row of its letter and hides it.
        assertEquals("B", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.catalog)).getText().toString());
        assertEquals(View.GONE, list.getAdapter().getView(7, null, list).findViewById(R.id.catalog).getVisibility());
        AdapterView<?> history = (AdapterView<?>) chooser.findViewById(R.id.mgv_city_choose_list);
        AdapterView<?> hot = (AdapterView<?>) chooser.findViewById(R.id.mgv_city_choose_hotCity_list);
        assertEquals(Arrays.asList("扬州", "桂林"), names(history, 0));
        assertEquals(HOT, names(hot, 0));

        touchLetter(chooser, R.id.sb_city_choose_sidebar, "N");
        assertEquals(20, list.getSelectedItemPosition());
        touchLetter(chooser, R.id.sb_city_choose_sidebar, "I");
        assertEquals(0, list.getSelectedItemPosition());

        ListView results = (ListView) chooser.findViewById(R.id.lv_city_choose_result);
        type(chooser, R.id.cet_city_choose_edit, "南");
        // A Chinese query matches anywhere in the name, so 济南 is listed, in list order, ahead of
        // the N cities.
        assertEquals(Arrays.asList("济南", "南京", "南昌", "南宁"), names(results, 0));
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.srl_refresh).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.sb_city_choose_sidebar).getVisibility());
        // Pinyin queries ignore case and accept full pinyin.
        type(chooser, R.id.cet_city_choose_edit, "BEI");
        assertEquals(Arrays.asList("北京"), names(results, 0));
        type(chooser, R.id.cet_city_choose_edit, "changchun");
        assertEquals(Arrays.asList("长春"), names(results, 0));
        type(chooser, R.id.cet_city_choose_edit, "");
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.sb_city_choose_sidebar).getVisibility());

        type(chooser, R.id.cet_city_choose_edit, "hang");
        pick(results, 0);
        assertEquals("杭州", returned(chooser));
        chooser = openChooser();
        pick((AdapterView<?>) chooser.findViewById(R.id.lv_city_list), 2);
        assertEquals("成都", returned(chooser));
        chooser = openChooser();
        pick((AdapterView<?>) chooser.findViewById(R.id.mgv_city_choose_hotCity_list), 1);
        assertEquals("上海", returned(chooser));
        chooser = openChooser();
        pick((AdapterView<?>) chooser.findViewById(R.id.mgv_city_choose_list), 2);
        assertEquals("杭州", returned(chooser));
        // History trace from 扬州, 桂林: picking 杭州, 成都 and 上海 puts each in front, and picking history
        // row 2, 杭州, moves it to the front rather than adding a copy.
        assertEquals(Arrays.asList("杭州", "上海", "成都", "扬州", "桂林"),
                PrefUtils.getCityHistory(RuntimeEnvironment.getApplication()).cityData);

        chooser = openChooser();
        chooser.findViewById(R.id.back).performClick();
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void cityChooserHistoryKeepsEightWithoutRepeats() throws Exception {
        CityHistory saved = new CityHistory();
        saved.cityData = new ArrayList<>(Arrays.asList("天津", "青岛", "大连", "沈阳", "长春", "济南", "太原", "合肥"));
        PrefUtils.setCityHistory(RuntimeEnvironment.getApplication(), saved);
        CityChooseActivityNew chooser = openChooser();
        pick((AdapterView<?>) chooser.findViewById(R.id.mgv_city_choose_hotCity_list), 0);
        chooser = openChooser();
        pick((AdapterView<?>) chooser.findViewById(R.id.mgv_city_choose_list), 3);
        // Picking 北京 pushes out the ninth entry, 合肥, keeping eight; picking history row 3, 大连,
        // then moves it to the front without a duplicate.
        assertEquals(Arrays.asList("大连", "北京", "天津", "青岛", "沈阳", "长春", "济南", "太原"),
                names((AdapterView<?>) chooser.findViewById(R.id.mgv_city_choose_list), 0));
    }

    @Test
    public void cityChooserRefreshFetchesAgainAndReportsFailure() throws Exception {
        CityChooseActivityNew chooser = openChooser();
        Helpers.stopBackend();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) chooser.findViewById(R.id.srl_refresh);
        // Reads the private mListener field of SwipeRefreshLayout by reflection so a refresh can
        // be triggered without a swipe gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        idleUntil(() -> "请下拉刷新重试！".equals(toast()));
        // With the backend stopped the refresh fails, shows the toast and leaves the 44 loaded
        // rows in place.
        assertEquals(44, ((ListView) chooser.findViewById(R.id.lv_city_list)).getAdapter().getCount());
    }

    @Test
    public void areaListsSearchesAndPicks() throws Exception {
        SharePreferenceUtils prefs = new SharePreferenceUtils(RuntimeEnvironment.getApplication());
        // AreaActivity keeps history as one comma-separated string and reads the located city from
        // CITY.
        prefs.putString(SharePreferenceUtils.HISTORY, "扬州,桂林");
        prefs.putString(SharePreferenceUtils.CITY, "苏州");
        AreaActivity area = openArea();
        AdapterView<?> list = (AdapterView<?>) area.findViewById(R.id.city_list);
        // This list has no extra row: 43 items, with 北京 at 0.
        assertEquals(43, list.getAdapter().getCount());
        assertEquals(Arrays.asList("北京", "成都", "长春"), names(list, 0).subList(0, 3));
        assertEquals(Arrays.asList("扬州", "桂林"), names((AdapterView<?>) area.findViewById(R.id.his_gv), 0));
        // Nine hot cities are shown, and 苏州, the located city, is not among them.
        assertEquals(HOT.subList(0, 9), names((AdapterView<?>) area.findViewById(R.id.hot_gv), 0));

        ScrollView scrollView = (ScrollView) area.findViewById(R.id.scrollview);
        // Robolectric runs no scroll animation: both scrolls come within one animation gap, so they jump.
        touchLetter(area, R.id.sidrbar, "N");
        // The list scrolls to the header's height, as the screen measured it, plus the rows above N.
        int headHeight = area.findViewById(R.id.head).getMeasuredHeight();
        assertEquals(headHeight + list.getChildAt(19).getTop(), scrollView.getScrollY());
        touchLetter(area, R.id.sidrbar, "I");
        assertEquals(0, scrollView.getScrollY());

        TextView edit = (TextView) area.findViewById(R.id.filter_edit);
        shadowOf(area).setCurrentFocus(edit);
        InputMethodManager keyboard = (InputMethodManager) area.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(edit, 0);
        long now = SystemClock.uptimeMillis();
        // Touching a non-input view must hide the keyboard that was just shown.
        area.findViewById(R.id.location).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        type(area, R.id.filter_edit, "nan");
        AdapterView<?> results = (AdapterView<?>) area.findViewById(R.id.result);
        assertEquals(View.VISIBLE, results.getVisibility());
        // 济南 (jinan) is missing although its pinyin contains nan, so here pinyin text does not
        // match at the end of a name.
        assertEquals(Arrays.asList("南京", "南昌", "南宁"), names(results, 0));
        pick(results, 0);
        assertEquals("南京", returned(area));
        assertEquals("南京,扬州,桂林", prefs.getString(SharePreferenceUtils.HISTORY));

        area = openArea();
        pick((AdapterView<?>) area.findViewById(R.id.city_list), 1);
        assertEquals("成都", returned(area));
        area = openArea();
        pick((AdapterView<?>) area.findViewById(R.id.his_gv), 2);
        assertEquals("扬州", returned(area));
        area = openArea();
        pick((AdapterView<?>) area.findViewById(R.id.hot_gv), 0);
        assertEquals("北京", returned(area));
        area = openArea();
        area.findViewById(R.id.location).performClick();
        assertEquals("苏州", returned(area));
        // History trace from 南京, 扬州, 桂林: 成都, then 扬州 from history row 2, then 北京, then the located
        // 苏州 each go to the front, and an entry already present moves rather than repeats.
        assertEquals("苏州,北京,扬州,成都,南京,桂林", prefs.getString(SharePreferenceUtils.HISTORY));
        area = openArea();
        area.findViewById(R.id.back).performClick();
        // Back also reports code 2 but with no intent, so the caller gets no city.
        assertEquals(2, shadowOf(area).getResultCode());
        assertNull(shadowOf(area).getResultIntent());
    }

    @Test
    public void historyAndHotListRules() {
        // sortString starts a list from null, puts the new entry first, removes its earlier copy
        // and caps the list at eight by dropping the last; toHotList splits on semicolons, drops
        // the current city and keeps at most nine.
        assertEquals("b", SharePreferenceUtils.sortString(null, "b"));
        assertEquals("c,a,b", SharePreferenceUtils.sortString("a,b,c", "c"));
        assertEquals("i,a,b,c,d,e,f,g", SharePreferenceUtils.sortString("a,b,c,d,e,f,g,h", "i"));
        assertEquals("e,a,b,c,d,f,g,h", SharePreferenceUtils.sortString("a,b,c,d,e,f,g,h", "e"));
        assertEquals(Arrays.asList("a", "b", "d", "e", "f", "g", "h", "i", "j"), SharePreferenceUtils.toHotList("a;b;c;d;e;f;g;h;i;j", "c"));
        assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "j"), SharePreferenceUtils.toHotList("a;b;c;d;e;f;g;h;i;j", "x"));
    }

    @Test
    public void pinyinSortPutsOtherCharactersLast() {
        // Characters without pinyin stay as they are, and 厦 and 长 take their place-name readings.
        assertEquals("beijing2", CharacterParser.getInstance().getSelling("北京2"));
        assertEquals("xiamen", CharacterParser.getInstance().getSelling("厦门"));
        assertEquals("changchun", CharacterParser.getInstance().getSelling("长春"));
        List<SortModel> models = new ArrayList<>();
        for (String letter : new String[]{"#", "Z", "A", "#", "B"}) {
            SortModel model = new SortModel();
            model.sortLetters = letter;
            models.add(model);
        }
        Collections.sort(models, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (SortModel model : models) {
            order.append(model.sortLetters);
        }
        // Letters ascend and every "#" goes last.
        assertEquals("ABZ##", order.toString());
    }
}
