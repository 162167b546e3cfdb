/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): a message, as the SDK's message
 * broadcasts carry it. Type 1 is a text; the status is the one the server reported.
 */
package com.huawei.rcs.message;

import android.util.Log;

import com.huawei.rcs.contact.PeerInfo;

import java.io.Serializable;

public class Message implements Serializable {

    private final int mType;

    private final int mStatus;

    private final PeerInfo mPeer;

    public Message(int type, int status, String number) {
        mType = type;
        mStatus = status;
        mPeer = new PeerInfo(number, number);
    }

    public int getType() {
        return mType;
    }

    public int getStatus() {
        return mStatus;
    }

    public PeerInfo getPeer() {
        return mPeer;
    }

    public void read() {
        Log.i("RcsSdk", "Message.read " + mPeer.getNumber());
    }
}
