/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): the self-open (provisioning) client.
 * A request would go to the operator's server; here it is logged with the server, method, path
 * and body that CaasOmpCfg holds. The response comes as the broadcast
 * com.huawei.rcs.caasomp.CaasOmp.BROADCAST_OMP_SELFOPEN_MSG, which runs and tests send.
 */
package com.huawei.rcs.caasomp;

import android.content.Context;
import android.util.Log;

public class CaasOmp {

    /** Nothing to start without the server. */
    public static void init() {
    }

    /** Responses are broadcast by whoever plays the server, so no context is kept. */
    public static void initSetBack(Context context) {
    }

    public static void addPlugin(int plugin) {
        Log.i("RcsSdk", "CaasOmp.addPlugin " + plugin);
    }

    public void sendSelfOpenMsg(int businessType, int cookie) {
        Log.i("RcsSdk", "CaasOmp.sendSelfOpenMsg " + businessType + " " + cookie + " "
                + methodName(CaasOmpCfg.get(5)) + " " + CaasOmpCfg.get(0) + ":" + CaasOmpCfg.get(1)
                + CaasOmpCfg.get(6) + " " + CaasOmpCfg.get(7));
    }

    private static String methodName(Object method) {
        if (Integer.valueOf(3).equals(method)) {
            return "POST";
        } else if (Integer.valueOf(4).equals(method)) {
            return "PUT";
        } else if (Integer.valueOf(5).equals(method)) {
            return "DELETE";
        }
        return "GET";
    }
}
