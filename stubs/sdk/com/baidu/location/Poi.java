package com.baidu.location;

/** Stand-in for Baidu's location SDK (see LocationClient): a point of interest near a fix. */
public class Poi {
}
