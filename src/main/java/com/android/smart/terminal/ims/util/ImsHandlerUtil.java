/*
 * Maps each page action to a fixed message code and posts it to the given Handler, carrying the
 * two ints and the optional object unchanged. All six public methods funnel into send.
 */
package com.android.smart.terminal.ims.util;

import android.os.Handler;
import android.os.Message;

/**
 * 向WelcomeActivity的Handler发送消息, what的取值与其handleMessage一致. handler为null时不发送.
 */
public class ImsHandlerUtil {

    /**
     * 执行JS脚本, what 1
     */
    public static void sendJsMessage(Handler handler, int arg1, int arg2, String script) {
        send(handler, 1, arg1, arg2, script);
    }

    /**
     * 打印日志, what 2
     */
    public static void sendLog(Handler handler, int arg1, int arg2, String log) {
        send(handler, 2, arg1, arg2, log);
    }

    /**
     * 重新加载EPG首页, what 3
     */
    public static void reloadHomePage(Handler handler, int arg1, int arg2, Object obj) {
        send(handler, 3, arg1, arg2, obj);
    }

    /**
     * 在(x, y)模拟点击WebView, what 4
     */
    public static void fireWebViewTounchEvent(Handler handler, int x, int y, Object obj) {
        // x travels in arg1 and y in arg2.
        send(handler, 4, x, y, obj);
    }

    /**
     * WebView后退, what 5
     */
    public static void goBack(Handler handler, int arg1, int arg2, Object obj) {
        send(handler, 5, arg1, arg2, obj);
    }

    /**
     * WebView前进, what 6
     */
    public static void goForward(Handler handler, int arg1, int arg2, Object obj) {
        send(handler, 6, arg1, arg2, obj);
    }

    private static void send(Handler handler, int what, int arg1, int arg2, Object obj) {
        if (handler != null) {
            // Message.obtain takes a pooled message with the handler as its target. sendMessage
            // only queues it, so the handler runs it later on its own thread, not inside this
            // call.
            handler.sendMessage(Message.obtain(handler, what, arg1, arg2, obj));
        }
    }
}
