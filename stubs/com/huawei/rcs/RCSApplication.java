/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): the SDK's application base class.
 * It sets nothing up of its own.
 */
package com.huawei.rcs;

import android.app.Application;

public class RCSApplication extends Application {
}
