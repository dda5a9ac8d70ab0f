/*
 * Wraps a list of city names kept as plain strings.
 */
package com.fenmetix.viviyoo.bean;

import java.util.List;

public class CityHistory {
    public List<String> cityData;

}
