/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): one call. It keeps its own state
 * (media, held, muted, accepted, ended) and logs each request that would go to the IMS server or
 * the media devices. It is Serializable because the SDK's broadcasts carry it.
 */
package com.huawei.rcs.call;

import android.util.Log;

import com.huawei.rcs.contact.PeerInfo;

import java.io.Serializable;

public class CallSession implements Serializable {

    public static final int TYPE_AUDIO = 0;

    public static final int TYPE_VIDEO = 1;

    private final PeerInfo mPeer;

    private final boolean mNurse;

    private final boolean mIncoming;

    private int mType;

    private boolean mHeld;

    private boolean mMuted;

    private boolean mAccepted;

    private boolean mEnded;

    /** A session of an incoming call is made by whoever plays the server, with incoming true. */
    public CallSession(String number, int type, boolean nurse, boolean incoming) {
        mPeer = new PeerInfo(number, number);
        mType = type;
        mNurse = nurse;
        mIncoming = incoming;
    }

    /** 0 for a session that can go on, 1 when there is no number to call. */
    public int getErrCode() {
        return mPeer.getNumber() == null || mPeer.getNumber().length() == 0 ? 1 : 0;
    }

    public PeerInfo getPeer() {
        return mPeer;
    }

    public int getType() {
        return mType;
    }

    public boolean isNurse() {
        return mNurse;
    }

    public void accept(int type) {
        log("accept " + type);
        mAccepted = true;
        mType = type;
    }

    public void terminate() {
        log("terminate");
        if (!mEnded) {
            mEnded = true;
            int logType = !mIncoming ? CallLog.TYPE_OUTGOING
                    : mAccepted ? CallLog.TYPE_INCOMING : CallLog.TYPE_MISSED;
            CallLogApi.add(new CallLog(mPeer, logType));
        }
    }

    public boolean isAbleToHold() {
        return !mEnded && !mHeld;
    }

    public boolean isAbleToUnhold() {
        return !mEnded && mHeld;
    }

    public void hold() {
        log("hold");
        mHeld = true;
    }

    public void unHold() {
        log("unHold");
        mHeld = false;
    }

    public void mute() {
        log("mute");
        mMuted = true;
    }

    public void unMute() {
        log("unMute");
        mMuted = false;
    }

    public void sendDtmf(String dtmf) {
        log("sendDtmf " + dtmf);
    }

    public boolean isAbleToAddVideo() {
        return !mEnded && mType == TYPE_AUDIO;
    }

    public void addVideo() {
        log("addVideo");
    }

    public void acceptAddVideo() {
        log("acceptAddVideo");
        mType = TYPE_VIDEO;
    }

    public void rejectAddVideo() {
        log("rejectAddVideo");
    }

    public void removeVideo() {
        log("removeVideo");
        mType = TYPE_AUDIO;
    }

    public void prepareVideo() {
        log("prepareVideo");
    }

    public void openLocalVideo() {
        log("openLocalVideo");
    }

    public void closeLocalVideo() {
        log("closeLocalVideo");
    }

    public void showVideoWindow() {
        log("showVideoWindow");
    }

    /** Quality reports come from the media engine, which runs only in a call that goes on. */
    public AudioQosInfo getAudioQos() {
        return mEnded ? null : new AudioQosInfo();
    }

    public VideoQosInfo getVideoQos() {
        return mEnded || mType != TYPE_VIDEO ? null : new VideoQosInfo();
    }

    private void log(String what) {
        Log.i("RcsSdk", "CallSession." + what + " " + mPeer.getNumber() + (mMuted ? " muted" : ""));
    }
}
