/*
 * Runs a one-shot lookup through the Baidu LocationClient and saves the city name to preferences.
 * It also keeps the last coordinates in static fields for getLocation. location() registers the
 * listener, sets the options and starts the client. The listener stops the client after its first
 * callback, whether or not it got a usable address.
 */
package com.fenmetix.viviyoo.utils;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位
 */

public class LocationUtils {

    /**
     * Shared across all calls; both read 0.0 until a fix with a city address arrives, so
     * getLocation returns "0.0,0.0" before that.
     */
    private static double latitude;
    private static double longitude;

    //定位类
    public static void location(final Context context, final SharePreferenceUtils sharePreferenceUtils) {
        final LocationClient locationClient = new LocationClient(context);
        //注册监听函数
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation == null || bdLocation.getAddrStr() == null || !bdLocation.getAddrStr().contains("市")) {
                    //没有结果或地址里没有城市，主动关闭定位服务
                    locationClient.stop();
                } else {
                    String addStr = bdLocation.getAddrStr();
                    longitude = bdLocation.getLongitude();
                    latitude = bdLocation.getLatitude();
                    String city = stringSub(addStr);
                    Log.e("address", longitude + "," + latitude);
                    sharePreferenceUtils.putString(SharePreferenceUtils.CITY, city);
                    locationClient.stop();
                }
            }
        });

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//是否开启GPS
        option.setCoorType("bd09ll");//设置坐标类型
        // Asks for a fix every 1000 ms, but the listener stops the client on its first result.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);//设置是否需要地址
        locationClient.setLocOption(option);

        //开始定位
        locationClient.start();
    }

    //对定位地址的字符串做截断处理
    private static String stringSub(String addStr) {
        // Takes the text between the first "省" and the first "市", e.g. "广东省深圳市南山区" gives "深圳".
        // Without "省" it starts after "国", or at index 0 when that is absent too, since indexOf
        // returns -1.
        if(addStr.contains("省")){
            addStr = addStr.substring(addStr.indexOf("省") + 1, addStr.indexOf("市"));
            return addStr;
        }else {
            addStr = addStr.substring(addStr.indexOf("国") + 1, addStr.indexOf("市"));
            return addStr;
        }
    }

    //获得定位
    public static String getLocation() {
        return latitude + "," + longitude;
    }

}
