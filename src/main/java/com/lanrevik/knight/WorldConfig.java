/*
 * Shared static settings: the UI language tag, the analytics guest id, and server and resource
 * URLs.
 */
package com.lanrevik.knight;

public class WorldConfig {
    public static String languageTag = "cn";


    public static String dreamoDataUUID = "";

    public static String baseUrl = "https://api.example";

    public static String myTrackerSdkKey = "YOUR_MYTRACKER_SDK_KEY";

    // 服务器
    public static String resUrl = "https://res.example";

    /**
     * Built once from `resUrl` at class load; later changes to `resUrl` don't update it.
     */
    public static String versionFileUrl = resUrl+"/zip/versionFile.txt";
    public static String zipUrl = resUrl+"/zip/game";
}
