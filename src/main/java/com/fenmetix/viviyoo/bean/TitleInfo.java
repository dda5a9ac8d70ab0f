/*
 * Holds a single page title string.
 */
package com.fenmetix.viviyoo.bean;

public class TitleInfo {
    public String title;

}
