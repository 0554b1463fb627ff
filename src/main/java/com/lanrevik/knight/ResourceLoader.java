/*
 * Checks a remote version file against the game files cached in the app's files directory and,
 * when they differ, downloads and installs a new game package. init must run first, since it sets
 * the activity, the progress callback and preloadPath, which every later path is built on.
 * getServerVersion fetches and decodes the version JSON off the calling thread and retries on
 * failure. isNeedUpdate compares that JSON with the local version.txt and per-file MD5s.
 * downGameZip downloads the zip into a staging directory, unpacks it there and swaps it in as the
 * game directory, reporting each step to the ILoadCallBack as a ProcessType.
 */
package com.lanrevik.knight;

import android.app.Activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.orhanobut.logger.Logger;
import com.lanrevik.knight.enums.ProcessType;
import com.lanrevik.knight.interfaces.ILoadCallBack;
import com.lanrevik.knight.utils.DMUtil;
import com.lanrevik.knight.utils.FileUtil;
import com.lanrevik.knight.utils.LZString;
import com.lanrevik.knight.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceLoader {
    private Activity mParentActivity;
    private ILoadCallBack mLoadCallBack;
    /**
     * gameUrl and preGameUrl are never fetched here; getFileDirByUrl turns them into the relative
     * local directories for the installed game and the download staging area.
     */
    private String gameUrl = "http://game.com/game/index.html";
    private String preGameUrl = "http://game.com/pregame/";
    private String texUrl = "https://cdn.example/zip/versionFile.txt";
    private String zipUrl = "http://cdn.example/zip/game";
    /**
     * Ends with a slash so that relative directories can be appended directly; it is empty until
     * init runs.
     */
    private String preloadPath = "";

    /**
     * Counts failed version fetches across one chain of retries; it is shared by the request
     * callbacks and reset when getServerVersion gives up.
     */
    private int tryGetVersionCount = 0;

    public void init(Activity activity, ILoadCallBack loadCallBack) {
        mParentActivity = activity;
        mLoadCallBack = loadCallBack;
        preloadPath = activity.getFilesDir() + "/";

    }

    /**
     * Fetches the version info and discards it, since the listener body is empty.
     */
    private void preloadGame() {
        getServerVersion(new VersionUpdatesListener() {
            @Override
            public void onGetVersionFinished(JSONObject versionInfoJson) {
            }
        });
    }


    /**
     * 获取版本信息
     */
    public void getServerVersion(VersionUpdatesListener versionUpdatesListener) {
        // Fetches run while the count is 0 to 5, so six attempts are made before the listener
        // receives null.
        if (tryGetVersionCount > 5) {
            // Counted afresh, so a retry the user asks for fetches again.
            tryGetVersionCount = 0;
            versionUpdatesListener.onGetVersionFinished(null);
            return;
        }

        // The request is enqueued from a new thread and its callbacks arrive on an OkHttp thread,
        // so the listener and mLoadCallBack are not called on the caller's thread.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                SDKWrapper.getInstance().reportAppsflyerEvent(mParentActivity.getApplicationContext(), "dm_get_client_v_begin", null);
                String url = WorldConfig.versionFileUrl;
                Logger.i("开始获取版本信息：%s, 第%d次获取", url, tryGetVersionCount);
                OkHttpClient okHttpClient = new OkHttpClient();
                final Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
                final Call call = okHttpClient.newCall(request);
                // Reports the download as 0 of 10 here and 10 of 10 once a response arrives;
                // parsing then reports 0 of 100.
                mLoadCallBack.onLoadingProcessCallBack(ProcessType.DOWNLOADING_VERSION_FILE, 0, 10);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure retries by calling getServerVersion again, which
                        // starts a fresh thread and client; the count check at the top ends the
                        // chain.
                        tryGetVersionCount++;
                        getServerVersion(versionUpdatesListener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            mLoadCallBack.onLoadingProcessCallBack(ProcessType.DOWNLOADING_VERSION_FILE, 10, 10);
                            // The body is Base64 LZString-compressed text that must decode to a
                            // JSON object; a decode or JSON error lands in the catch below.
                            String versionText = LZString.decompressFromBase64(response.body().string());
                            mLoadCallBack.onLoadingProcessCallBack(ProcessType.PARSE_VERSION_FILE, 0, 100);
                            JSONObject versionJson = new JSONObject(versionText);
                            versionUpdatesListener.onGetVersionFinished(versionJson);
                            SDKWrapper.getInstance().reportAppsflyerEvent(mParentActivity.getApplicationContext(), "dm_get_client_v_end", null);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            // A body that is no version file counts as a failed try.
                            tryGetVersionCount++;
                            getServerVersion(versionUpdatesListener);
                        }
                    }
                });
            }
        };
        new Thread(task).start();
    }

    /**
     * 判断版本是否需要更新
     */
    public Boolean isNeedUpdate(JSONObject versionInfoJson) {
        // Returns true in three cases: no local version.txt, a higher server version, or a listed
        // js file that is missing or has a different MD5. A null argument, or a JSONException
        // while reading, gives false.
        Boolean needUpdate = false;
        if (versionInfoJson == null) {
            return needUpdate;
        }

        // With the default gameUrl this reads preloadPath + "http/game.com/game/version.txt" as
        // GBK text.
        String localVersion = FileUtil.readString(preloadPath + getFileDirByUrl(gameUrl) + "version.txt", "GBK");
        if (localVersion == null || localVersion.isEmpty()) {
            // No game on the device yet, or no version written for it.
            return true;
        }
        try {
            // Both versions are compared as longs, so "10" beats "9", where a string compare would
            // not.
            if (Long.parseLong(versionInfoJson.getString("version")) > Long.parseLong(localVersion)) {
                return true;
            }
            // fileMd5 maps names relative to the game's js/ directory to expected MD5 strings; the
            // first mismatch ends the scan.
            JSONObject fileMd5Map = versionInfoJson.getJSONObject("fileMd5");
            Iterator keys = fileMd5Map.keys();
            for (; keys.hasNext(); ) {
                String fileName = (String) keys.next();
                String fileMd5 = fileMd5Map.getString(fileName);
                if (!compareFileMd5(preloadPath + getFileDirByUrl(gameUrl) + "js/" + fileName, fileMd5)) return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return needUpdate;
    }

    // Maps a URL's directory part to a relative local cache directory
    private static String getFileDirByUrl(String url) {
        return url.substring(0, url.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }

    private Boolean compareFileMd5(String localFilePath, String md5) {
        File existFile = new File(localFilePath);
        // True only if the file exists and its MD5 from FileUtil.getMD5 equals the expected string
        // exactly, so letter case must match too.
        return existFile.exists() && md5.equals(FileUtil.getMD5(existFile));
    }

    /**
     * 加载资源包
     */
    public void downGameZip(JSONObject versionInfoJson, final ILoadCallBack loadCallBack) {
        // A missing version field falls back to "last", giving WorldConfig.zipUrl + "last.zip";
        // version "42" gives WorldConfig.zipUrl + "42.zip".
        String lastUpdateVersion = versionInfoJson.optString("version", "last");
        String updateUrl = WorldConfig.zipUrl + lastUpdateVersion + ".zip";
        // Staging directory, preloadPath + "http/game.com/pregame/" by default, created if absent;
        // both the zip and its unpacked files go here.
        final String preDltPath = preloadPath + getFileDirByUrl(preGameUrl);
        Logger.i("路径：%s", preDltPath);
        File pathFile = new File(preDltPath);
        if (!pathFile.exists())
            pathFile.mkdirs();
        SDKWrapper.getInstance().reportAppsflyerEvent(
                mParentActivity.getApplicationContext(),
                "dm_client_upgrade_begin",
                null
        );
        final String zipFilePath = preDltPath + "game.zip";
        File file = new File(preDltPath + "game.zip");
        loadCallBack.onLoadingProcessCallBack(ProcessType.BEGIN_UPDATE, 0, 100);
        Logger.i("开始下载包体：%s 》》%s ", updateUrl, zipFilePath);
        DownloadListener4WithSpeed downloadListener = new DownloadListener4WithSpeed() {
            // Set in infoReady, which the download library calls before progress, so progress
            // reports bytes out of the full length.
            private long totalLength;

            @Override
            public void taskStart(DownloadTask task) {
            }

            @Override
            public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                totalLength = info.getTotalLength();
            }

            @Override
            public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
                loadCallBack.onLoadingProcessCallBack(ProcessType.DOWNLOADING_ZIP_FILE, currentOffset, totalLength);
                Logger.i("下载包体进度：%s/%s", DMUtil.getReadableFileSize(currentOffset), DMUtil.getReadableFileSize(totalLength));
            }

            @Override
            public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {
            }

            @Override
            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
                Logger.i("------------：%s%s", cause, realCause);
                if (cause == EndCause.COMPLETED) {
                    try {
                        // On success the zip is unpacked into the staging directory and then
                        // removed. Any existing game directory is deleted, and the staging
                        // directory is renamed to become the game directory; deleting first frees
                        // the target name for renameTo.
                        loadCallBack.onLoadingProcessCallBack(ProcessType.UNZIPING_FILE, 0, 100);
                        Logger.i("开始解压包体到：%s", preDltPath);
                        ZipUtils.unZip(zipFilePath, preDltPath, "<zip-password>");
                        if (file.exists()) {
                            Logger.i("删除缓存包体：%s", file.getAbsolutePath());
                            file.delete();
                        }
                        String theGamePath = preloadPath + getFileDirByUrl(gameUrl);
                        File gameDir = new File(theGamePath);
                        //已解压，删除本地原包体
                        if (gameDir.exists()) {
                            Logger.i("包体已存在，删除包体：%s", preDltPath);
                            FileUtil.deleteFile(gameDir);
                        }
                        new File(preDltPath).renameTo(new File(theGamePath));
                        loadCallBack.onLoadingProcessCallBack(ProcessType.END_UNZIP_FILE, 0, 100);
                        SDKWrapper.getInstance().reportAppsflyerEvent(
                                mParentActivity.getApplicationContext(),
                                "dm_client_upgrade_end",
                                null
                        );
                        // Marks the parent activity's intent so that later code can tell the game
                        // was just upgraded.
                        mParentActivity.getIntent().putExtra("is_from_upgrade", true);
                    } catch (ZipException e) {
                        //解压失败。使用之前的版本
                        loadCallBack.onLoadingProcessCallBack(ProcessType.UNZIP_FILE_FAIL, 0, 100);
                    }
                } else {
                    // a block-info offset error is treated as a finished download
                    if (("" + realCause).contains("The current offset on block-info")) {
                        // Prefixing "" in the check above turns a null realCause into the text
                        // "null", so contains cannot throw; a match re-enters taskEnd as COMPLETED
                        // and runs the unzip path.
                        taskEnd(task, EndCause.COMPLETED, realCause, taskSpeed);
                        return;
                    }
                    Logger.e("aaa%s", "" + cause);
                    // Any other end cause, such as an error or a cancel, reports failure and
                    // leaves the installed game directory as it was.
                    loadCallBack.onLoadingProcessCallBack(ProcessType.DOWNLOADING_ZIP_FILE_FAIL, 0, 100);
                }
            }
        };

        // The random v query gives each call a different URL; the file is saved as game.zip in the
        // staging directory.
        final DownloadTask downloadTask = new DownloadTask
                .Builder(updateUrl + "?v=" + Math.random(), file.getParentFile())
                .setFilename(file.getName())
                // the minimal interval millisecond for callback progress
                .setMinIntervalMillisCallbackProcess(3)
                // skip the download if the task has already been completed
                .setPassIfAlreadyCompleted(true)
                .setPriority(10)
                .build();
        // execute is OkDownload's synchronous form, so downGameZip returns only after taskEnd,
        // including any unzip and swap, has run.
        downloadTask.execute(downloadListener);
    }

    /**
     * Receives the parsed version JSON, or null once all retries have failed.
     */
    public interface VersionUpdatesListener{
        void onGetVersionFinished(JSONObject versionInfoJson);
    }
}
