package org.sellanex.makar.unity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Facts about the device that the preview size and fps choices rest on. WindowSize is set by
 * GetWindowSize, which needs UnityARPlayerActivity.unityARPlayerActivity.
 */
public class DeviceInfo {

    /**
     * The screen's long side over its short side, e.g. 1.78 for 16:9.
     */
    public double WindowSize = 0;

    private static class SingletonHolder {
        private static final DeviceInfo INSTANCE = new DeviceInfo();
    }

    private DeviceInfo() {
    }

    public static final DeviceInfo getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void GetWindowSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        UnityARPlayerActivity.unityARPlayerActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        WindowSize = (double) longSide / shortSide;
    }

    public String GetDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public int getNumberOfCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Total memory in gigabytes, rounded to the nearest whole one, so a 4 GB device that reports a
     * little less still counts as 4.
     */
    public long getTotalRAM() {
        ActivityManager activityManager = (ActivityManager) UnityARPlayerActivity.unityARPlayerActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return Math.round(memoryInfo.totalMem / (1024.0 * 1024.0 * 1024.0));
    }
}
