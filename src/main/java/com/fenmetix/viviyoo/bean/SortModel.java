/*
 * Pairs a name and an id with the letter used to sort them.
 */
package com.fenmetix.viviyoo.bean;

public class SortModel {
    /** 显示数据拼音的首字母*/
    public String sortLetters;
    public String name;
    public int id;
}
