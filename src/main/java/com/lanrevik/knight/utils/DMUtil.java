/*
 * Static helpers for readable file sizes, the cache directory path, device identifiers from
 * MediaDrm and Settings.Secure, a client id chosen by checking the app's signing certificate, hex
 * formatting of bytes, a null test and immersive full-screen setup. getGPClientId relies on
 * isInGPEnv, which relies on byte2HexFormatted to produce the fingerprint text it compares.
 * Several lookups catch exceptions and return an empty string instead of throwing.
 */
package com.lanrevik.knight.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.orhanobut.logger.Logger;
import com.lanrevik.knight.R;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.util.UUID;

public class DMUtil {

    /**
     * Scales by powers of 1024, with digitGroups computed as floor(log10(size)/log10(1024)). For
     * example, 1536 gives 1.06, so group 1, and 1536/1024 = 1.5 prints as "1.5 KB"; 500 gives
     * group 0 and "500 B". Zero or a negative size returns "0" with no unit.
     */
    public static String getReadableFileSize(long size) {
        try {
            if (size <= 0) return "0";
            // A size of 1024^5 bytes or more gives index 5, past the five units, and the caught
            // exception makes the result "".
            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            StringBuilder sb = new StringBuilder();
            // Allows at most one decimal place and adds thousands grouping.
            DecimalFormat d = new DecimalFormat("#,##0.#");

                return sb.append(d.format(size / Math.pow(1024, digitGroups))).append(" ").append(units[digitGroups]).toString();
        } catch (Exception e) {
            e.printStackTrace();

            return "";
        }
    }


    public static String
    getDiskCacheDir(Context context) {
        String cachePath;
        // Uses the external app cache when external storage is mounted or built in, and the
        // internal cache otherwise; the trailing slash lets callers append a file name directly.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath + "/";
    }

    /**
     * 获取 Widevine DRM 的设备唯一 ID
     *
     * @return Base64 编码的设备唯一 ID,获取失败时为空字符串
     */
    public static String getDrmID() {
        // Stays "" when the API level is below 18 or when any MediaDrm call throws.
        String drmID = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {//4.3及以上的版本
                final UUID WIDEVINE_UUID =
                        new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);
                MediaDrm wvDrm = new MediaDrm(WIDEVINE_UUID);
                byte[] wideVineId = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                // Frees the MediaDrm native resources once the id bytes are read.
                wvDrm.release();
                // Base64.DEFAULT, so the text includes line breaks, with a trailing newline.
                drmID = Base64.encodeToString(wideVineId, Base64.DEFAULT);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return drmID;
    }

    /**
     * Any failure while reading Settings.Secure yields ""; DeviceUtils.getAndroidId instead
     * returns null for a null context.
     */
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception ce) {
            return "";
        }
    }

    public static String getGPClientId(Context context) {
        String clientId = "";

        try {
            // The signature check picks the release or the debug client id string resource; a
            // throw from either the check or the resource lookup makes the result "".
            if (isInGPEnv(context))
                clientId =
                        context.getString(R.string.server_client_id_release);
            else
                clientId =
                        context.getString(R.string.server_client_id_debug);

            return clientId;
        } catch (Exception ce) {
            return "";
        }

    }


    /**
     * 判断是不是google play 的环境
     *
     * @return 是google play 的环境
     */
    @SuppressLint("PackageManagerGetSignatures")
    private static boolean isInGPEnv(Context context) throws Exception {

        // Starts false, so an app that reports no signatures gives false.
        boolean isInGPEnv = false;
        Signature[] sigs = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SIGNATURES).signatures;

        // 以最后一个签名的比对结果为准
        for (Signature sig : sigs) {
            byte[] signature = sig.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(signature);
            // For each signature, the code parses the bytes as an X.509 certificate, takes the
            // SHA-1 digest of its whole encoding and formats it as colon-separated uppercase hex,
            // such as "0A:FF:...", for comparison with the fixed fingerprint text.
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(bais);
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert.getEncoded());
            String sigHashCode = DMUtil.byte2HexFormatted(publicKey);
            isInGPEnv = "4B:9B:3F:F3:23:9D:88:BF:D2:B8:BC:7E:08:9A:D8:69:C8:2F:CC:BB".equals(sigHashCode);
            Logger.d("Signature hashcode : %s", sigHashCode);
            Logger.d("Signature hashcode result: %s", isInGPEnv);
        }

        return isInGPEnv;
    }

    /**
     * Integer.toHexString sign-extends a negative byte, so -1 gives "ffffffff" and only the last
     * two characters "ff" are kept, while 10 gives "a" and is padded to "0a". For example, {10,
     * -1} becomes "0A:FF", and an empty array gives "".
     */
    public static String byte2HexFormatted(byte[] arr) {
        StringBuilder hex = new StringBuilder(2 * arr.length);
        for (int i = 0; i < arr.length; i++) {
            String appendString = Integer.toHexString(arr[i]);
            int length = appendString.length();
            if (length == 1) {
                appendString = "0" + appendString;
            }
            if (length > 2) {
                appendString = appendString.substring(length - 2, length);
            }
            hex.append(appendString.toUpperCase());
            if (i < (arr.length - 1)) {
                hex.append(':');
            }
        }
        return hex.toString();
    }

    /**
     * Tests only for null, so an empty string counts as not null.
     */
    public static boolean isNull(final Object o) {
        return null == o;
    }

    /**
     * Keeps the screen on, hides the system bars with flags chosen by API level, and installs a
     * listener that restores those flags whenever visibility changes, so bars revealed by a swipe
     * are hidden again.
     */
    public static void setFullScreenMode(Window window, final Activity activity) {
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Low-profile is set first but is replaced below on every API level above 11, because
        // setSystemUiVisibility overwrites the flags instead of adding to them.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        final View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            decorView.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Reads the decor view through the activity rather than the window argument, so
                // the caller is expected to pass the activity's own window.
                View decorView = activity.getWindow().getDecorView();
                int uiOptions = decorView.getSystemUiVisibility();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
                    if (uiOptions != View.GONE) {
                        decorView.setSystemUiVisibility(View.GONE);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Compares for exact equality, so any extra or missing flag triggers a reset
                    // to the immersive combination.
                    if (uiOptions != (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN)) { // for new api versions.
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);

                    }
                }
            }
        });


    }
}
