/*
 * Holds a named place, with its latitude and longitude kept as strings.
 */
package com.fenmetix.viviyoo.bean;

public class LocationResult {

    public String name;
    public String latitude;
    public String longitude;

}
