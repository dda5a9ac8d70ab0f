package com.fenmetix.viviyoo.bean;

import com.baidu.location.Poi;

import java.util.List;

public class Location {
    public String addr;    //为空则是定位失败，否则就是成功
    public String city;
    public String describe;//定位的描述

    public int operationers;//运营商id 0--正常 3--飞行 1--中国移动 2--中国联通 3--中国电信
    public String locationdescribe;

    public float radius;//定位误差的半径
    public float longitude;
    public float latitude;
    public double height;
    public float speed;//速度
    public float direction;//方向
    public String time;//时间
    public int satellite;
    public int errorCode;//失败类型
    public List<Poi> listPoi;
}
