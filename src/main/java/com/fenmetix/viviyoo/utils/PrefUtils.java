/*
 * Saves and loads preference strings through SharePreferenceUtils, keeping the city history as
 * Gson JSON under the CITY_HISTORY key.
 */
package com.fenmetix.viviyoo.utils;

import android.content.Context;

import com.fenmetix.viviyoo.bean.CityHistory;
import com.google.gson.Gson;

/**
 * 存取偏好设置，与 SharePreferenceUtils 共用同一个文件
 */
public class PrefUtils {

    private static final String CITY_HISTORY = "CITY_HISTORY";

    public static void setString(Context context, String key, String value) {
        new SharePreferenceUtils(context).putString(key, value);
    }

    /**
     * 城市选择历史，没有保存过时返回 null
     */
    public static CityHistory getCityHistory(Context context) {
        String json = new SharePreferenceUtils(context).getString(CITY_HISTORY);
        // Gson returns null for a null string; malformed JSON throws instead.
        return new Gson().fromJson(json, CityHistory.class);
    }

    public static void setCityHistory(Context context, CityHistory cityHistory) {
        setString(context, CITY_HISTORY, new Gson().toJson(cityHistory));
    }
}
