/*
 * Callback through which a download task reports each status change for its URL.
 */
package com.android.smart.terminal.ims.download;

/**
 * 下载状态监听, 在下载线程中回调, status为DownloadController.STATUS_*
 */
public interface IOnDownLoadStatusChangeListener {
    void onDownloadStatusChange(String url, int status);
}
