/*
 * Lets the user pick a city and returns it to the caller as result code 2 with a "city" extra.
 * onCreate finds the views, loads saved history from shared preferences, and starts a task with
 * the city-list and hot-city URLs. It then shows the stored location and attaches adapters and
 * listeners. The public updateCityListData replaces the sorted city list and the hot cities. The
 * letter side bar scrolls the outer ScrollView, and the search box filters the full list into a
 * separate result list. Every pick is saved to history before the activity finishes, and touches
 * outside EditText fields hide the keyboard.
 */
package com.fenmetix.viviyoo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmetix.viviyoo.R;
import com.fenmetix.viviyoo.adapter.GridViewAdapter;
import com.fenmetix.viviyoo.adapter.SearchResultAdapter;
import com.fenmetix.viviyoo.adapter.SortAdapter;
import com.fenmetix.viviyoo.bean.CityResult;
import com.fenmetix.viviyoo.bean.HotCity;
import com.fenmetix.viviyoo.bean.SortModel;
import com.fenmetix.viviyoo.task.GetDataTask;
import com.fenmetix.viviyoo.utils.CharacterParser;
import com.fenmetix.viviyoo.utils.LocationUtils;
import com.fenmetix.viviyoo.utils.PinyinComparator;
import com.fenmetix.viviyoo.utils.SharePreferenceUtils;
import com.fenmetix.viviyoo.wedgit.CityListView;
import com.fenmetix.viviyoo.wedgit.ClearEditText;
import com.fenmetix.viviyoo.wedgit.MyGridView;
import com.fenmetix.viviyoo.wedgit.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AreaActivity extends AppCompatActivity {
    private ImageView back;
    private Context context;
    private TextView dialog;
    private TextView location;
    private InputMethodManager inputMethodManager;
    private SortAdapter listViewAdapter;
    private LinearLayout area_ll;
    private CharacterParser characterParser;
    /**
     * Kept sorted by pinyinComparator; the city list's click handler indexes this field directly,
     * so it must match the row order the adapter shows.
     */
    private List<SortModel> fullData;
    /**
     * Cleared and refilled in place by filterData; the search result click handler indexes this
     * same list.
     */
    private List<SortModel> filterDataList;
    /**
     * Refilled in place by upDateHistory rather than reassigned.
     */
    private List<String> historyList;
    /**
     * Reassigned by hotCityToList; the hot grid's click handler reads the field, so it sees the
     * newest list.
     */
    private List<String> hotCityList;
    private PinyinComparator pinyinComparator;

    private LinearLayout head;
    private MyGridView his_gridView;
    private MyGridView hot_gridView;
    private ScrollView scrollView;
    private MyGridView around_gridView;

    private LinearLayout his_ll;
    private LinearLayout hot_ll;
    private LinearLayout around_ll;

    private SideBar sideBar;
    private CityListView sortListView;
    private ClearEditText clearEditText;
    private ListView searshList;
    private SearchResultAdapter searchResultAdapter;
    private GridViewAdapter historyAdapter;
    private GridViewAdapter hotCityAdapter;
    /**
     * Header height, recomputed on every side bar letter change before scrolling.
     */
    private int measuredHeight;
    private SharePreferenceUtils sharePreferenceUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area);
        context = this;
        // Order matters: initView creates the lists and finds his_ll and scrollView, which
        // getHistoryData uses. getHistoryData creates sharePreferenceUtils, which location()
        // reads. initAdapter needs every list, and setupUI needs area_ll.
        initView();
        getHistoryData();
        getCityData();
        location();
        initAdapter();
        initListener();
        setupUI(area_ll);
    }

    private void initAdapter() {
        // fullData is still the empty list from initView here; real data arrives through
        // updateCityListData.
        listViewAdapter = new SortAdapter(this, fullData);
        sortListView.setAdapter(listViewAdapter);
        historyAdapter = new GridViewAdapter(this, historyList, his_ll);
        his_gridView.setAdapter(historyAdapter);
        // Each header section is hidden when its list is empty, so an empty grid takes no space.
        if (historyList.size() != 0) {
            his_ll.setVisibility(View.VISIBLE);
        } else {
            his_ll.setVisibility(View.GONE);
        }
        searchResultAdapter = new SearchResultAdapter(this, filterDataList);
        searshList.setAdapter(searchResultAdapter);
        hotCityAdapter = new GridViewAdapter(this, hotCityList, hot_ll);
        hot_gridView.setAdapter(hotCityAdapter);
        if (hotCityList.size() != 0) {
            hot_ll.setVisibility(View.VISIBLE);
        } else {
            hot_ll.setVisibility(View.GONE);
        }
    }

    private void location() {
        // The label is filled right away from whatever city is stored now; updateLocation is
        // public so it can be called again to refresh the label.
        LocationUtils.location(this, sharePreferenceUtils);
        updateLocation();
    }

    public void updateLocation() {
        String city = sharePreferenceUtils.getString(SharePreferenceUtils.CITY);
        location.setText(city);
    }

    public void updateCityListData(CityResult cityResult, HotCity hotCity) {
        // Builds a fresh list and reassigns the field, then hands it to the adapter with
        // updateListView. The search box only sees it on its next text change.
        fullData = fullDataList(cityResult);
        Collections.sort(fullData, pinyinComparator);
        System.out.println(fullData);
        listViewAdapter.updateListView(fullData);
        hotCityToList(hotCity);
    }

    private void hotCityToList(HotCity hotCity) {
        // The currently stored city is passed along with the fetched hot cities to build the
        // grid's list.
        hotCityList = SharePreferenceUtils.toHotList(hotCity.data, sharePreferenceUtils.getString(SharePreferenceUtils.CITY));
        hotCityAdapter.updateListView(hotCityList);
        if (hotCityList.size() != 0) {
            hot_ll.setVisibility(View.VISIBLE);
            // Re-measures the scroll view with no size limits after the hot section becomes
            // visible.
            scrollView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        } else {
            hot_ll.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A position of -1 scrolls to the top. Any other nonnegative position scrolls to
                // the header height plus the heights of all rows before it; for example, a 300px
                // header and three 60px rows before position 3 give 480. Other negative values do
                // nothing.
                int position = listViewAdapter.getPositionForSection(s.charAt(0));
                if (position == -1) {
                    scrollView.smoothScrollTo(0, 0);
                } else if (position >= 0) {
                    head.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    measuredHeight = head.getMeasuredHeight();
                    scrollView.smoothScrollTo(0, measuredHeight + getHeight(sortListView, position));
                }
            }
        });
        clearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every change, including deletions back to an empty box, which
                // copies the whole list.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE, so the result list keeps its layout space while the
                // box is empty.
                if (s.toString().isEmpty()) {
                    searshList.setVisibility(View.INVISIBLE);
                } else {
                    searshList.setVisibility(View.VISIBLE);
                }
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every pick path does the same three steps: set result 2 with the name, push the
                // name onto history, then finish.
                setResult(2, new Intent().putExtra("city", fullData.get(position).name));
                upDateHistory(fullData.get(position).name);
                finish();
            }
        });
        searshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(2, new Intent().putExtra("city", filterDataList.get(position).name));
                upDateHistory(filterDataList.get(position).name);
                finish();
            }
        });
        his_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(2, new Intent().putExtra("city", historyList.get(position)));
                upDateHistory(historyList.get(position));
                finish();
            }
        });
        hot_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(2, new Intent().putExtra("city", hotCityList.get(position)));
                upDateHistory(hotCityList.get(position));
                finish();
            }
        });
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label's text is returned as is, so a pick here returns whatever the stored
                // city currently is.
                setResult(2, new Intent().putExtra("city", location.getText()));
                upDateHistory((String) location.getText());
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back uses the same result code 2 as a pick but with no data, so the caller must
                // check the Intent for null.
                setResult(2, null);
                finish();
            }
        });
    }

    /**
     * 从SharedPerferences获取历史记录的文本
     */
    private void getHistoryData() {
        // The preferences helper is created here, so this method must run before location(),
        // hotCityToList and upDateHistory.
        sharePreferenceUtils = new SharePreferenceUtils(context);
        String history = sharePreferenceUtils.getString(SharePreferenceUtils.HISTORY);
        historyList = SharePreferenceUtils.toList(history);
        if (historyList.size() != 0) {
            his_ll.setVisibility(View.VISIBLE);
            scrollView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        } else {
            his_ll.setVisibility(View.GONE);
        }
    }

    private void upDateHistory(String city) {
        // Merges the chosen city into the stored history string, saves it, then splits it back
        // into a list so the grid and the stored value stay in step.
        String sortString = SharePreferenceUtils.sortString(sharePreferenceUtils.getString(SharePreferenceUtils.HISTORY), city);
        sharePreferenceUtils.putString(SharePreferenceUtils.HISTORY, sortString);
        List<String> list = SharePreferenceUtils.toList(sortString);
        historyList.clear();
        historyList.addAll(list);
        historyAdapter.updateListView(historyList);
        if (historyList.size() != 0) {
            his_ll.setVisibility(View.VISIBLE);
            scrollView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        } else {
            his_ll.setVisibility(View.GONE);
        }
    }

    private void initView() {
        // The input manager and the parser are fetched once here; filterData and fullDataList
        // depend on characterParser and pinyinComparator being set.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sortListView = (CityListView) findViewById(R.id.city_list);
        clearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        location = (TextView) findViewById(R.id.location);
        searshList = (ListView) findViewById(R.id.result);
        area_ll = (LinearLayout) findViewById(R.id.area_ll);
        back = (ImageView) findViewById(R.id.back);
        // All four lists start empty so the adapters and size checks work before any data arrives.
        fullData = new ArrayList<>();
        filterDataList = new ArrayList<>();
        historyList = new ArrayList<>();
        hotCityList = new ArrayList<>();
        initHead();
    }

    private void initHead() {
        // The header holds the history, hot and around sections; its measured height is the scroll
        // offset of the first list row.
        head = (LinearLayout) findViewById(R.id.head);
        his_gridView = (MyGridView) findViewById(R.id.his_gv);
        hot_gridView = (MyGridView) findViewById(R.id.hot_gv);
        around_gridView = (MyGridView) findViewById(R.id.around_gv);
        his_ll = (LinearLayout) findViewById(R.id.his_ll);
        hot_ll = (LinearLayout) findViewById(R.id.hot_ll);
        around_ll = (LinearLayout) findViewById(R.id.around_ll);
    }

    private void getCityData() {
        // Both URLs go to one task; the city list and hot cities arrive later through
        // updateCityListData.
        GetDataTask task = new GetDataTask(context);
        String city = "http://www.app.example/?g=Home&m=AppInter&a=getAreaList";
        String hotCity = "http://www.app.example/index.php?g=Home&m=AppInter&a=getStatic&type=hotcity";
        task.execute(city, hotCity);
    }

    private List<SortModel> fullDataList(CityResult cityResult) {
        List<SortModel> sortList = new ArrayList<>();
        List<CityResult.CityInfo> cityInfos = cityResult.data;
        // Maps each fetched city to a SortModel carrying its name, its typeid as id, and a
        // one-letter section key.
        for (int i = 0; i < cityInfos.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.name = cityInfos.get(i).name;
            sortModel.id = cityInfos.get(i).typeid;
            // Takes the first letter of the name's pinyin spelling in upper case; a spelling
            // starting "bei" gives "B", and anything outside A–Z, such as a digit, falls into "#".
            // An empty spelling makes substring throw.
            String sortString = characterParser.getSelling(cityInfos.get(i).name).substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.sortLetters = sortString.toUpperCase();
            } else {
                sortModel.sortLetters = "#";
            }
            sortList.add(sortModel);
        }
        return sortList;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Empty input copies all of fullData, though afterTextChanged hides the result list in
        // that case.
        if (TextUtils.isEmpty(filterStr)) {
            filterDataList.clear();
            filterDataList.addAll(fullData);
        } else {
            filterDataList.clear();
            for (SortModel sortModel : fullData) {
                String name = sortModel.name;
                // A city matches if its name contains the input as typed, its pinyin spelling
                // starts with the lowercased input, or its name contains the input ignoring case;
                // for example, "be" matches a city whose spelling begins "bei".
                if (name.contains(filterStr) || characterParser.getSelling(name).startsWith(filterStr.toLowerCase()) || name.toLowerCase().contains(filterStr.toLowerCase())) {
                    filterDataList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDataList, pinyinComparator);
        searchResultAdapter.updateListView(filterDataList);
    }

    /**
     * Sums the heights of rows 0 to position-1 by building each row with no recycled view and
     * measuring it unconstrained, so the cost grows with position. Returns 0 when there is no
     * adapter.
     */
    public int getHeight(CityListView listView, int position) {
        SortAdapter sortAdapter = (SortAdapter) listView.getAdapter();
        if (sortAdapter == null) return 0;
        int totalHeight = 0;
        for (int i = 0, len = position; i < len; i++) {
            // Passing null makes the adapter inflate a fresh row each time, so measuring never
            // disturbs rows on screen.
            View listitem = sortAdapter.getView(i, null, listView);
            listitem.measure(0, 0);
            totalHeight += listitem.getMeasuredHeight();
        }
        return totalHeight;
    }

    /**
     * Hides the keyboard using the focused view's window token and does nothing when no view has
     * focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Walks the view tree from the given root and adds a keyboard-hiding touch listener to each
     * view except EditText fields, so typing in the search box keeps the keyboard open.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(AreaActivity.this);
                    // Returning false leaves the touch unconsumed, so scrolling and clicks still
                    // work after the keyboard is hidden.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }
}
