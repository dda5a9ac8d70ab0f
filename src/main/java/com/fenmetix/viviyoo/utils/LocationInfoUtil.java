/*
 * Wraps one Baidu LocationClient in an eagerly created singleton. initLocationor must run first:
 * it creates the client, registers the callback and sets the options, and startLocation and
 * stopLocation both dereference that client. The callback turns each BDLocation into a Location
 * and hands it to the listener held at that moment, so setLocationListener must be called before
 * results arrive.
 */
package com.fenmetix.viviyoo.utils;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenmetix.viviyoo.application.BaseApplication;
import com.fenmetix.viviyoo.bean.Location;

/**
 * 百度定位，结果交给 LocationListener
 */
public class LocationInfoUtil {

    private static LocationInfoUtil locationInfo = new LocationInfoUtil();
    private LocationClient locationClient;
    private LocationListener locationListener;

    public static LocationInfoUtil getLocationInfo() {
        return locationInfo;
    }

    public void initLocationor() {
        // Built on the application object from BaseApplication rather than on an activity.
        locationClient = new LocationClient(BaseApplication.getApplication());
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                Location location = new Location();
                // 地址为空则是定位失败
                if (bdLocation == null || TextUtils.isEmpty(bdLocation.getAddrStr())) {
                    // The error path passes a new, unfilled Location.
                    locationListener.getLocationError(location);
                    return;
                }
                location.addr = bdLocation.getAddrStr();
                location.city = bdLocation.getCity();
                // Latitude and longitude are narrowed from double to float.
                location.latitude = (float) bdLocation.getLatitude();
                location.longitude = (float) bdLocation.getLongitude();
                locationListener.getLocationSuccess(location);
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // A 1000 ms scan span requests repeated fixes, and each fix calls the listener again until
        // stopLocation.
        option.setScanSpan(1000);
        // Address lookup is requested because the callback treats an empty address as failure.
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
    }

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    public void startLocation() {
        locationClient.start();
    }

    public void stopLocation() {
        locationClient.stop();
    }

    public interface LocationListener {
        void getLocationSuccess(Location location);

        void getLocationError(Location location);
    }
}
