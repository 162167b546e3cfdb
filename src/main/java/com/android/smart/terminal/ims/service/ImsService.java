/*
 * A started service with no work of its own; the system recreates it after killing it, and it
 * refuses binding.
 */
package com.android.smart.terminal.ims.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 常驻服务: 保持进程运行, 使SDK的来电和消息广播在应用退到后台时仍能送达各JS接口.
 */
public class ImsService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
