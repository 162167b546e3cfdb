/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): the conversation with one number.
 * Sending and marking read would go to the IMS server; here they are logged.
 */
package com.huawei.rcs.message;

import android.util.Log;

public class MessageConversation {

    private final String mNumber;

    private MessageConversation(String number) {
        mNumber = number;
    }

    /** null for a null or empty number. */
    public static MessageConversation getConversationByNumber(String number) {
        return number == null || number.length() == 0 ? null : new MessageConversation(number);
    }

    public void read() {
        Log.i("RcsSdk", "MessageConversation.read " + mNumber);
    }

    public void sendText(String text) {
        Log.i("RcsSdk", "MessageConversation.sendText " + mNumber + " " + text);
    }
}
