/*
 * Application subclass that stores itself in a static field on startup so other code can reach it,
 * then starts a one-shot location lookup through LocationInfoUtil with itself as the listener. On
 * a successful fix it cuts the city name out of the returned address and saves it under
 * SharePreferenceUtils.CITY. On success or error alike, location updates are then stopped.
 */
package com.fenmetix.viviyoo.application;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmetix.viviyoo.bean.Location;
import com.fenmetix.viviyoo.utils.DownloadSchedule;
import com.fenmetix.viviyoo.utils.LocationInfoUtil;
import com.fenmetix.viviyoo.utils.PrefUtils;
import com.fenmetix.viviyoo.utils.SharePreferenceUtils;

import java.io.File;

public class BaseApplication extends Application implements LocationInfoUtil.LocationListener {


    /**
     * Set in onCreate, so getApplication returns null if it is called before the application has
     * been created.
     */
    private static BaseApplication context;
    private  String versionName = null;
    private  DownloadSchedule downloadSchedule;//下载
    private  File file;//文件
    private  ProgressBar progressBar;
    private  TextView progressText;
     /**
     * 更新对话框
     */
    private  View updateDialog;

    /**
     * 进度条
     */
    private  View updateProgress;

    /**
     * 停止更新
     */
    private  Button updateCancel;

    /**
     * 马上，立刻
     */
    private  Button now;

    /**
     * 稍后，更后面，更迟
     */
    private  Button later;
    private  WindowManager.LayoutParams params;
    private  WindowManager windowManager;

    /**
     * 安装apk
     *
     * @param file
     */
    private void installApk(File file) {
        Intent intent = new Intent();

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");//编辑文件类型
        context.startActivity(intent);
    }

    private void showUpdateDialog() {
        windowManager.addView(updateDialog, params);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        initLocation();
    }

    public static BaseApplication getApplication() {
        return context;
    }

    /**
     * 初始化百度定位
     */
    private void initLocation(){
        // Order matters: the locator is initialised and this listener registered before starting,
        // so the first result reaches getLocationSuccess or getLocationError.
        LocationInfoUtil.getLocationInfo().initLocationor();
        LocationInfoUtil.getLocationInfo().setLocationListener(this);
        LocationInfoUtil.getLocationInfo().startLocation();
    }

    @Override
    public void getLocationSuccess(Location location) {
        // The check also guarantees that stringSub finds 市, which it uses as the end index of the
        // substring.
        if (location.addr.contains("市")) { // 地址里没有城市时保留原来的城市
            PrefUtils.setString(BaseApplication.this,SharePreferenceUtils.CITY,stringSub(location.addr));
        }
        Log.e("adasdadasd",location.latitude +"====="+location.longitude);
        // Stops after the first fix, so the saved city is refreshed once per app start.
        LocationInfoUtil.getLocationInfo().stopLocation();
    }

    @Override
    public void getLocationError(Location location) {
        LocationInfoUtil.getLocationInfo().stopLocation();
    }

    /**
     * Returns the text between the marker 省 (or, failing that, 国) and the first 市. For "A省B市C区" it
     * returns "B". For "B市C区", indexOf("国") is -1, so the start is 0 and the result is again "B".
     * Callers must ensure that addStr contains 市.
     */
    private static String stringSub(String addStr){
        String result;
        if(addStr.contains("省")){
            result=addStr.substring(addStr.indexOf("省")+1, addStr.indexOf("市"));
        }else{
            result=addStr.substring(addStr.indexOf("国")+1, addStr.indexOf("市"));
        }
        return result;
    }
}
