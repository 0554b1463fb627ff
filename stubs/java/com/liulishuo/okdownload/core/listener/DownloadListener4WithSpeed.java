// Stand-in for okdownload (com.liulishuo.okdownload): only what the app calls; DownloadTask.execute calls these on the main thread.
package com.liulishuo.okdownload.core.listener;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.util.List;
import java.util.Map;

public abstract class DownloadListener4WithSpeed {

    public abstract void taskStart(DownloadTask task);

    public abstract void connectStart(DownloadTask task, int blockIndex,
            Map<String, List<String>> requestHeaderFields);

    public abstract void connectEnd(DownloadTask task, int blockIndex, int responseCode,
            Map<String, List<String>> responseHeaderFields);

    public abstract void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint,
            Listener4SpeedAssistExtend.Listener4SpeedModel model);

    /**
     * DownloadTask in these stubs never calls this or blockEnd, whereas okdownload calls both for
     * each block it downloads.
     */
    public abstract void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset,
            SpeedCalculator blockSpeed);

    public abstract void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed);

    public abstract void blockEnd(DownloadTask task, int blockIndex, BlockInfo info,
            SpeedCalculator blockSpeed);

    public abstract void taskEnd(DownloadTask task, EndCause cause, Exception realCause,
            SpeedCalculator taskSpeed);
}
