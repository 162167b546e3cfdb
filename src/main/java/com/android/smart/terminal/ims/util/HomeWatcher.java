/*
 * Wraps a receiver for the system's close-system-dialogs broadcast and turns its reason extra into
 * calls on one listener. startWatch and stopWatch register and unregister the receiver on the
 * given context, and must be paired on the same object. The listener can be set or replaced at any
 * time and is read on each broadcast.
 */
package com.android.smart.terminal.ims.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听Home键: 系统关闭对话框的广播中, reason为"homekey"是按下Home键, "recentapps"是长按Home键.
 */
public class HomeWatcher {

    public interface IOnHomeKeyListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private Context mContext;
    private IOnHomeKeyListener mListener;
    /**
     * Keeps repeated start or stop calls from registering twice, or from unregistering a receiver
     * that is not registered, which unregisterReceiver rejects with an exception.
     */
    private boolean mIsWatching;

    private BroadcastReceiver mHomeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (mListener == null || reason == null) {
                return;
            }
            if ("homekey".equals(reason)) {
                mListener.onHomePressed();
            } else if ("recentapps".equals(reason)) {
                mListener.onHomeLongPressed();
            }
        }
    };

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(IOnHomeKeyListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        if (!mIsWatching) {
            mContext.registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            mIsWatching = true;
        }
    }

    public void stopWatch() {
        if (mIsWatching) {
            mContext.unregisterReceiver(mHomeKeyReceiver);
            mIsWatching = false;
        }
    }
}
