/*
 * Runs one background thread per remote URL that copies the HTTP response into a local file,
 * reporting progress and status through the two listeners on that thread. A map keyed by URL,
 * guarded by its own lock, blocks a second start for a busy URL and lets stop and cancel find the
 * running task. Each task removes itself from the map when its thread ends. Stop and cancel only
 * record a status and disconnect; the download thread decides the final status, deletes the file
 * on cancel and sends the last callback.
 */
package com.android.smart.terminal.ims.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载管理: 每个远程地址一个下载线程, 通过HTTP(S)下载到本地文件.
 */
public class DownloadController {
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_STOPPED = 4;
    public static final int STATUS_CANCELLED = 5;

    /**
     * Created lazily under the class lock by getInstance and never cleared here, so every caller
     * shares one task map.
     */
    private static DownloadController mInstance;

    /**
     * Keyed by remote URL. It holds only tasks whose thread has not yet reached its cleanup, so a
     * URL can be started again once its task has removed itself.
     */
    private final Map<String, DownloadTask> mTasks = new HashMap<String, DownloadTask>();

    public static synchronized DownloadController getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadController();
        }
        return mInstance;
    }

    /**
     * 开始下载, 同一地址正在下载时不重复下载.
     *
     * @param startPos 从该字节开始下载, 服务器支持断点续传时追加到本地文件; 0为从头下载
     * @param endPos 下载到该字节(含)为止, 0为到文件末尾
     * @param timeout 连接和读取的超时毫秒数, 0为不超时
     * @param headers 附加的请求头, 可为null
     */
    public void startDownload(String remoteUrl, String localPath, long startPos, long endPos, int timeout,
            Map<String, String> headers, IOnProgressChangeListener progressListener,
            IOnDownLoadStatusChangeListener statusListener) {
        // The task is built before the lock is taken. If the URL turns out to be busy, the task is
        // dropped without starting, its listeners are never called, and the caller gets no signal
        // that the request was ignored.
        DownloadTask task = new DownloadTask(remoteUrl, localPath, startPos, endPos, timeout, headers,
                progressListener, statusListener);
        // The check and the insert happen under one lock, so two threads starting the same URL at
        // once start only one download.
        synchronized (mTasks) {
            if (mTasks.containsKey(remoteUrl)) {
                return;
            }
            mTasks.put(remoteUrl, task);
        }
        // Started outside the lock, so no callback from the new thread runs while the map is
        // locked.
        task.start();
    }

    /**
     * 停止下载, 保留已下载的部分
     */
    public void stopDownload(String remoteUrl) {
        end(remoteUrl, STATUS_STOPPED);
    }

    public void stopAllDownload() {
        for (String url : getUrls()) {
            end(url, STATUS_STOPPED);
        }
    }

    /**
     * 取消下载, 删除已下载的部分
     */
    public void cancelDownload(String remoteUrl) {
        end(remoteUrl, STATUS_CANCELLED);
    }

    public void cancelAllDownload() {
        for (String url : getUrls()) {
            end(url, STATUS_CANCELLED);
        }
    }

    /**
     * Copies the keys under the lock, so the stop-all and cancel-all loops never iterate the live
     * map while finishing tasks remove themselves from it.
     */
    private ArrayList<String> getUrls() {
        synchronized (mTasks) {
            return new ArrayList<String>(mTasks.keySet());
        }
    }

    /**
     * An unknown or already finished URL does nothing, so stopping twice, or after completion, is
     * harmless.
     */
    private void end(String remoteUrl, int status) {
        DownloadTask task;
        synchronized (mTasks) {
            task = mTasks.get(remoteUrl);
        }
        if (task != null) {
            task.end(status);
        }
    }

    private class DownloadTask extends Thread {
        private final String mRemoteUrl;
        private final String mLocalPath;
        private final long mStartPos;
        private final long mEndPos;
        private final int mTimeout;
        private final Map<String, String> mHeaders;
        private final IOnProgressChangeListener mProgressListener;
        private final IOnDownLoadStatusChangeListener mStatusListener;
        /**
         * 0 while no stop or cancel has been asked for; once set, it replaces whatever status the
         * thread would otherwise report.
         */
        private volatile int mEndStatus;
        /**
         * Written by the download thread and read by end() on a caller's thread. It is null until
         * download() opens the connection, so an end() before that only records the status and the
         * request still goes out.
         */
        private volatile HttpURLConnection mConnection;

        DownloadTask(String remoteUrl, String localPath, long startPos, long endPos, int timeout,
                Map<String, String> headers, IOnProgressChangeListener progressListener,
                IOnDownLoadStatusChangeListener statusListener) {
            mRemoteUrl = remoteUrl;
            mLocalPath = localPath;
            mStartPos = startPos;
            mEndPos = endPos;
            mTimeout = timeout;
            mHeaders = headers;
            mProgressListener = progressListener;
            mStatusListener = statusListener;
        }

        /**
         * 断开连接, 使阻塞中的读取立即结束
         */
        void end(int status) {
            mEndStatus = status;
            HttpURLConnection connection = mConnection;
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        public void run() {
            // Worked cases: a normal finish reports 2, and an HTTP error or I/O failure reports 3.
            // A stop during reading ends either in a clean loop exit (FINISHED) or in an
            // IOException from the disconnect (FAILED); in both cases mEndStatus then turns it
            // into 4.
            int status = STATUS_FAILED;
            try {
                download();
                status = STATUS_FINISHED;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (mConnection != null) {
                    mConnection.disconnect();
                }
                // Removed before the final callback, so a listener may start the same URL again
                // from inside onDownloadStatusChange.
                synchronized (mTasks) {
                    mTasks.remove(mRemoteUrl);
                }
            }
            if (mEndStatus != 0) {
                status = mEndStatus;
            }
            // Only a cancel deletes the file, and that includes bytes that were already in the
            // file before a resumed download appended to it.
            if (status == STATUS_CANCELLED) {
                new File(mLocalPath).delete();
            }
            notifyStatus(status);
        }

        private void download() throws IOException {
            mConnection = (HttpURLConnection) new URL(mRemoteUrl).openConnection();
            mConnection.setConnectTimeout(mTimeout);
            mConnection.setReadTimeout(mTimeout);
            // No Range header is sent when both positions are 0. Examples: start 100 with end 0
            // sends bytes=100-, and start 0 with end 499 sends bytes=0-499.
            if (mStartPos > 0 || mEndPos > 0) {
                mConnection.setRequestProperty("Range", "bytes=" + mStartPos + "-" + (mEndPos > 0 ? mEndPos : ""));
            }
            if (mHeaders != null) {
                for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                    mConnection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // getResponseCode sends the request. Any status outside 200-299, such as 404 (404/100
            // is 4), becomes an IOException, and the task ends FAILED without a STARTED callback.
            int code = mConnection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + mRemoteUrl);
            }
            // 206时服务器按Range返回, 接在已有文件之后; 否则从头写
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            // A 206 body continues from mStartPos, so counting starts there. Any other 2xx means
            // the server sent the whole body, which then overwrites the file from byte 0. Example:
            // start 1000 and a 206 with Content-Length 500 give current 1000 and total 1500, while
            // a 200 with Content-Length 500 gives 0 and 500.
            long current = append ? mStartPos : 0;
            long length = mConnection.getContentLength();
            // A missing Content-Length comes back as -1 and is passed on as an unknown total.
            long total = length < 0 ? -1 : current + length;
            notifyStatus(STATUS_STARTED);

            InputStream in = mConnection.getInputStream();
            // Opened only after a 2xx response, so a failed request leaves an existing file
            // untouched.
            OutputStream out = new FileOutputStream(mLocalPath, append);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // 停止或取消之后读到的数据不再写入
                while ((len = in.read(buffer)) != -1 && mEndStatus == 0) {
                    out.write(buffer, 0, len);
                    current += len;
                    if (mProgressListener != null) {
                        mProgressListener.onProgressChange(current, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        }

        private void notifyStatus(int status) {
            if (mStatusListener != null) {
                mStatusListener.onDownloadStatusChange(mRemoteUrl, status);
            }
        }
    }
}
