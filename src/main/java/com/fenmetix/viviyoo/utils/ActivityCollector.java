/*
 * Keeps a static list of activities that callers add and remove, and finishAll finishes each one
 * not already finishing. Entries leave the list only through removeActivity.
 */
package com.fenmetix.viviyoo.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理支付流程中打开的页面，支付结束时一并关闭
 */
public class ActivityCollector {

    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Iterates a copy so removeActivity calls made during the loop cannot disturb it.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
