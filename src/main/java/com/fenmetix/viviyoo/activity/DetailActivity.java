package com.fenmetix.viviyoo.activity;

/**
 * 打开 "url" 中的页面，与 ThemeActivity 相同
 */
public class DetailActivity extends ThemeActivity {
}
