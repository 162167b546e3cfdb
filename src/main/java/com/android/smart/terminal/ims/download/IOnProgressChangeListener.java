package com.android.smart.terminal.ims.download;

/**
 * 下载进度监听, 在下载线程中回调
 */
public interface IOnProgressChangeListener {
    /**
     * @param current 已下载的字节数
     * @param totalSize 文件总字节数, 未知时为-1
     */
    void onProgressChange(long current, long totalSize);
}
