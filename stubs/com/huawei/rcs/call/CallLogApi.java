/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): the call log, kept in memory. Each
 * call that ends is entered by its CallSession.
 */
package com.huawei.rcs.call;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CallLogApi {

    private static final List<CallLog> LOGS = new ArrayList<CallLog>();

    /** The log is kept in memory, so there is nothing to open. */
    public static void init(Context context) {
    }

    /** The entries of the type, newest first; count -1 gives all of them. */
    public static synchronized List<CallLog> getCallLogList(int type, int count) {
        List<CallLog> result = new ArrayList<CallLog>();
        for (int i = LOGS.size() - 1; i >= 0 && (count < 0 || result.size() < count); i--) {
            if (LOGS.get(i).getType() == type) {
                result.add(LOGS.get(i));
            }
        }
        return result;
    }

    public static synchronized void removeAll() {
        LOGS.clear();
    }

    static synchronized void add(CallLog log) {
        LOGS.add(log);
    }
}
