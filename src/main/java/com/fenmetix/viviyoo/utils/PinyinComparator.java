/*
 * Orders SortModels by their sortLetters string, with "#" after every other value; sorting #, Z,
 * A, #, B gives A, B, Z, #, #.
 */
package com.fenmetix.viviyoo.utils;

import com.fenmetix.viviyoo.bean.SortModel;

import java.util.Comparator;

/**
 * 按首字母 A 到 Z 排序，"#" 排在所有字母之后
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean other1 = o1.sortLetters.equals("#");
        boolean other2 = o2.sortLetters.equals("#");
        if (other1 || other2) {
            // Boolean.compare ranks false before true, so the non-"#" side comes first and two "#"
            // values tie at 0.
            return Boolean.compare(other1, other2);
        }
        return o1.sortLetters.compareTo(o2.sortLetters);
    }
}
