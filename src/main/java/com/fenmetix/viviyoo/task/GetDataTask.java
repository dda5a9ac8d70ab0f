/*
 * Fetches two JSON documents off the UI thread and parses them with Gson into a CityResult and a
 * HotCity. It then hands both to the calling activity on the UI thread. doInBackground packs the
 * pair into a list by position, and onPostExecute unpacks it by the same positions.
 */
package com.fenmetix.viviyoo.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.fenmetix.viviyoo.activity.AreaActivity;
import com.fenmetix.viviyoo.activity.CityChooseActivityNew;
import com.fenmetix.viviyoo.bean.CityResult;
import com.fenmetix.viviyoo.bean.HotCity;
import com.fenmetix.viviyoo.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class GetDataTask extends AsyncTask<String, Void, Object> {
    private Context context;

    public GetDataTask(Context context) {
        this.context = context;
    }

    /**
     * Expects two URLs: urls[0] is parsed as CityResult and urls[1] as HotCity; fewer than two
     * throws ArrayIndexOutOfBoundsException.
     */
    protected Object doInBackground(String... urls) {
        String city = HttpUtils.doGet(urls[0]);
        String hotCity = HttpUtils.doGet(urls[1]);
        Gson gson = new Gson();
        CityResult cityResult = gson.fromJson(city, CityResult.class);
        HotCity hotCityResult = gson.fromJson(hotCity, HotCity.class);
        List list = new ArrayList();
        list.add(cityResult);
        list.add(hotCityResult);
        return list;
    }


    protected void onPostExecute(Object o) {
        List list = (List) o;
        CityResult cityResult = (CityResult) list.get(0);
        HotCity hotCity = (HotCity) list.get(1);
        // Any context that is not an AreaActivity is cast to CityChooseActivityNew.
        if (context instanceof AreaActivity) {
            ((AreaActivity) context).updateCityListData(cityResult, hotCity);
        } else {
            ((CityChooseActivityNew) context).updateCityListData(cityResult, hotCity);
        }
        super.onPostExecute(o);
    }


}
