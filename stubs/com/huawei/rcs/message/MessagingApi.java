/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): messaging set-up. It keeps the
 * configuration it is given; there is no message store to list from.
 */
package com.huawei.rcs.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MessagingApi {

    private static final Map<Integer, String> CONFIG = new HashMap<Integer, String>();

    /** Messages are not stored, so there is nothing to open. */
    public static void init(Context context) {
    }

    /** Unfinished messages would come from the server's store, which the stand-in has not. */
    public static void openTolistUncompletedMessage() {
    }

    public static synchronized void setConfig(int key, int scope, String value) {
        CONFIG.put(key, value);
    }
}
