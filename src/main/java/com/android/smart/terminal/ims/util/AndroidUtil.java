/*
 * Static helpers that read the display size, this app's package version, the Wi-Fi and eth0 MAC
 * addresses, and string values in private SharedPreferences files, plus a lookup that swaps a
 * playback URL for a same-named local file. They keep no state between calls. The version, MAC and
 * lookup helpers turn failures into a default return value (empty string, 0, null or the unchanged
 * URL) instead of an exception.
 */
package com.android.smart.terminal.ims.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 设备与应用信息帮助类
 */
public class AndroidUtil {

    /**
     * 屏幕宽度(像素). isReal为true时取整个显示屏的尺寸(含系统栏), 否则取应用可用区域.
     */
    public static int getScreenWidth(Activity act, boolean isReal) {
        return getDisplayMetrics(act, isReal).widthPixels;
    }

    /**
     * 屏幕高度(像素), isReal同getScreenWidth.
     */
    public static int getScreenHeight(Activity act, boolean isReal) {
        return getDisplayMetrics(act, isReal).heightPixels;
    }

    /**
     * Both paths fill the same DisplayMetrics from the default display: getRealMetrics reports the
     * full panel, while getMetrics leaves out the space taken by system decorations.
     */
    private static DisplayMetrics getDisplayMetrics(Activity act, boolean isReal) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = act.getWindowManager().getDefaultDisplay();
        if (isReal) {
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }
        return dm;
    }

    public static String getVersionName(Context con) {
        try {
            // Flag 0 asks for no extra package data. A missing package logs the trace and yields
            // an empty string.
            return con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getVersionCode(Context con) {
        try {
            return con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Wi-Fi网卡的MAC地址, 取不到时为null
     */
    public static String getWifiMacAddr(Context con) {
        WifiManager wifiManager = (WifiManager) con.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Any step may come back null, and the chain then ends in null instead of throwing.
        WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        return info != null ? info.getMacAddress() : null;
    }

    /**
     * 有线网卡eth0的MAC地址, 没有该网卡时为null
     */
    public static String getEthernetMacAddr() {
        // Reads the first line of the kernel's sysfs entry for eth0 and trims the trailing
        // newline. A missing interface shows up as an IOException and gives null; an empty file
        // also gives null.
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"))) {
            String line = reader.readLine();
            return line != null ? line.trim() : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static String readPreference(Context con, String file, String key, String defaultValue) {
        // The file name selects a SharedPreferences file private to this app. The key must hold a
        // string, as writePreference stores it.
        return con.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void writePreference(Context con, String file, String key, String value) {
        SharedPreferences.Editor editor = con.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously before returning, so the value is on disk when this method
        // ends. Its boolean result is ignored.
        editor.commit();
    }

    public static void removePreference(Context con, String file, String key) {
        SharedPreferences.Editor editor = con.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 外置存储中已有playUrl指向的同名文件时返回该文件路径, 否则返回playUrl
     */
    public static String getRelocatedPlayUrl(String playUrl, String extendStoragePath) {
        if (playUrl == null || extendStoragePath == null) {
            return playUrl;
        }
        // Appends the part after the last slash directly to extendStoragePath, so that path must
        // end with a separator. Example: videos/a.mp4 with /data/media/ gives /data/media/a.mp4. A
        // URL with no slash uses the whole string, because lastIndexOf returns -1 and adding 1
        // gives 0.
        String localPath = extendStoragePath + playUrl.substring(playUrl.lastIndexOf('/') + 1);
        return new File(localPath).isFile() ? localPath : playUrl;
    }
}
