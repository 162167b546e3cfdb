/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): the self-open (provisioning)
 * configuration. It keeps each value it is given under its key.
 */
package com.huawei.rcs.caasomp;

import java.util.HashMap;
import java.util.Map;

public class CaasOmpCfg {

    private static final Map<Integer, Object> VALUES = new HashMap<Integer, Object>();

    public static synchronized void setString(int key, String value) {
        VALUES.put(key, value);
    }

    public static synchronized void setUint(int key, int value) {
        VALUES.put(key, value);
    }

    static synchronized Object get(int key) {
        return VALUES.get(key);
    }
}
