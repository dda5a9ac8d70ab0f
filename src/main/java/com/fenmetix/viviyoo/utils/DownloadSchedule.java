package com.fenmetix.viviyoo.utils;

/**
 * 下载进度（BaseApplication 只声明了这个类型的字段）
 */
public class DownloadSchedule {
}
