/*
 * Runs under Robolectric and checks four groups of helpers against known outputs: LZString against
 * fixed lz-string output, DMUtil size and hex formatting, DeviceUtils reads of the emulated
 * device, and LoginParcelable through a Parcel and JSON. Each test builds its own inputs; the only
 * shared state is the Robolectric application, whose settings, permissions and telephony shadow
 * the device test changes.
 */
package com.lanrevik.knight;

import android.Manifest;
import android.os.Parcel;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanrevik.knight.bundle.LoginParcelable;
import com.lanrevik.knight.utils.DMUtil;
import com.lanrevik.knight.utils.DeviceUtils;
import com.lanrevik.knight.utils.LZString;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J19 utilities, and the LZ-string format against lz-string's own output. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void lzStringReadsAndWritesWhatLzStringDoes() throws Exception {
        // Written by npm's lz-string 1.5.0 compressToBase64.
        String versionFile = "N4IgbgpgTgzglgewHYgFwgIwCYQBoQBmcANhALIAmArGqALYCGcSAdAFYxogAMAxrxgDsVAEYBOXtwIYRANgYAOAMwZeSsWIhZZYwYO2yMeEMTgj2ndHwHDxk6XMUq1GrTr0GjAXy9A=";
        // Decompression must give back well-formed JSON text for JSONObject to parse, so any
        // change to the decoded characters fails here before the field checks run.
        JSONObject version = new JSONObject(LZString.decompressFromBase64(versionFile));
        assertEquals("12", version.getString("version"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", version.getJSONObject("fileMd5").getString("lib.js"));
        // Equal to lz-string 1.5.0 compressToEncodedURIComponent of the same text.
        assertEquals("NobwRAdghgtgpmAXGQ0XKDe5MAaMATKAXKJMKUs8iisAXwF0g",
                LZString.compressToEncodedURIComponent("[{\"name\":\"事件\",\"data\":\"aaaaaaaaaaaaaaaaaaaa\"}]"));
        // Empty input gives null, not an empty string, so callers must check for null before
        // parsing.
        assertNull(LZString.decompressFromBase64(""));
    }

    @Test
    public void readableFileSizeAndHex() {
        assertEquals("0", DMUtil.getReadableFileSize(0));
        // A negative size is shown the same way as zero.
        assertEquals("0", DMUtil.getReadableFileSize(-5));
        // 1000 is below 1024, so it stays in bytes and is printed with a grouping separator.
        assertEquals("1,000 B", DMUtil.getReadableFileSize(1000));
        // 1536 / 1024 = 1.5, so one decimal place is kept.
        assertEquals("1.5 KB", DMUtil.getReadableFileSize(1536));
        // 3 * 1024 * 1024 = 3145728 bytes gives exactly 3 in megabytes, printed with no decimal
        // part.
        assertEquals("3 MB", DMUtil.getReadableFileSize(3 * 1024 * 1024));
        // Each byte becomes two upper-case hex digits, with 0xFF read as unsigned, and the bytes
        // are joined by colons with none at the end.
        assertEquals("0A:FF:7F", DMUtil.byte2HexFormatted(new byte[]{0x0A, (byte) 0xFF, 0x7F}));
        assertEquals("", DMUtil.byte2HexFormatted(new byte[0]));
    }

    @Test
    public void deviceUtilsReadTheDevice() {
        // Robolectric's settings provider stores this value, so the getter below reads it back
        // through the real content resolver path.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        assertEquals("abc", DeviceUtils.getAndroidId(RuntimeEnvironment.getApplication()));
        // A null context must give null instead of throwing.
        assertNull(DeviceUtils.getAndroidId(null));
        // Robolectric's default configuration uses an English locale and a phone-sized screen,
        // which the next two checks rely on.
        assertEquals("en", DeviceUtils.getLocalLanguage(RuntimeEnvironment.getApplication()));
        assertEquals("phone", DeviceUtils.getDeviceType(RuntimeEnvironment.getApplication()));
        // Android 10 refuses these identifiers to apps that hold READ_PHONE_STATE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The app holds the permission, but the telephony shadow refuses the check, so each
        // identifier getter below must handle the refusal and give null.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertNull(DeviceUtils.getDeviceId(RuntimeEnvironment.getApplication()));
        assertNull(DeviceUtils.getIMSI(RuntimeEnvironment.getApplication()));
        assertNull(DeviceUtils.getSerialNumber(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void loginParcelableThroughParcelAndJson() throws Exception {
        // The null third argument is the value that later reads back as JSONObject.NULL under
        // userName, so this checks that a null survives both the Parcel and the JSON step.
        LoginParcelable login = new LoginParcelable("gp", "u1", null, "a@b.c", "t1", "{}");
        Parcel parcel = Parcel.obtain();
        login.writeToParcel(parcel, 0);
        // The read must start at the beginning of the data; without this rewind, createFromParcel
        // would read from the end of what was written.
        parcel.setDataPosition(0);
        LoginParcelable read = LoginParcelable.CREATOR.createFromParcel(parcel);
        // toString is used as the equality check, so it has to cover every field for this round
        // trip to prove anything.
        assertEquals(login.toString(), read.toString());
        JSONObject json = read.toJSONObject();
        assertEquals("u1", json.getString("userId"));
        assertEquals(JSONObject.NULL, json.get("userName"));
        assertEquals("{}", json.getString("ext"));
    }
}
