/*
 * Holds the name of a page JavaScript function that is called back with the city.
 */
package com.fenmetix.viviyoo.bean;

public class CityCallBack {

    public String callback;

}
