/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): the call API. Calls are placed with
 * no IMS server behind them: each initiate* call makes a CallSession for the number and media
 * asked and logs the request. Cameras are read from android.hardware.Camera; rendering is only
 * logged and the video views are plain SurfaceViews. The SDK's call broadcasts are sent by runs
 * and tests, not by this class.
 */
package com.huawei.rcs.call;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

public class CallApi {

    private static final Map<Integer, String> CONFIG = new HashMap<Integer, String>();

    /** The camera last switched to. */
    private static int sCamera;

    /** Calls need no set-up without a server. */
    public static void init(Context context) {
    }

    public static synchronized void setConfig(int key, int scope, String value) {
        CONFIG.put(key, value);
    }

    public static CallSession initiateVideoCall(String number) {
        Log.i("RcsSdk", "CallApi.initiateVideoCall " + number);
        return new CallSession(number, CallSession.TYPE_VIDEO, false, false);
    }

    public static CallSession initiateAudioCall(String number) {
        Log.i("RcsSdk", "CallApi.initiateAudioCall " + number);
        return new CallSession(number, CallSession.TYPE_AUDIO, false, false);
    }

    public static CallSession initiateVideoCallWithExtParas(String number, Intent extras) {
        boolean nurse = extras != null && extras.getIntExtra("com.huawei.rcs.call.nurse", 0) == 1;
        Log.i("RcsSdk", "CallApi.initiateVideoCallWithExtParas " + number + " nurse=" + nurse);
        return new CallSession(number, CallSession.TYPE_VIDEO, nurse, false);
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public static int getCamera() {
        return sCamera;
    }

    public static void switchCamera() {
        int count = getCameraCount();
        if (count > 0) {
            sCamera = (sCamera + 1) % count;
        }
        Log.i("RcsSdk", "CallApi.switchCamera " + sCamera);
    }

    /** The mounting angle of the camera in use, 0 without a camera. */
    public static int getCameraRotate() {
        if (sCamera >= getCameraCount()) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(sCamera, info);
        return info.orientation;
    }

    public static void setCameraRotate(int degrees) {
        Log.i("RcsSdk", "CallApi.setCameraRotate " + degrees);
    }

    public static void setVideoRenderRotate(int degrees) {
        Log.i("RcsSdk", "CallApi.setVideoRenderRotate " + degrees);
    }

    public static SurfaceView createLocalVideoView(Context context) {
        return new SurfaceView(context);
    }

    public static SurfaceView createRemoteVideoView(Context context) {
        return new SurfaceView(context);
    }

    public static void deleteLocalVideoView(SurfaceView view) {
        Log.i("RcsSdk", "CallApi.deleteLocalVideoView");
    }

    public static void deleteRemoteVideoView(SurfaceView view) {
        Log.i("RcsSdk", "CallApi.deleteRemoteVideoView");
    }

    /** 0 when the preview could start, -1 without a camera. */
    public static int openLocalView() {
        Log.i("RcsSdk", "CallApi.openLocalView");
        return getCameraCount() > 0 ? 0 : -1;
    }

    public static int closeLocalView() {
        Log.i("RcsSdk", "CallApi.closeLocalView");
        return 0;
    }

    public static void setRegion(int view, int left, int top, int width, int height, int layer) {
        Log.i("RcsSdk", "CallApi.setRegion " + view + " " + left + " " + top + " " + width + " "
                + height + " " + layer);
    }

    public static void setVideoLevel(int level) {
        Log.i("RcsSdk", "CallApi.setVideoLevel " + level);
    }

    public static void setVoiceDelay(int delay) {
        Log.i("RcsSdk", "CallApi.setVoiceDelay " + delay);
    }

    public static void setVisible(int view, boolean visible) {
        Log.i("RcsSdk", "CallApi.setVisible " + view + " " + visible);
    }
}
