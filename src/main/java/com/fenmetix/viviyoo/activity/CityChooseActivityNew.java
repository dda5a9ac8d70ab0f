/*
 * Lets the user pick a city and returns it to the caller through setResult with result code 2 and
 * a "city" extra. Every path (list row, search result, history, hot city or located city) returns
 * through the same three steps: set the result, move the city to the front of the stored history,
 * then finish. City names and hot cities arrive together through the public
 * updateCityListData(CityResult, HotCity). The names are sorted by first pinyin letter and shown
 * under a header holding location, history and hot cities. Typing in the search box fills
 * filterDataList from fullData and swaps the main list for the result list.
 */
package com.fenmetix.viviyoo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmetix.viviyoo.R;
import com.fenmetix.viviyoo.adapter.GridViewAdapter;
import com.fenmetix.viviyoo.adapter.SearchResultAdapter;
import com.fenmetix.viviyoo.adapter.SortAdapter;
import com.fenmetix.viviyoo.bean.CityHistory;
import com.fenmetix.viviyoo.bean.CityResult;
import com.fenmetix.viviyoo.bean.HotCity;
import com.fenmetix.viviyoo.bean.Location;
import com.fenmetix.viviyoo.bean.SortModel;
import com.fenmetix.viviyoo.task.GetDataTask;
import com.fenmetix.viviyoo.utils.CharacterParser;
import com.fenmetix.viviyoo.utils.InputMethodUtil;
import com.fenmetix.viviyoo.utils.LocationInfoUtil;
import com.fenmetix.viviyoo.utils.PinyinComparator;
import com.fenmetix.viviyoo.utils.PrefUtils;
import com.fenmetix.viviyoo.wedgit.CityListView;
import com.fenmetix.viviyoo.wedgit.ClearEditText;
import com.fenmetix.viviyoo.wedgit.MyGridView;
import com.fenmetix.viviyoo.wedgit.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements LocationInfoUtil.LocationListener so the shared locator can report back through
 * getLocationSuccess and getLocationError.
 */
public class CityChooseActivityNew extends AppCompatActivity implements LocationInfoUtil.LocationListener {

    /**
     * Set to this in onCreate; used for the fetch task, preference access and toasts.
     */
    private Context context;

    // ListView
    private CityListView sortListView;
    // 城市列表
    private ListView cityList;
    // 右侧字母栏
    private SideBar sideBar;
    // 悬浮的显示字母栏
    private TextView dialog;
    // 模糊搜索框
    private ClearEditText clearEditText;
    // ListView中的字母分拣器SortAdapter
    private SortAdapter listViewAdapter;
    // 更多城市搜索后的搜索结果
    private SearchResultAdapter searchResultAdapter;

    // 城市数据
    private List<SortModel> fullData = new ArrayList<>();
    // 过滤后的数据
    private List<SortModel> filterDataList = new ArrayList<SortModel>();

    // 字符拆分对象
    private CharacterParser characterParser;
    // 根据拼音进行排序
    private PinyinComparator pinyinComparator;

    //定位标识
    private boolean locationSucess = false;


    // ListView 的headView
    private View head;
    // 下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    // 根据名称搜索出来的结果集
    private ListView searshList;

    private MyGridView his_gridView;
    /**
     * Replaced by the stored list in getHistoryData; later updates clear and refill it in place.
     */
    private List<String> historyList = new ArrayList<String>();
    private GridViewAdapter historyAdapter;

    private MyGridView hot_gridView;
    private LinearLayout hot_ll;
    private GridViewAdapter hotCityAdapter;
    /**
     * Replaced by a new list on each hot-city update, then handed to hotCityAdapter.
     */
    private List<String> hotCityList = new ArrayList<String>();

    private TextView tvLocation;

    private LinearLayout his_ll;//历史记录布局
    private LinearLayout area_ll;

    private RelativeLayout rlLocation;

    private ImageView back;

    /**
     * The call order matters: initView must find the views before initAdapter uses them, and
     * initAdapter must create historyAdapter before getHistoryData calls it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_choose_new);
        context = this;
        // 初始化

        initView();

        initAdapter();

        getHistoryData();

        getCityData();

        initLocation();

        initListener();


        initInputMethod();
    }

    private void initListener() {
        /*****************初始化监听*****************/

