package com.baidu.location;

/** Stand-in for Baidu's location SDK (see LocationClient). */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
