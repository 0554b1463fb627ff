// Stand-in for okdownload (com.liulishuo.okdownload): only what the app calls. One synchronous
// OkHttp 3 download in the calling thread; every listener call is posted to the main thread.
package com.liulishuo.okdownload;

import android.os.Handler;
import android.os.Looper;

import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Unlike okdownload, downloads the whole body as block 0 with no breakpoint resume, and takes the
 * filename only from setFilename, never deriving one from the URL or the response headers.
 */
public class DownloadTask {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final File parentDir;
    private final String filename;

    private DownloadTask(Builder b) {
        url = b.url;
        parentDir = b.parentDir;
        filename = b.filename;
    }

    /** Downloads url into parentDir/filename in this thread; listener calls arrive on the main thread. */
    public void execute(final DownloadListener4WithSpeed listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final SpeedCalculator speed = new SpeedCalculator();
        main.post(() -> listener.taskStart(this));
        Request request = new Request.Builder().url(url).build();
        main.post(() -> listener.connectStart(this, 0, request.headers().toMultimap()));
        try (Response response = CLIENT.newCall(request).execute()) {
            final int code = response.code();
            main.post(() -> listener.connectEnd(this, 0, code, response.headers().toMultimap()));
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            ResponseBody body = response.body();
            final BreakpointInfo info = new BreakpointInfo(body.contentLength());
            final Listener4SpeedAssistExtend.Listener4SpeedModel model =
                    new Listener4SpeedAssistExtend.Listener4SpeedModel();
            main.post(() -> listener.infoReady(this, info, false, model));
            parentDir.mkdirs();
            long done = 0;
            try (InputStream in = body.byteStream();
                 OutputStream out = new FileOutputStream(new File(parentDir, filename))) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    final long soFar = done;
                    main.post(() -> listener.progress(this, soFar, speed));
                }
            }
            main.post(() -> listener.taskEnd(this, EndCause.COMPLETED, null, speed));
        } catch (final IOException e) {
            main.post(() -> listener.taskEnd(this, EndCause.ERROR, e, speed));
        }
    }

    public static class Builder {
        private final String url;
        private final File parentDir;
        private String filename;

        public Builder(String url, File parentDir) {
            this.url = url;
            this.parentDir = parentDir;
        }

        public Builder setFilename(String filename) {
            this.filename = filename;
            return this;
        }

        /** Accepted and ignored: progress is reported for every chunk read. */
        public Builder setMinIntervalMillisCallbackProcess(int millis) {
            return this;
        }

        /** Accepted and ignored: there is no breakpoint store, so every task downloads. */
        public Builder setPassIfAlreadyCompleted(boolean pass) {
            return this;
        }

        /** Accepted and ignored: execute() runs in the calling thread. */
        public Builder setPriority(int priority) {
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }
}
