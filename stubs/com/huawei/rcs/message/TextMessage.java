/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): a text message, sent by this side or
 * received from the peer.
 */
package com.huawei.rcs.message;

public class TextMessage extends Message {

    private final String mBody;

    private final boolean mSender;

    public TextMessage(String number, String body, boolean sender, int status) {
        super(1, status, number);
        mBody = body;
        mSender = sender;
    }

    public String getBody() {
        return mBody;
    }

    public boolean isSender() {
        return mSender;
    }
}
