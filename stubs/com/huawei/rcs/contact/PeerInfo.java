/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): the other party of a call or message.
 */
package com.huawei.rcs.contact;

import java.io.Serializable;

public class PeerInfo implements Serializable {

    private final String mName;

    private final String mNumber;

    public PeerInfo(String name, String number) {
        mName = name;
        mNumber = number;
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }
}
