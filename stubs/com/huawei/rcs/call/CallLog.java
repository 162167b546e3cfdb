/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): one entry of the call log.
 */
package com.huawei.rcs.call;

import com.huawei.rcs.contact.PeerInfo;

public class CallLog {

    public static final int TYPE_INCOMING = 1;

    public static final int TYPE_OUTGOING = 2;

    public static final int TYPE_MISSED = 3;

    private final PeerInfo mPeer;

    private final int mType;

    CallLog(PeerInfo peer, int type) {
        mPeer = peer;
        mType = type;
    }

    public PeerInfo getPeerInfo() {
        return mPeer;
    }

    int getType() {
        return mType;
    }
}
