/*
 * Response shape for a city list: an integer status plus entries, each with a name, a sort number
 * and a type id.
 */
package com.fenmetix.viviyoo.bean;

import java.util.ArrayList;
import java.util.List;

public class CityResult {

    public int status;
    public List<CityInfo> data = new ArrayList<>();

    public class CityInfo {
        public String name;
        public int number ; //排序号
        public int typeid;  //-1 字母 0 热门 1 城市

    }

}
