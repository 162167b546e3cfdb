/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): the video engine, a device part that
 * is only logged.
 */
package com.huawei.rcs.hme;

import android.content.Context;
import android.util.Log;

public class HmeVideo {

    public static void setup(Context context) {
        Log.i("RcsSdk", "HmeVideo.setup");
    }
}
