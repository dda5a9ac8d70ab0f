/*
 * Wraps one SharedPreferences file named "share" for string and boolean values. Static helpers
 * turn a comma-joined history string into a list. sortString moves a city to the front of that
 * history and caps it at eight entries, while toHotList splits a semicolon-joined string and drops
 * one entry.
 */
package com.fenmetix.viviyoo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 简化了SharedPreferences
 */

public class SharePreferenceUtils {
    public static String HISTORY = "HISTORY";
    public static String CITY = "CITY";
    public static String ISFIRSTENTRY = "ISFIRSTENTRY";
    private SharedPreferences share;

    public SharePreferenceUtils(Context context) {
        share = context.getSharedPreferences("share", Context.MODE_APPEND);
    }

    public void clear() {
        share.edit().clear().apply();
    }

    public String getString(String key) {
        return share.getString(key, null);
    }
    public Boolean getBoolean(String key){
        // A missing key reads as true, not false.
        return share.getBoolean(key,true);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = share.edit();
        editor.putString(key, value);
        // apply() updates memory at once but writes the file asynchronously.
        editor.apply();
    }
    public void putBoolean(String key, Boolean status){
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(key, status);
        editor.apply();
    }

    /**
     * Example: str "A,B" with city "B" gives the list [A,B]; B is removed and reinserted at 0, and
     * the result is "B,A". A null str starts from an empty list, so the result is just the city.
     */
    public static String sortString(String str, String city) {
        List<String> list;
        if (str != null) {
            if (str.contains(",")) {
                String[] newstr = str.split(",");
                List<String> items = Arrays.asList(newstr);
                System.out.println(items);
                list = new ArrayList<String>(items);
            } else {
                String[] newstr = {str};
                List<String> items = Arrays.asList(newstr);
                list = new ArrayList<String>(items);
            }
        } else {
            list = new ArrayList<>();
        }

        if (list.size() < 8) {
            if (list.contains(city)) {
                list.remove(city);
                list.add(0, city);
            } else {
                list.add(0, city);
            }
        } else {
            if (list.contains(city)) {
                list.remove(city);
                list.add(0, city);
            } else {
                // With a full list and a new city, dropping index 7 before inserting keeps the
                // size at eight.
                list.remove(7);
                list.add(0, city);
            }
        }
        String[] newstr = list.toArray(new String[list.size()]);
        str = Arrays.toString(newstr);
        // Arrays.toString gives "[B, A]"; stripping the brackets and all spaces yields "B,A",
        // which also removes any space inside an entry.
        str = str.replaceAll("[\\[\\] ]", "");
        System.out.println(str);
        return str;
    }

    public static List<String> toList(String str) {
        List<String> list;
        if (str != null) {
            if (str.contains(",")) {
                String[] newstr = str.split(",");
                List<String> items = Arrays.asList(newstr);
                System.out.println(items);
                list = new ArrayList<String>(items);
            } else {
                String[] newstr = {str};
                List<String> items = Arrays.asList(newstr);
                list = new ArrayList<String>(items);
            }
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    public static List<String> toHotList(String str, String city) {
        System.out.println(city);
        List<String> list = new ArrayList<>();
        String[] names = str.split(";");
        for (String name : names) {
            list.add(name);
        }
        if (list.contains(city)) {
            list.remove(city);
        } else {
            // When the city is absent, index 8 is dropped, so the string needs at least nine names
            // or remove throws IndexOutOfBoundsException.
            list.remove(8);
        }
        System.out.println(list.toString());
        return list;
    }
}
