package com.fenmetix.viviyoo.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * 状态栏
 */
public class ScreenUtil {

    public static void initSystemBar(Activity activity, int colorRes) {
        // A pager marks its first page visible before the page is attached, so there may be no
        // activity yet; the page's onResume colours the bar then.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
