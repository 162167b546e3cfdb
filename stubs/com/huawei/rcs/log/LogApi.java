/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): its log API. Lines go to
 * android.util.Log; a log upload, which the SDK sends to the operator's server, is only logged.
 */
package com.huawei.rcs.log;

import android.content.Context;
import android.util.Log;

public class LogApi {

    /** The SDK keeps its own log files; this stand-in has none to open. */
    public static void init(Context context) {
    }

    /** Nothing is kept between runs, so there is no earlier log to copy. */
    public static void copyLastLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void uploadLog(int maxSize) {
        Log.i("RcsSdk", "LogApi.uploadLog " + maxSize);
    }
}
