/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.android.smart.terminal.ims;

public final class Manifest {
    public static final class permission {
        public static final String WRITE_DATABASE = "com.huawei.android.permission.WRITE_DATABASE";
    }
}
