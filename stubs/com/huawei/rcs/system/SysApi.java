/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): system set-up. The TLS and NAT
 * helpers serve server connections, which the stand-in has none of, and its log is not encrypted.
 */
package com.huawei.rcs.system;

import com.huawei.rcs.stg.NatStgHelper;
import com.huawei.rcs.tls.DefaultTlsHelper;

public class SysApi {

    public static void loadTls(DefaultTlsHelper helper) {
    }

    public static void loadStg(NatStgHelper helper) {
    }

    public static void setLogEncrypt(boolean encrypt) {
    }
}
