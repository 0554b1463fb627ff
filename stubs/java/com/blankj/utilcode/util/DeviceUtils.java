// Stand-in for utilcode (com.blankj.utilcode.util): only what the app calls.
package com.blankj.utilcode.util;

import android.os.Build;
import android.provider.Settings;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getModel() {
        String model = Build.MODEL;
        // This stub folds each run of whitespace into one space, while utilcode's getModel removes
        // all whitespace.
        return model == null ? "" : model.trim().replaceAll("\\s+", " ");
    }

    public static String getAndroidID() {
        String id = Settings.Secure.getString(Utils.getApp().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String[] getABIs() {
        return Build.SUPPORTED_ABIS;
    }

    public static int getSDKVersionCode() {
        return Build.VERSION.SDK_INT;
    }
}
