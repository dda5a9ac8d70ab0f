/*
 * Has no getLocType, unlike Baidu's BDLocation, which reports each fix's result code there.
 */
package com.baidu.location;

/** Stand-in for Baidu's location SDK (see LocationClient): one position fix. */
public class BDLocation {

    private String addrStr;
    private String city;
    private double latitude;
    private double longitude;

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
