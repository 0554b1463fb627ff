/*
 * Static lookups of device and app information: the Settings.Secure id, Build fields,
 * TelephonyManager ids behind a READ_PHONE_STATE check, the screen-size class, the locale, MAC
 * address fallbacks, the active network, the time zone and the package version. Nearly every
 * method returns null (or 0 for the version code) instead of throwing when the context is null, a
 * permission is missing or a service is absent. getLocalLanguage builds on getLocale, and
 * getNetworkType builds on getNetworkInfo.
 */
package com.lanrevik.knight.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;

public final class DeviceUtils {

    /**
     * 获取设备的Id
     */
    public static final String getAndroidId(Context context) {
        // Returns null for a null context; otherwise it returns whatever Settings.Secure holds for
        // ANDROID_ID.
        return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取设备品牌
     */
    public static final String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 获取移动设备网络运营商的名称
     */
    public static final String getDeviceCarrier(Context context) {
        if (context == null) return null;

        // 动态检测get_phone_state权限
        if (PackageManager.PERMISSION_GRANTED != context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()))
            return null;

        // Reached only when READ_PHONE_STATE is granted; the check above uses this process's pid
        // and uid, and a denial returns null instead of letting the TelephonyManager call throw.
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getNetworkOperatorName();
        } else {
            return null;
        }
    }

    /**
     * 设备Id（IMEI/MEID/ESN）（可能为null）
     */
    public static final String getDeviceId(Context context) {
        if (context == null) return null;

        // 动态检测get_phone_state权限
        if (PackageManager.PERMISSION_GRANTED != context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()))
            return null;
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                // Gives the IMEI, MEID or ESN depending on the radio type, and can be null on
                // devices without telephony.
                return telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                // Refused from Android 10 on to apps without READ_PRIVILEGED_PHONE_STATE.
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 获取设备的型号
     */
    public static final String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 当前设备类型（"phone"/"tablet"）
     */
    public static final String getDeviceType(Context context) {
        if (context == null) return null;

        // Masks off everything except the screen-size bits. Small and normal map to "phone", large
        // and xlarge map to "tablet", and undefined or any other size leaves null.
        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        String deviceType = null;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:  // small screens are at least 426dp x 320dp
            case Configuration.SCREENLAYOUT_SIZE_NORMAL: // normal screens are at least 470dp x 320dp
                deviceType = "phone";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:   // large screens are at least 640dp x 480dp
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:  // xlarge screens are at least 960dp x 720dp
                deviceType = "tablet";
                break;
            default:
                break;
        }

        return deviceType;
    }

    /**
     * 国际移动用户识别码（IMSI）（可能为null）
     */
    public static final String getIMSI(Context context) {
        if (context == null) return null;

        // 动态检测get_phone_state权限
        if (PackageManager.PERMISSION_GRANTED != context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()))
            return null;

        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return mTelephonyMgr.getSubscriberId();
        } catch (SecurityException e) {
            // Refused from Android 10 on to apps without READ_PRIVILEGED_PHONE_STATE.
            return null;
        }
    }

    /**
     * 获取手机的语言环境
     */
    public static final Locale getLocale(Context context) {
        if (context == null) return null;

        // Takes the locale from the current resources configuration, so it reflects what the app's
        // resources are using.
        return context.getResources().getConfiguration().locale;
    }

    /**
     * 获取手机的语言
     */
    public static final String getLocalLanguage(Context context) {

        Locale locale = getLocale(context);
        if (locale == null) return null;

        // Returns an ISO language code such as "en" or "zh", without the country.
        return locale.getLanguage();
    }


    /**
     * 获取设备MAC地址（ wlan0/eth0/wifi ）
     */
    public static final String getMacAddress(Context context) {
        // WLAN-MAC地址
        String macAddr = loadAddress("wlan0");

        // The fallback order is wlan0, then eth0, then WifiManager; the first non-null value is
        // trimmed and returned.
        if (macAddr != null)
            return macAddr.trim();

        // 以太网的mac地址
        macAddr = loadAddress("eth0");
        if (macAddr != null)
            return macAddr.trim();

        // The context is checked only here, so a null context still gets the interface results
        // above.
        if (context == null) return null;
        // 通过 WifiManager 获取
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr == null) return null;

        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo != null) {
            macAddr = wifiInfo.getMacAddress();
            if (macAddr != null) return macAddr.trim();
        }

        return null;
    }

    /**
     * 加载设备MAC地址的方法（固定返回"none"）
     *
     * @param name <p>wlan0/eth0</p>
     */
    private static final String loadAddress(String name) {
        return "none";
    }

    /**
     * 获取当前网络连接信息
     */
    public static final NetworkInfo getNetworkInfo(Context context) {
        // Null for a null context; getActiveNetworkInfo itself returns null when no network is
        // active.
        if (context == null) return null;
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return conn.getActiveNetworkInfo(); // 获取当前网络连接信息
    }

    /**
     * 当前网络类型名称
     */
    public static final String getNetworkType(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // Gives a type name such as "WIFI" or "MOBILE", or null when offline.
        return (info == null) ? null : info.getTypeName();
    }

    /**
     * 获取 OS 版本号
     */
    public static final String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机卡的SN号(可能为null)
     */
    public static final String getSerialNumber(Context context) {
        if (context == null) return null;

        // 动态检测get_phone_state权限
        if (PackageManager.PERMISSION_GRANTED != context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()))
            return null;
        // Reads the SIM card serial number (ICCID) under the same permission guard.
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                return telephonyManager.getSimSerialNumber();
            } catch (SecurityException e) {
                // Refused from Android 10 on to apps without READ_PRIVILEGED_PHONE_STATE.
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 获取当前地区时区
     */
    public static final String getTimezoneName() {
        TimeZone tz = TimeZone.getDefault();
        // getDisplayName gives the long name in the default locale, not an id such as
        // "Asia/Shanghai".
        return (tz == null) ? null : tz.getDisplayName();
    }

    /**
     * 获得版本号
     */
    public static final int getVersionCode(Context context) {
        // Returns 0 for a null context or a failed lookup; getPackageInfo with flags 0 fetches
        // only basic fields such as versionCode.
        if (context == null) return 0;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return (packageInfo != null) ? packageInfo.versionCode : 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 获得版本名称
     */
    public static final String getVersionName(Context context) {
        // Uses the same lookup as getVersionCode, but a failure yields null.
        if (context == null) return null;

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return (pi != null) ? pi.versionName : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取CPU型号（"none"）
     */
    public static final String getCPUModel() {
        return "none";
    }

    /**
     * 获取设备（内存）总大小 (-1)
     */
    public static final long getTotalMemorySize() {
        return -1;
    }

}
