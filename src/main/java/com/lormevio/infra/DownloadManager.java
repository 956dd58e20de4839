/*
 * Downloads files in the background one at a time and reports results on the main thread.
 * getInstance keeps one process-wide manager built on the application context. enqueue counts the
 * request in pending and hands it to a single-thread executor, so requests run in the order they
 * were submitted. The worker calls download, lowers pending, then posts finish or error through
 * notifyListener, which delivers to whichever listener is set when the message runs.
 */
package com.lormevio.infra;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lormevio.util.IoUtils;
import com.lormevio.util.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理：在后台线程逐个下载到指定目录，在主线程回调监听器
 */
public class DownloadManager {

    public interface DownloadListener {
        void onDownloadStart();

        void onDownloadFinish();

        void onDownloadError();
    }

    public static class DownloadRequest {
        private final String url;
        private final String dir;
        private final String fileName;
        /**
         * By default mobile data is allowed and the copy buffer is 8192 bytes. Both setters return
         * the request, so calls can be chained.
         */
        private boolean allowMobile = true;
        private int bufferSize = 8192;

        public DownloadRequest(String url, String dir, String fileName) {
            this.url = url;
            this.dir = dir;
            this.fileName = fileName;
        }

        /**
         * 是否允许在非 WiFi 网络下载
         */
        public DownloadRequest setAllowMobile(boolean allowMobile) {
            this.allowMobile = allowMobile;
            return this;
        }

        public DownloadRequest setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }
    }

    private static DownloadManager instance;

    private final Context context;
    /**
     * With a single worker, a second request waits until the first is fully written.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadListener listener;
    /**
     * Guarded by this object's lock; counts requests that are queued or running. It is lowered
     * before the finish or error callback is posted, so isRunning can already be false inside
     * onDownloadFinish.
     */
    private int pending;

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to an activity.
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public synchronized boolean isRunning() {
        return pending > 0;
    }

    public synchronized void enqueue(final DownloadRequest request) {
        pending++;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = download(request);
                synchronized (DownloadManager.this) {
                    pending--;
                }
                if (ok) {
                    notifyListener(1);
                } else {
                    notifyListener(2);
                }
            }
        });
    }

    private boolean download(DownloadRequest request) {
        // With mobile data disallowed and no WiFi, the request fails at once with no start
        // callback and is reported as an error.
        if (!request.allowMobile && !NetworkUtils.isWifiConnected(context)) {
            return false;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200, redirects included, counts as failure. The start callback
            // is only announced once the server has answered 200.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            notifyListener(0);
            File dir = new File(request.dir);
            // The mkdirs result is not checked; if the directory is missing, the FileOutputStream
            // throws and the catch returns false.
            dir.mkdirs();
            in = connection.getInputStream();
            out = new FileOutputStream(new File(dir, request.fileName));
            byte[] buffer = new byte[request.bufferSize];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // 0 开始，1 完成，2 失败
    private void notifyListener(final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (state == 0) {
                    listener.onDownloadStart();
                } else if (state == 1) {
                    listener.onDownloadFinish();
                } else {
                    listener.onDownloadError();
                }
            }
        });
    }
}