        // 设置右侧触摸监听
        sideBar.setTextView(dialog);
        // The side bar shows the touched letter in the dialog view and scrolls the city list to
        // that letter's section.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = listViewAdapter.getPositionForSection(s.charAt(0));
                // getPositionForSection gives -1 when no city starts with the letter, so the list
                // jumps back to the header; otherwise one is added because the header takes list
                // row 0. For example, a first "B" city at adapter index 5 is shown at row 6.
                if (position == -1) {
                    cityList.setSelection(0);
                } else if (position >= 0) {
                    cityList.setSelection(position + 1);
                }
            }
        });


        // onTextChanged refilters on every edit, and afterTextChanged shows the search list only
        // while the box holds text.
        clearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 根据输入框输入值的改变来过滤搜索
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    searshList.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.VISIBLE);
                } else {
                    searshList.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    sideBar.setVisibility(View.GONE);
                }
            }
        });

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 位置0是headView
                if (position < 1) {
                    return;
                }
                // List rows are shifted by the header, so row 3 maps to fullData index 2.
                CityChooseActivityNew.this.setResult(2, new Intent()
                        .putExtra("city", fullData.get(position - 1).name));
                upDateHistory(fullData.get(position - 1).name);
                finish();
            }
        });

        // The search list has no header, so the clicked position indexes filterDataList directly.
        searshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityChooseActivityNew.this.setResult(2, new Intent()
                        .putExtra("city", filterDataList.get(position).name));
                upDateHistory(filterDataList.get(position).name);
                finish();
            }
        });

        his_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityChooseActivityNew.this.setResult(2, new Intent()
                        .putExtra("city", historyList.get(position)));
                upDateHistory(historyList.get(position));
                finish();
            }
        });

        hot_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityChooseActivityNew.this.setResult(2, new Intent()
                        .putExtra("city", hotCityList.get(position)));
                upDateHistory(hotCityList.get(position));
                finish();
            }
        });

        rlLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a successful fix do nothing. The city text has every "市" removed,
                // so "杭州市" is returned and stored as "杭州".
                if (locationSucess) {
                    CityChooseActivityNew.this.setResult(2, new Intent()
                            .putExtra("city", tvLocation.getText().toString().replace("市", "")));
                    upDateHistory(tvLocation.getText().toString().replace("市", ""));
                    finish();
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        // Also called from the retry click, so the shared locator is set up again and restarted
        // each time.
        LocationInfoUtil locationInfoUtil = LocationInfoUtil.getLocationInfo();
        locationInfoUtil.initLocationor();
        locationInfoUtil.setLocationListener(this);
        locationInfoUtil.startLocation();
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        cityList.addHeaderView(head);
        listViewAdapter = new SortAdapter(this, fullData);
        cityList.setAdapter(listViewAdapter);

        historyAdapter = new GridViewAdapter(this, historyList, his_ll);
        hotCityAdapter = new GridViewAdapter(this, hotCityList, hot_ll);
        his_gridView.setAdapter(historyAdapter);
        hot_gridView.setAdapter(hotCityAdapter);
        // Pushes the still-empty history list; getHistoryData fills it right after.
        historyAdapter.updateListView(historyList);

        searchResultAdapter = new SearchResultAdapter(this, filterDataList);
        searshList.setAdapter(searchResultAdapter);

    }

    /**
     * 获取城市数据
     */
    private void getCityData() {
        GetDataTask getDataTask = new GetDataTask(context);
        // The area list address goes first in the array and the hot-city address second.
        String url = "http://www.city-service.example/?g=Home&m=AppInter&a=getAreaList";
        String hotUrl = "http://www.city-service.example/index.php?g=Home&m=AppInter&a=getStatic&type=hotcity";
        getDataTask.execute(new String[]{url, hotUrl});
    }

    /**
     * Both results must be non-null. If either is null, only a toast is shown and the list and hot
     * cities keep their current data.
     */
    public void updateCityListData(CityResult cityResult, HotCity hotCity) {
        // A failed fetch hands on null results.
        if (cityResult == null || hotCity == null) {
            handleNetWorkError();
            return;
        }
        updateCityListData(cityResult);
        updateHotCityListData(hotCity);
    }

    /**
     * 获取城市搜索历史
     */
    private void getHistoryData() {
        CityHistory cityHistory = PrefUtils.getCityHistory(context);
        // With no stored history, or history without a city list, the empty list stays in place.
        if (cityHistory != null) {
            if (cityHistory.cityData != null) {
                historyList = cityHistory.cityData;
            }
        }
        historyAdapter.updateListView(historyList);
    }


    private void initInputMethod() {
        new InputMethodUtil(CityChooseActivityNew.this).setupUI(area_ll, clearEditText);
    }

    /**
     * 初始化View
     */
    private void initView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) this.findViewById(R.id.sb_city_choose_sidebar);
        dialog = (TextView) this.findViewById(R.id.tv_city_choose_dialog);
        clearEditText = (ClearEditText) this.findViewById(R.id.cet_city_choose_edit);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        // Gives the pull-to-refresh spinner its colours from a resource array.
        int[] colors = getResources().getIntArray(R.array.google_colors);
        swipeRefreshLayout.setColorSchemeColors(colors);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped as soon as a new fetch starts, not when its data arrives.
                getCityData();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        cityList = (ListView) findViewById(R.id.lv_city_list);
        // Inflated without a parent because it becomes the list header. The location, history and
        // hot-city views are looked up inside it, not in the activity layout.
        head = View.inflate(this, R.layout.item_head_new, null);

        tvLocation = (TextView) head.findViewById(R.id.tv_location);
        his_gridView = (MyGridView) head.findViewById(R.id.mgv_city_choose_list);
        his_ll = (LinearLayout) head.findViewById(R.id.ll_city_choose_history);
        hot_gridView = (MyGridView) head.findViewById(R.id.mgv_city_choose_hotCity_list);
        hot_ll = (LinearLayout) head.findViewById(R.id.ll_city_choose_hotCity);

        searshList = (ListView) findViewById(R.id.lv_city_choose_result);
        area_ll = (LinearLayout) findViewById(R.id.area_ll);
        rlLocation = (RelativeLayout) head.findViewById(R.id.rl_city_choose_location);
        back = (ImageView) findViewById(R.id.back);
    }


    private void handleNetWorkError() {
        // Asks the user to pull down to retry, which reruns getCityData.
        Toast.makeText(context, "请下拉刷新重试！", Toast.LENGTH_SHORT).show();
    }

    /**
     * 根据网络获取到的数据源初始化已通过分拣器分拣过的数据
     */
    private void updateCityListData(CityResult cityList) {
        // Replaces fullData with a new list, so filterData and the click handlers read the fresh
        // data from here on.
        fullData = this.fullDataList(cityList);

        // 根据a-z进行排序源数据
        Collections.sort(fullData, pinyinComparator);
        listViewAdapter.updateListView(fullData);
    }

    /**
     * 根据网络获取到的数据源更新热门城市数据
     */
    private void updateHotCityListData(HotCity body) {
        // The hot-city data is one string of names separated by semicolons.
        hotCityList = toHotList(body.data);

        hotCityAdapter.updateListView(hotCityList);
    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> fullDataList(CityResult cityList) {
        // Each name gets a section key from the first letter of its pinyin, upper-cased. "beijing"
        // gives "B", and a first character outside A–Z gives "#". The side bar and sorting use
        // these keys.
        List<SortModel> sortList = new ArrayList<>();
        List<CityResult.CityInfo> cityInfos = cityList.data;
        for (int i = 0; i < cityInfos.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.name = cityInfos.get(i).name;
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(cityInfos.get(i).name);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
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
     * An empty city name counts as a failure, so the same retry text and click handler as
     * getLocationError are set. In either case the locator is stopped after one answer.
     */
    @Override
    public void getLocationSuccess(Location mapLocation) {
        Log.e("lalalala", "aalallalaa");
        if (mapLocation.city.isEmpty()) {
            locationSucess = false;
            tvLocation.setText("定位失败，点击重新定位...");
            tvLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initLocation();
                }
            });
        } else {
            locationSucess = true;
            tvLocation.setText(mapLocation.city);
            // 定位成功后点击文字交给整行，返回定位的城市
            tvLocation.setOnClickListener(null);
            tvLocation.setClickable(false);
        }
        LocationInfoUtil.getLocationInfo().stopLocation();
    }

    @Override
    public void getLocationError(Location mapLocation) {
        locationSucess = false;
        tvLocation.setText("定位失败，点击重新定位...");
        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLocation();
            }
        });
        LocationInfoUtil.getLocationInfo().stopLocation();
    }


    /**
     * Adds up the heights of the first scrollToIndex rows. Each row is built fresh through getView
     * without a recycled view and measured with measure(0, 0), that is, with unspecified width and
     * height. Gives 0 when the list has no adapter or scrollToIndex is 0 or less.
     */
    public int getHeight(final CityListView myListView, int scrollToIndex) {
        int totalHeight;

        SortAdapter mAdapter = (SortAdapter) myListView.getAdapter();

        if (mAdapter == null) {
            totalHeight = 0;
        } else {
            totalHeight = 0;

            for (int i = 0, len = scrollToIndex; i < len; i++) {
                View listItem = mAdapter.getView(i, null, myListView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        return totalHeight;
    }

    /**
     * 通过输入框的内容，来动态过滤搜索数据源
     */
    private void filterData(String filterStr) {


        // Empty input copies all of fullData. Otherwise a city matches if its name contains the
        // input, its pinyin starts with the lower-cased input, or the lower-cased name contains
        // the lower-cased input. For example, "bei" matches a city whose pinyin is "beijing"
        // through the prefix test.
        if (TextUtils.isEmpty(filterStr)) {
            filterDataList.clear();
            filterDataList.addAll(fullData);
        } else {
            filterDataList.clear();
            for (SortModel sortModel : fullData) {
                String name = sortModel.name;
                if (name.contains(filterStr) || characterParser.getSelling(name).startsWith(filterStr.toLowerCase())
                        || name.toLowerCase().contains(filterStr.toLowerCase())) {
                    filterDataList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDataList, pinyinComparator);
        searchResultAdapter.updateListView(filterDataList);
    }

    /**
     * Keeps at most eight recent cities, newest first, in preferences. A city already present is
     * moved to the front without changing the count. For a new city when eight or more are stored,
     * index 7 is dropped first. For example, [A..H] plus X gives [X, A..G], and picking C gives
     * [C, A, B, D..H]. The saved list is then copied into historyList and the grid is refreshed.
     */
    private void upDateHistory(String cityName) {
        CityHistory cityHistory = PrefUtils.getCityHistory(this);
        List<String> strings;
        if (cityHistory == null) {
            strings = new ArrayList<String>();
            cityHistory = new CityHistory();
        } else {
            strings = cityHistory.cityData;
        }
        if (strings.size() < 8) {
            if (strings.contains(cityName)) {
                strings.remove(cityName);
                strings.add(0, cityName);
            } else {
                strings.add(0, cityName);
            }
        } else {
            if (strings.contains(cityName)) {
                strings.remove(cityName);
                strings.add(0, cityName);
            } else {
                strings.remove(7);
                strings.add(0, cityName);
            }
        }
        cityHistory.cityData = strings;
        PrefUtils.setCityHistory(this, cityHistory);
        historyList.clear();
        historyList.addAll(strings);
        historyAdapter.updateListView(historyList);
    }

    public List<String> toHotList(String hotCity) {
        // String.split drops trailing empty pieces, so "A;B;" gives two names, while "A;;B" keeps
        // an empty middle entry.
        String[] names = hotCity.split(";");
        List<String> list = new ArrayList<String>();
        for (String name : names) list.add(name);
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared locator so it does not keep reporting to a destroyed screen.
        LocationInfoUtil.getLocationInfo().stopLocation();
    }
}
