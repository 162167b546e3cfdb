/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): messaging set-up. It keeps the
 * configuration it is given; the request for unfinished messages, which the server's store would
 * answer, is only logged.
 */
package com.huawei.rcs.message;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MessagingApi {

    private static final Map<Integer, String> CONFIG = new HashMap<Integer, String>();

    /** Messages are not stored, so there is nothing to open. */
    public static void init(Context context) {
    }

    public static void openTolistUncompletedMessage() {
        Log.i("RcsSdk", "MessagingApi.openTolistUncompletedMessage");
    }

    public static synchronized void setConfig(int key, int scope, String value) {
        CONFIG.put(key, value);
    }
}
