package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's location SDK, which stands for the device's positioning and Baidu's
 * service and is not rebuilt here. The device is simulated: a run or a test sets its current fix
 * with {@link #setDeviceFix}. start() delivers that fix to the listeners on the main thread, or
 * null, as a failed location, while the device has none; a client stopped before then gets nothing.
 */
public class LocationClient {

    private static BDLocation deviceFix;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    /** The simulated device's current fix; null when it has none. */
    public static void setDeviceFix(BDLocation fix) {
        deviceFix = fix;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(deviceFix);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
