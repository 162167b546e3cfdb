/*
 * Bridges a WebView page to an IMS calling SDK. The page calls the @JavascriptInterface methods,
 * most of them with JSON strings, to place, answer, change and end calls. Results go back as
 * JavaScript strings built by getCallStatusJsExecute and sent through ImsHandlerUtil to mHandler.
 * getInstance keeps one shared instance per activity, holding the current CallSession, the
 * requested window layout and the video views. SDK events arrive through receivers that
 * registerReceivers adds and unRegisterReceivers removes, and most of them act only on a session
 * equal to mCallSession. Video views are built on the UI thread by callInitVideo, shown when
 * remote video or the camera starts, and torn down by destroyVideoView or reset.
 */
package com.android.smart.terminal.ims.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.android.smart.terminal.ims.config.BaseConfig;
import com.android.smart.terminal.ims.util.CaaSSdkUtil;
import com.android.smart.terminal.ims.util.ImsHandlerUtil;
import com.huawei.rcs.call.AudioQosInfo;
import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallLog;
import com.huawei.rcs.call.CallLogApi;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.call.VideoQosInfo;
import com.huawei.rcs.log.LogApi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImsCall {

    /**
     * Threshold in degrees with two jobs in orientationChanged. A new sensor reading must differ
     * from lastOrientation by at least this much to be acted on, and it is also the half-width of
     * each bucket around 0, 90, 180 and 270.
     */
    private static final int ORIENTATION_SENSITIVITY = 45;

    /**
     * getInstance replaces this whenever it is given a different activity; nothing from the old
     * instance is moved to the new one.
     */
    private static ImsCall mInstance = null;

    /**
     * The call-type values match the type codes that call() compares against and that
     * callInvitationReceiver sends in its (2, type) message, so keep them equal to 0, 1 and 2.
     */
    private static int CALL_TYPE_VIDEO = 0;

    private static int CALL_TYPE_AUDIO = 1;

    private static int CALL_TYPE_NURSE = 2;

    private Activity mAct;

    private CallSession mCallSession;

    private RelativeLayout mVideoFrame;

    /**
     * getCallType reports this only while a session exists with error code 0. reset, addVideo and
     * acceptAddVideo set it to video.
     */
    private int mCurrentCallType = CALL_TYPE_VIDEO;

    /**
     * The eight layout fields hold sizes and margins as percentages of the screen size, copied
     * from the page's JSON. A value of 0 means unset; optInt also returns 0 for a missing key.
     * When both the width and the height of a view are unset, the metrics methods use default
     * placement.
     */
    private int mLocalMarginLeft;

    private int mLocalMarginTop;

    private int mLocalWidth;

    private int mLocalHeight;

    private int mRemoteMarginLeft;

    private int mRemoteMarginTop;

    private int mRemoteWidth;

    private int mRemoteHeight;

    /**
     * True only after call() placed the call; accept and reset clear it.
     * remoteVideoStreamArrivedReceiver reads it to pick the outgoing nurse-call layout.
     */
    private boolean mIsCaller;

    /**
     * createVideoView creates both views together and destroyVideoView nulls them. The receivers
     * that show them check for null first.
     */
    private SurfaceView mMobileLocalVideoView;

    private SurfaceView mMobileRemoteVideoView;

    /**
     * Screen size in pixels, captured at construction. It stays 0 if the activity was null, and
     * the metrics methods then retry before using it.
     */
    private int mScreenWidth;

    private int mScreenHeight;

    /**
     * Starting at 0, the quadrant lastDisplayRotation starts in, means the first sensor reading is
     * acted on only if it is at least 45 degrees from 0. A first reading of 20 is ignored.
     */
    private int lastOrientation = 0;

    /**
     * Surface rotation index from 0 to 3, taken from the orientation sensor rather than the
     * display. switchCamera and cameraStartedReceiver reuse it to recompute the camera angle.
     */
    private int lastDisplayRotation = 0;

    private boolean hasStoped = false;

    /**
     * At most one listener is live: callInitVideo disables the previous one before creating a new
     * one, and destroyVideoView disables and drops it.
     */
    private OrientationEventListener mOrientationListener;

    /**
     * Target of every JavaScript message. It stays null when the instance was made through the
     * overload without a handler.
     */
    private Handler mHandler;

    private ImsCall(Activity act, RelativeLayout videoFrame) {
        this.mAct = act;
        this.mVideoFrame = videoFrame;
        initDisplayMetrics(mAct);
    }

    private ImsCall(Activity act, Handler handler, RelativeLayout videoFrame) {
        this.mAct = act;
        this.mHandler = handler;
        this.mVideoFrame = videoFrame;
        initDisplayMetrics(mAct);
    }

    /**
     * Later calls of either overload with the same activity return the existing instance
     * unchanged; another activity gets a new instance. Creating it through this overload leaves
     * mHandler null for its whole life.
     */
    public static synchronized ImsCall getInstance(Activity act, RelativeLayout videoFrame) {
        if (mInstance == null || mInstance.mAct != act) {
            mInstance = new ImsCall(act, videoFrame);
        }

        return mInstance;
    }

    /**
     * Same rule as the other overload. When an instance already exists for this activity, the
     * handler passed here is ignored, so whichever overload created the instance decides mHandler.
     */
    public static synchronized ImsCall getInstance(Activity act, Handler handler,
            RelativeLayout videoFrame) {
        if (mInstance == null || mInstance.mAct != act) {
            mInstance = new ImsCall(act, handler, videoFrame);

        }

        return mInstance;
    }

    /**
     * Reads the default display's pixel metrics into the screen fields. A null activity leaves
     * them at 0, which the layout methods detect as a value at or below 0.
     */
    private void initDisplayMetrics(Activity act) {
        if (act != null) {
            DisplayMetrics dpm = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(dpm);
            mScreenWidth = dpm.widthPixels;
            mScreenHeight = dpm.heightPixels;
        }
    }

    /**
     * 获取当前通话类型：-1 未发起通话或通话出错，0 视频通话，1 音频通话，2 护士通话
     */
    @JavascriptInterface
    public int getCallType() {
        // -1 covers both "no session" and "SDK error code other than 0", so the page cannot tell
        // these two cases apart.
        return (mCallSession != null && mCallSession.getErrCode() == 0) ? mCurrentCallType : -1;
    }

    /**
     * 发起通话 type 0 视频电话 1 音频电话 2 护士通话 number 号码
     */
    @JavascriptInterface
    public void call(String json) {
        // Expects a JSON object with type, number and optional layout keys. A missing type reads
        // as 0 and places a video call, and missing layout keys fall back to default placement.
        LogApi.i("info", "call -->" + json);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject params = new JSONObject(json);
                int type = params.optInt("type");
                String number = params.optString("number");
                // An empty or missing number goes straight to the failure message (1, 1), leaving
                // the stored layout and session untouched.
                if (!TextUtils.isEmpty(number)) {
                    this.mLocalMarginLeft = params.optInt("localMarginLeft");
                    this.mLocalMarginTop = params.optInt("localMarginTop");
                    this.mLocalWidth = params.optInt("localWidth");
                    this.mLocalHeight = params.optInt("localHeight");

                    this.mRemoteMarginLeft = params.optInt("remoteMarginLeft");
                    this.mRemoteMarginTop = params.optInt("remoteMarginTop");
                    this.mRemoteWidth = params.optInt("remoteWidth");
                    this.mRemoteHeight = params.optInt("remoteHeight");

                    // Set before the call starts so that remoteVideoStreamArrivedReceiver can tell
                    // an outgoing nurse call from an incoming one.
                    mIsCaller = true;
                    if (type == 0) {
                        mCallSession = CallApi.initiateVideoCall(number);
                        mCurrentCallType = CALL_TYPE_VIDEO;
                    } else if (type == 1) {
                        mCallSession = CallApi.initiateAudioCall(number);
                        mCurrentCallType = CALL_TYPE_AUDIO;
                    } else if (type == 2) {
                        // The nurse variant is started as a video call carrying the extra
                        // com.huawei.rcs.call.nurse set to 1.
                        Intent extras = new Intent();
                        extras.putExtra("com.huawei.rcs.call.nurse", 1);
                        mCallSession = CallApi.initiateVideoCallWithExtParas(number, extras);
                        Log.i("info", "calling is nurse");
                        mCurrentCallType = CALL_TYPE_NURSE;
                    }

                    // Success means only a non-null session with error code 0, which sends (1, 0).
                    // Every failing path in this method sends (1, 1), including bad JSON and an
                    // empty argument.
                    if (mCallSession != null && mCallSession.getErrCode() == 0) {
                        ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(1, 0));
                    } else {
                        ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(1, 1));
                    }

                } else {
                    ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(1, 1));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(1, 1));
            }
        } else {
            ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(1, 1));
        }

    }

    /**
     * The whole body runs on the UI thread. There, the nested runOnUiThread calls in
     * setCameraRotate and createVideoView run at once, so the steps happen in order: listener,
     * camera rotation, then views.
     */
    private void callInitVideo() {
        if (mAct != null) {
            mAct.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 注册旋转监听, 先停掉上一次的
                    if (mOrientationListener != null) {
                        mOrientationListener.disable();
                    }
                    mOrientationListener = new OrientationEventListener(
                            mAct, SensorManager.SENSOR_DELAY_NORMAL) {
                        @Override
                        public void onOrientationChanged(int orientation) {
                            // ORIENTATION_UNKNOWN, reported while the device lies flat, is dropped
                            // here so it never reaches the 45-degree filter.
                            if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                                orientationChanged(orientation);
                            }
                        }
                    };
                    // If the sensor cannot report orientation, the camera rotation is set once
                    // from the display rotation below and never follows the device afterwards.
                    if (mOrientationListener.canDetectOrientation()) {
                        mOrientationListener.enable();
                    } else {
                        LogApi.e("V2OIP",
                                "OrientationEventListener enable failed!!");
                    }

                    setCameraRotate();
                    createVideoView();
                }
            });
        }
    }

    /**
     * 根据当前屏幕方向设置相机旋转的角度
     */
    private void setCameraRotate() {
        // Takes the display's current rotation, not the sensor's, and uses it to seed the camera
        // angle when video starts.
        if (mAct == null) {
            return;
        }
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Display display = mAct.getWindowManager().getDefaultDisplay();
                // getRotation returns one of the Surface.ROTATION_* values that
                // getCameraOrientation switches on.
                int displayRotation = display.getRotation();
                int cameraRotate = getCameraOrientation(displayRotation);
                CallApi.setCameraRotate(cameraRotate);
            }
        });
    }

    /**
     * Sorts raw sensor angles from 0 to 359 into display-rotation buckets. It pushes a new camera
     * rotation to the SDK only when the bucket changes.
     */
    private void orientationChanged(final int orientation) {
        if (mAct == null) {
            return;
        }

        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int displayRotation = 0;
                // if device angle sensitivery is less than threshold,
                // no need deal with it
                if (Math.abs(orientation - lastOrientation) >= ORIENTATION_SENSITIVITY
                        && Math.abs(orientation - lastOrientation - 360) >= ORIENTATION_SENSITIVITY) {
                    lastOrientation = orientation;
                    // For integer angles the buckets are: below 45 or above 315 gives 0; 45 to 135
                    // gives 1; 136 to 225 gives 2; 226 to 315 gives 3. Example: with
                    // lastOrientation 0, a reading of 100 passes both tests (100 and 260), and
                    // |100-90| = 10 selects bucket 1.
                    if (orientation < ORIENTATION_SENSITIVITY
                            || 360 - orientation < ORIENTATION_SENSITIVITY) {
                        displayRotation = 0;
                    } else if (Math.abs(orientation - 90) <= ORIENTATION_SENSITIVITY) {
                        displayRotation = 1;
                    } else if (Math.abs(orientation - 180) <= ORIENTATION_SENSITIVITY) {
                        displayRotation = 2;
                    } else if (Math.abs(orientation - 270) <= ORIENTATION_SENSITIVITY) {
                        displayRotation = 3;
                    } else {
                        LogApi.e("V2OIP",
                                "orientationChanged get wrong orientation:" + orientation
                                        + ", get"
                                        + "CameraOrientation with default displayRotation 0");
                        lastDisplayRotation = 0;
                    }

                    // Only a change of bucket reaches the SDK. Moves inside a bucket still update
                    // lastOrientation but send nothing.
                    if (lastDisplayRotation != displayRotation) {
                        lastDisplayRotation = displayRotation;
                        CallApi.setCameraRotate(getCameraOrientation(lastDisplayRotation));
                    }
                }
            }
        });
    }

    /**
     * Converts a display rotation into the angle passed to CallApi.setCameraRotate. It also sets
     * the render rotation along the way, so every caller changes both.
     */
    private int getCameraOrientation(int displayRotation) {
        int degrees = 0;
        boolean bIsFrontCamera =
                CallApi.getCameraCount() >= 2 && CallApi.getCamera() == 0;
        int cameraOrientation = CallApi.getCameraRotate();

        // ROTATION_90 maps to 270 and ROTATION_270 to 90, while 0 and 180 map to themselves. An
        // unknown value is logged and keeps 0.
        switch (displayRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 270;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 90;
                break;
            default:
                LogApi.e("V2OIP",
                        "getCameraOrientation wrong displayRotation " + displayRotation);
        }

        // The render rotation gets the mapped degrees before the camera's own angle from
        // getCameraRotate is folded in.
        CallApi.setVideoRenderRotate(degrees);

        // The first formula applies when at least two cameras exist and CallApi.getCamera()
        // returns 0; otherwise the second does. Example for ROTATION_90 (degrees 270): with
        // cameraOrientation 270 the first gives (270+270)%360 = 180, and with cameraOrientation 90
        // the second gives (90-270+360)%360 = 180.
        if (bIsFrontCamera) {
            // remove rotate compensation for front camera
            degrees = (cameraOrientation + degrees) % 360;
        } else {
            // remove rotate compensation for back camera
            degrees = (cameraOrientation - degrees + 360) % 360;
        }

        return degrees;
    }

    /**
     * Needs an activity, a frame and a current session; if any is missing, no view is built and
     * showVideoWindow is not called.
     */
    private void createVideoView() {
        LogApi.i("info", "create video view in");
        if (mAct == null || mVideoFrame == null || mCallSession == null) {
            return;
        }
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Views are built only when neither exists, so repeated status or type-change
                // events reuse them. Both are added hidden, and the remote one first so the local
                // one sits above it. remoteVideoStreamArrivedReceiver and the camera receivers
                // show them later.
                if (mMobileRemoteVideoView == null && mMobileLocalVideoView == null) {
                    mMobileRemoteVideoView = CallApi.createRemoteVideoView(mAct);
                    mMobileLocalVideoView = CallApi.createLocalVideoView(mAct);

                    if (mMobileRemoteVideoView != null && mMobileLocalVideoView != null) {
                        mVideoFrame.addView(mMobileRemoteVideoView, getRemoteViewMetrics());
                        mVideoFrame.addView(mMobileLocalVideoView, getLocalViewMetrics());
                        mMobileRemoteVideoView.setVisibility(View.GONE);
                        mMobileLocalVideoView.setVisibility(View.GONE);
                    }
                }
                // Runs every time, whether the views were just made or reused.
                mCallSession.showVideoWindow();

            }

        });

    }

    /**
     * Also stops the orientation listener, so sensor-driven camera rotation ends together with the
     * views. Each view is hidden, removed from the frame, released through CallApi and nulled, so
     * the next createVideoView builds fresh ones.
     */
    private void destroyVideoView() {
        LogApi.i("info", "destory video view in");
        if (mAct == null) {
            return;
        }
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOrientationListener != null) {
                    mOrientationListener.disable();
                    mOrientationListener = null;
                }
                if (mMobileLocalVideoView != null && mVideoFrame != null) {
                    mMobileLocalVideoView.setVisibility(View.GONE);
                    mVideoFrame.removeView(mMobileLocalVideoView);
                    CallApi.deleteLocalVideoView(mMobileLocalVideoView);
                    mMobileLocalVideoView = null;
                }

                if (mMobileRemoteVideoView != null && mVideoFrame != null) {
                    mMobileRemoteVideoView.setVisibility(View.GONE);
                    mVideoFrame.removeView(mMobileRemoteVideoView);
                    CallApi.deleteRemoteVideoView(mMobileRemoteVideoView);
                    mMobileRemoteVideoView = null;
                }
            }
        });

    }

    /**
     * With no remote size given, the remote view fills the screen, or is 1280x720 pixels if the
     * screen size is still unknown. Otherwise size and margins are percentages of the screen.
     * Example: remoteWidth 50, remoteHeight 50 and remoteMarginLeft 25 on a 1080x1920 screen give
     * 540x960 with a left margin of 270.
     */
    private RelativeLayout.LayoutParams getRemoteViewMetrics() {
        if (mScreenHeight <= 0 || mScreenWidth <= 0) {
            initDisplayMetrics(mAct);
        }
        RelativeLayout.LayoutParams rp = null;

        // The default applies only when both width and height are at or below 0; one positive
        // value is enough to select the percentage branch.
        if (mRemoteWidth <= 0 && mRemoteHeight <= 0) {
            if (mScreenWidth > 0 && mScreenHeight > 0) {
                rp = new RelativeLayout.LayoutParams(mScreenWidth, mScreenHeight);
            } else {
                rp = new RelativeLayout.LayoutParams(1280, 720);
            }
        } else {
            rp =
                    new RelativeLayout.LayoutParams(mRemoteWidth * mScreenWidth / 100,
                            mRemoteHeight * mScreenHeight / 100);
            rp.leftMargin = mRemoteMarginLeft * mScreenWidth / 100;
            rp.topMargin = mRemoteMarginTop * mScreenHeight / 100;
        }
        return rp;
    }

    /**
     * The default local view is a quarter of the screen width wide and a third of the screen width
     * high, offset by a twentieth of each screen dimension. On 1080x1920 that is 270x360 at
     * margins 54 and 96. If the screen size is still unknown, 180x240 pixels is used.
     */
    private RelativeLayout.LayoutParams getLocalViewMetrics() {
        if (mScreenHeight <= 0 || mScreenWidth <= 0) {
            initDisplayMetrics(mAct);
        }
        RelativeLayout.LayoutParams lp = null;

        if (mLocalWidth <= 0 && mLocalHeight <= 0) {
            if (mScreenWidth > 0 && mScreenHeight > 0) {
                lp =
                        new RelativeLayout.LayoutParams(mScreenWidth / 4, mScreenWidth / 3);
                lp.leftMargin = mScreenWidth / 20;
                lp.topMargin = mScreenHeight / 20;
            } else {
                lp = new RelativeLayout.LayoutParams(180, 240);
            }
        } else {
            lp =
                    new RelativeLayout.LayoutParams(mLocalWidth * mScreenWidth / 100,
                            mLocalHeight * mScreenHeight / 100);
            lp.leftMargin = mLocalMarginLeft * mScreenWidth / 100;
            lp.topMargin = mLocalMarginTop * mScreenHeight / 100;
        }
        return lp;
    }

    /**
     * 获取当前通话电话号码
     */
    @JavascriptInterface
    public String getPeerNumber() {
        // Returns an empty string, not null, when there is no session or no peer.
        return (mCallSession != null && mCallSession.getPeer() != null) ? mCallSession.getPeer()
                .getNumber() : "";
    }

    /**
     * 判断当前是否视频通话
     */
    public boolean isVideoCalling() {
        // Not annotated with @JavascriptInterface, so the page cannot call it. It checks the SDK
        // session type for 1, not mCurrentCallType.
        return mCallSession != null ? (mCallSession.getType() == 1) : false;
    }

    /**
     * 接听 type 1 语音 2 视频（不更新窗口位置） 其他 视频
     */
    @JavascriptInterface
    public void accept(String json) {
        // Needs an existing session, normally stored by callInvitationReceiver. Without one, or
        // with an empty argument, the page gets (1, 1).
        LogApi.i("info", "accept -->" + json);
        if (!TextUtils.isEmpty(json) && mCallSession != null) {
            try {
                JSONObject params = new JSONObject(json);
                mIsCaller = false;
                // A missing type reads as 0 and falls to the last branch, which accepts with video
                // and stores the layout. Type 2 also accepts with video but keeps whatever layout
                // was stored before.
                int type = params.optInt("type");
                if (type == 1) {
                    mCallSession.accept(0);
                } else if (type == 2) {
                    mCallSession.accept(1);
                } else {
                    mCallSession.accept(1);
                    this.mLocalMarginLeft = params.optInt("localMarginLeft");
                    this.mLocalMarginTop = params.optInt("localMarginTop");
                    this.mLocalWidth = params.optInt("localWidth");
                    this.mLocalHeight = params.optInt("localHeight");

                    this.mRemoteMarginLeft = params.optInt("remoteMarginLeft");
                    this.mRemoteMarginTop = params.optInt("remoteMarginTop");
                    this.mRemoteWidth = params.optInt("remoteWidth");
                    this.mRemoteHeight = params.optInt("remoteHeight");
                }
            } catch (JSONException e) {
                // Only a malformed string gets here, and the JSON parse fails before any accept is
                // sent.
                ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(1, 1));
            }

        } else {
            ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(1, 1));
        }
    }

    /**
     * 中断通话
     */
    @JavascriptInterface
    public void terminate() {
        LogApi.i("info", "terminate in");
        // A session with an error code other than 0 is left alone, and this method sends no
        // message either way. The page learns of the call's end only through
        // callStatusChangedReceiver.
        if (mCallSession != null && mCallSession.getErrCode() == 0) {
            mCallSession.terminate();
        }
    }

    /**
     * 请求添加视频
     */
    @JavascriptInterface
    public void addVideo(String json) {
        LogApi.i("info", "addVideo -->" + json);
        // The request goes out only when the SDK allows it. The layout and the video type below
        // are stored whenever the argument parses; callTypeChangeRejectedReceiver sets the type
        // back to audio when a rejection event arrives.
        if (mCallSession != null && mCallSession.isAbleToAddVideo()) {
            mCallSession.addVideo();
        }
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject params = new JSONObject(json);
                mCurrentCallType = CALL_TYPE_VIDEO;
                this.mLocalMarginLeft = params.optInt("localMarginLeft");
                this.mLocalMarginTop = params.optInt("localMarginTop");
                this.mLocalWidth = params.optInt("localWidth");
                this.mLocalHeight = params.optInt("localHeight");

                this.mRemoteMarginLeft = params.optInt("remoteMarginLeft");
                this.mRemoteMarginTop = params.optInt("remoteMarginTop");
                this.mRemoteWidth = params.optInt("remoteWidth");
                this.mRemoteHeight = params.optInt("remoteHeight");
            } catch (JSONException e) {
                e.printStackTrace();
                ImsHandlerUtil.sendLog(mHandler, 0, 0, "addVideo : json  is not a json : " + json);
            }
        }
    }

    /**
     * 接受添加视频请求
     * 
     * @param json
     *            positon 位置
     */
    @JavascriptInterface
    public void acceptAddVideo(String json) {
        LogApi.i("info", "acceptAddVideo -->" + json);
        if (mCallSession != null) {
            // Accepts with no check of the session's state. The layout stored below is read when
            // views are built, for example by callTypeChangedReceiver through callInitVideo.
            mCallSession.acceptAddVideo();
        }
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject params = new JSONObject(json);
                mCurrentCallType = CALL_TYPE_VIDEO;
                this.mLocalMarginLeft = params.optInt("localMarginLeft");
                this.mLocalMarginTop = params.optInt("localMarginTop");
                this.mLocalWidth = params.optInt("localWidth");
                this.mLocalHeight = params.optInt("localHeight");
                this.mRemoteMarginLeft = params.optInt("remoteMarginLeft");
                this.mRemoteMarginTop = params.optInt("remoteMarginTop");
                this.mRemoteWidth = params.optInt("remoteWidth");
                this.mRemoteHeight = params.optInt("remoteHeight");
            } catch (JSONException e) {
                e.printStackTrace();
                ImsHandlerUtil.sendLog(mHandler, 0, 0, "acceptAddVideo : json  is not a json : "
                        + json);
            }
        }

    }

    /**
     * 拒绝添加视频请求
     */
    @JavascriptInterface
    public void rejectAddVideo() {
        LogApi.i("info", "rejectAddVideo in");
        if (mCallSession != null) {
            mCallSession.rejectAddVideo();
        }
    }

    /**
     * 删除视频
     */
    @JavascriptInterface
    public void removeVideo() {
        LogApi.i("info", "removeVideo in");
        // Views are torn down right away rather than when the type-change event arrives; that
        // event's destroyVideoView then finds nothing left to remove.
        if (mCallSession != null) {
            mCallSession.removeVideo();
            destroyVideoView();
        }
    }

    /**
     * 是否启用扬声器
     */
    @JavascriptInterface
    public boolean isSpeakOn() {
        // Reads the system-wide speakerphone flag, so it also reflects changes made outside this
        // class. Returns false without an activity.
        boolean isSpeakOn = false;
        if (mAct != null) {
            AudioManager audioManager = (AudioManager) mAct.getSystemService(Context.AUDIO_SERVICE);
            isSpeakOn = audioManager.isSpeakerphoneOn();
        }
        return isSpeakOn;
    }

    /**
     * 切换扬声器 type 0 开启 其他 关闭
     */
    @JavascriptInterface
    public void switchSpk(String json) {
        // Only type 0 turns the speaker on, but optInt turns a missing type into 0, so {} also
        // switches it on; any other number switches it off. A string that is not JSON changes
        // nothing.
        if (mAct != null && json != null) {
            try {
                JSONObject params = new JSONObject(json);
                int type = params.optInt("type");
                params.optString("des");
                AudioManager audioManager = (AudioManager) mAct.getSystemService(Context.AUDIO_SERVICE);
                if (type == 0) {
                    audioManager.setSpeakerphoneOn(true);
                } else {
                    audioManager.setSpeakerphoneOn(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否插入耳机
     */
    public boolean ifHasHeadSet() {
        // Native-only helper. headsetPlugReceiver pushes plug and unplug changes to the page
        // instead.
        boolean isHasHeadSet = false;
        if (mAct != null) {
            AudioManager audioManager = (AudioManager) mAct.getSystemService(Context.AUDIO_SERVICE);
            isHasHeadSet = audioManager.isWiredHeadsetOn();
        }
        return isHasHeadSet;
    }

    /**
     * 获取相机数量
     */
    @JavascriptInterface
    public int getCameraCount() {
        return CallApi.getCameraCount();
    }

    /**
     * 切换相机位置
     */
    @JavascriptInterface
    public void switchCamera() {
        LogApi.i("info", "switchCamera in");
        // Needs the local view, so switching only happens while video views exist.
        if (mAct == null || mMobileLocalVideoView == null) {
            return;
        }
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The call may have ended and the views been torn down since the check above.
                if (CallApi.getCameraCount() >= 2 && mMobileLocalVideoView != null) {
                    CallApi.switchCamera();
                    // The local view is hidden here. cameraSwitchedReceiver makes it visible again
                    // and re-applies its layout.
                    mMobileLocalVideoView.setVisibility(View.GONE);
                    // Uses the sensor-derived lastDisplayRotation. getCameraOrientation reads
                    // CallApi.getCamera() again, so the formula follows whichever camera the SDK
                    // reports after the switch.
                    int cameraRotate = getCameraOrientation(lastDisplayRotation);
                    CallApi.setCameraRotate(cameraRotate);
                    int cameraId = CallApi.getCamera();
                    Log.i("info","CameraId is " + cameraId);
                }
            }
        });
    }

    @JavascriptInterface
    public void setCameraRotate(String json) {

    }

    @JavascriptInterface
    public void setRenderRotate(String json) {

    }

    @JavascriptInterface
    public void setConfigValue(String json) {

    }

    @JavascriptInterface
    public void setVideoDisplayType(String json) {

    }

    /**
     * 开启视频预览
     */
    @JavascriptInterface
    public void openLocalView() {
        CallApi.openLocalView();
    }

    /**
     * 关闭视频预览
     */
    @JavascriptInterface
    public void closeLocalView() {
        CallApi.closeLocalView();
    }

    /**
     * 准备视频
     */
    @JavascriptInterface
    public void prepareVideo() {
        if (mCallSession != null) {
            mCallSession.prepareVideo();
        }
    }

    /**
     * 关闭摄像头
     */
    @JavascriptInterface
    public void closeLocalVideo() {
        if (mCallSession != null) {
            mCallSession.closeLocalVideo();
        }
    }

    /**
     * 开启摄像头
     */
    @JavascriptInterface
    public void openLocalVideo() {
        if (mCallSession != null) {
            mCallSession.openLocalVideo();
        }
    }

    /**
     * 保持通话
     */
    @JavascriptInterface
    public void hold() {
        // hold and unhold run only when the SDK reports them possible; otherwise the request is
        // silently dropped.
        if (mCallSession != null && mCallSession.isAbleToHold()) {
            mCallSession.hold();
        }
    }

    /**
     * 恢复通话
     */
    @JavascriptInterface
    public void unhold() {
        if (mCallSession != null && mCallSession.isAbleToUnhold()) {
            mCallSession.unHold();
        }
    }

    /**
     * 麦克风静音
     */
    @JavascriptInterface
    public void mute() {
        if (mCallSession != null) {
            mCallSession.mute();
        }
    }

    /**
     * 取消麦克风静音
     */
    @JavascriptInterface
    public void unMute() {
        if (mCallSession != null) {
            mCallSession.unMute();
        }
    }

    /**
     * 发送音调
     */
    @JavascriptInterface
    public void sendDtmf(String dtmf) {
        if (mCallSession != null) {
            mCallSession.sendDtmf(dtmf);
        }
    }

    /**
     * 音频QOS统计
     */
    public String getAudioQos() {

        if (mCallSession != null) {
            AudioQosInfo qosInfo = mCallSession.getAudioQos();
            if (qosInfo != null) {
                JSONObject resultJson = new JSONObject();
                return resultJson.toString();
            }
        }

        return "";
    }

    /**
     * 视频QOS统计
     */
    public String getVideoQos() {

        if (mCallSession != null) {
            VideoQosInfo qosInfo = mCallSession.getVideoQos();
            if (qosInfo != null) {
                JSONObject resultJson = new JSONObject();
                return resultJson.toString();
            }
        }

        return "";
    }

    /**
     * 获取未接电话列表
     */
    @JavascriptInterface
    public String getCallMissedList() {
        // Fetches with CallLogApi.getCallLogList(3, -1), then calls CallLogApi.removeAll before
        // building the result, even when the list is null or empty. The output looks like
        // {"missedList":[{"name":…,"number":…}]}, or {} when there are no entries.
        List<CallLog> missedList = CallLogApi.getCallLogList(3,
                -1);
        CallLogApi.removeAll();
        JSONObject json = new JSONObject();
        if (missedList != null && missedList.size() > 0) {
            try {
                JSONArray array = new JSONArray();
                for (CallLog callLog : missedList) {
                    // Entries without peer info are skipped, so the array can be shorter than the
                    // list.
                    if (callLog != null && callLog.getPeerInfo() != null) {
                        JSONObject obj = new JSONObject();
                        obj.put("name", callLog.getPeerInfo().getName());
                        obj.put("number", callLog.getPeerInfo().getNumber());
                        array.put(obj);
                    }
                }

                json.put("missedList", array);
            } catch (JSONException e) {
                // An exception leaves json without missedList, so the page gets {} just as for an
                // empty list.
                e.printStackTrace();
            }
        }

        return json.toString();
    }

    /**
     * The SDK's receivers go on the application context's LocalBroadcastManager, and the headset
     * receiver, whose broadcast comes from the system, on the application context itself.
     * unRegisterReceivers must use the same instances to remove them.
     */
    public void registerReceivers() {
        if (mAct != null) {
            LocalBroadcastManager.getInstance(mAct.getApplicationContext()).registerReceiver(
                    callInvitationReceiver, new IntentFilter("com.huawei.rcs.call.INVITATION"));
            LocalBroadcastManager.getInstance(mAct.getApplicationContext()).registerReceiver(
                    callStatusChangedReceiver, new IntentFilter("com.huawei.rcs.call.STATUS_CHANGED"));
            LocalBroadcastManager.getInstance(mAct.getApplicationContext()).registerReceiver(
                    callTypeChangeInvitationReceiver,
                    new IntentFilter("com.huawei.rcs.call.TYPE_CHANGE_INVITATION"));
            LocalBroadcastManager.getInstance(mAct.getApplicationContext()).registerReceiver(
                    callTypeChangedReceiver,
                    new IntentFilter("com.huawei.rcs.call.TYPE_CHANGED"));
            LocalBroadcastManager.getInstance(mAct.getApplicationContext()).registerReceiver(
                    callTypeChangeRejectedReceiver,
                    new IntentFilter("com.huawei.rcs.call.TYPE_CHANGE_REJECTED"));
            LocalBroadcastManager.getInstance(mAct.getApplicationContext()).registerReceiver(
                    callQosReportReceiver, new IntentFilter("com.huawei.rcs.call.QOS_REPORT"));
            LocalBroadcastManager.getInstance(mAct.getApplicationContext()).registerReceiver(
                    remoteVideoStreamArrivedReceiver,
                    new IntentFilter("com.huawei.rcs.call.VIDEO_STREAM_ARRIVED"));
            LocalBroadcastManager.getInstance(mAct.getApplicationContext()).registerReceiver(
                    cameraSwitchedReceiver,
                    new IntentFilter("com.huawei.rcs.call.CAMERA_SWITCHED"));
            LocalBroadcastManager.getInstance(mAct.getApplicationContext()).registerReceiver(
                    cameraStartedReceiver,
                    new IntentFilter("com.huawei.rcs.call.CAMERA_STARTED"));
            mAct.getApplicationContext().registerReceiver(
                    headsetPlugReceiver,
                    new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }

    }

    /**
     * Uses the same application context and receiver objects as registerReceivers. Without a
     * matching registration, Context.unregisterReceiver throws IllegalArgumentException for
     * headsetPlugReceiver.
     */
    public void unRegisterReceivers() {
        if (mAct != null) {
            LocalBroadcastManager.getInstance(mAct.getApplicationContext()).unregisterReceiver(
                    callInvitationReceiver);
            LocalBroadcastManager.getInstance(mAct.getApplicationContext()).unregisterReceiver(
                    callStatusChangedReceiver);
            LocalBroadcastManager.getInstance(mAct.getApplicationContext()).unregisterReceiver(
                    callTypeChangeInvitationReceiver);
            LocalBroadcastManager.getInstance(mAct.getApplicationContext()).unregisterReceiver(
                    callTypeChangedReceiver);
            LocalBroadcastManager.getInstance(mAct.getApplicationContext()).unregisterReceiver(
                    callTypeChangeRejectedReceiver);
            LocalBroadcastManager.getInstance(mAct.getApplicationContext()).unregisterReceiver(
                    callQosReportReceiver);
            LocalBroadcastManager.getInstance(mAct.getApplicationContext()).unregisterReceiver(
                    remoteVideoStreamArrivedReceiver);
            LocalBroadcastManager.getInstance(mAct.getApplicationContext()).unregisterReceiver(
                    cameraSwitchedReceiver);
            LocalBroadcastManager.getInstance(mAct.getApplicationContext()).unregisterReceiver(
                    cameraStartedReceiver);
            mAct.getApplicationContext().unregisterReceiver(
                    headsetPlugReceiver);
        }

    }

    /**
     * Unlike the other session receivers, this one has no equality check: every invitation
     * replaces mCallSession with the session from the broadcast.
     */
    private BroadcastReceiver callInvitationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mCallSession = (CallSession) intent.getSerializableExtra("call_session");
            if (mCallSession != null) {
                // A session of type 2 is reported as (4, 0), the same message
                // callTypeChangeInvitationReceiver sends, and mCurrentCallType stays as it was.
                // Other sessions are reported as (2, type), where type equals the new
                // mCurrentCallType: nurse gives 2, SDK type 0 gives 1, anything else gives 0.
                if (2 == mCallSession.getType()) {
                    ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(4, 0));
                } else {
                    int type = 0;
                    if (mCallSession.isNurse()) {
                        mCurrentCallType = CALL_TYPE_NURSE;
                        type = 2;
                    } else {
                        if (mCallSession.getType() == 0) {
                            mCurrentCallType = CALL_TYPE_AUDIO;
                            type = 1;
                        } else {
                            mCurrentCallType = CALL_TYPE_VIDEO;
                            type = 0;
                        }
                    }
                    ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(2, type));
                    // Brings the app's task forward only when BaseConfig.IS_APPLICATION_TASK_TOP
                    // is false.
                    if (mAct != null && !BaseConfig.IS_APPLICATION_TASK_TOP) {
                        CaaSSdkUtil.moveTaskToFront(mAct);
                    }
                }
            }
        }

    };

    private BroadcastReceiver callStatusChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's session is compared with equals, so events for any other session are
            // ignored.
            CallSession callSession = (CallSession) intent.getSerializableExtra("call_session");
            if (callSession != null && callSession.equals(mCallSession)) {
                // A missing new_status extra reads as 0 and so takes the reset path.
                int status = intent.getIntExtra("new_status", 0);
                LogApi.i("info", "callStatusChangedReceiver in-->" + status);
                switch (status) {
                    case 0:
                        // After reset mCallSession is null, so getCallType returns -1 and later
                        // events for this session no longer match.
                        ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(3, 4));
                        reset();
                        break;
                    case 3:
                        ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(3, 0));
                        break;
                    // Status 4 builds video views for nurse sessions and for sessions whose SDK
                    // type is not 0. An SDK type of 0 only records the audio type.
                    case 4:
                        if (callSession.isNurse()) {
                            ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(3, 3));
                            mCurrentCallType = CALL_TYPE_NURSE;
                            callInitVideo();
                        } else {
                            if (callSession.getType() == 0) {
                                ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(3, 2));
                                mCurrentCallType = CALL_TYPE_AUDIO;
                            } else {
                                ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(3, 1));
                                mCurrentCallType = CALL_TYPE_VIDEO;
                                callInitVideo();
                            }
                        }
                        break;
                    case 5:
                        ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(3, 5));
                        break;
                    case 6:
                        ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(3, 6));
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private BroadcastReceiver callTypeChangeInvitationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogApi.i("info", "callTypeChangeInvitationReceiver in-->");
            CallSession callSession = (CallSession) intent.getSerializableExtra("call_session");
            if (callSession != null && callSession.equals(mCallSession)) {
                ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(4, 0));
            }
        }
    };

    private BroadcastReceiver callTypeChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallSession callSession = (CallSession) intent.getSerializableExtra("call_session");
            if (callSession != null && callSession.equals(mCallSession)) {
                // The default of -1 matches neither branch, so a broadcast without new_type
                // changes nothing.
                int newType = intent.getIntExtra("new_type", -1);
                LogApi.i("info", "callTypeChangedReceiver in-->" + newType);
                // New type 1 marks the call as video and builds views through callInitVideo. New
                // type 0 marks it as audio and tears the views down.
                if (newType == 1) {
                    mCurrentCallType = CALL_TYPE_VIDEO;
                    ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(6, 0));
                    callInitVideo();
                } else if (newType == 0) {
                    mCurrentCallType = CALL_TYPE_AUDIO;
                    ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(6, 1));
                    destroyVideoView();
                }
            }
        }
    };

    private BroadcastReceiver callTypeChangeRejectedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallSession callSession = (CallSession) intent.getSerializableExtra("call_session");
            if (callSession != null && callSession.equals(mCallSession)) {
                LogApi.i("info", "callTypeChangeRejectedReceiver in-->");
                // Any rejection leaves the call marked audio, replacing the video type that
                // addVideo or acceptAddVideo stored.
                mCurrentCallType = CALL_TYPE_AUDIO;
                ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(5, 0));
            }
        }
    };

    private BroadcastReceiver remoteVideoStreamArrivedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogApi.i("info", "remoteVideoStreamArrivedReceiver in-->");
            CallSession callSession = (CallSession) intent.getSerializableExtra("call_session");
            if (callSession != null && callSession.equals(mCallSession)) {
                // Both views must already exist, so this acts only after createVideoView has run.
                // Otherwise not even the (7, 0) message is sent.
                if (mAct != null && mVideoFrame != null && mMobileLocalVideoView != null
                        && mMobileRemoteVideoView != null) {
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An outgoing nurse call shows only the remote view. A video call
                            // shows both views and brings the local one in front of the remote.
                            // Audio calls and incoming nurse calls change no view. (7, 0) is sent
                            // in every case.
                            if (mCurrentCallType == CALL_TYPE_NURSE && mIsCaller) {
                                mMobileLocalVideoView.setVisibility(View.GONE);
                                mMobileRemoteVideoView.setVisibility(View.VISIBLE);
                                mVideoFrame.updateViewLayout(mMobileRemoteVideoView,
                                        getRemoteViewMetrics());
                            } else if (mCurrentCallType == CALL_TYPE_VIDEO) {
                                mMobileLocalVideoView.setVisibility(View.VISIBLE);
                                mMobileRemoteVideoView.setVisibility(View.VISIBLE);
                                mVideoFrame.updateViewLayout(mMobileRemoteVideoView,
                                        getRemoteViewMetrics());
                                mVideoFrame.bringChildToFront(mMobileLocalVideoView);
                            }
                            ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(7, 0));

                        }
                    });

                }
            }

        }

    };

    private BroadcastReceiver cameraSwitchedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogApi.i("info", "cameraSwitchedReceiver in-->");
            CallSession callSession = (CallSession) intent.getSerializableExtra("call_session");
            // Ignored during audio calls. Otherwise it undoes the hiding done by switchCamera and
            // re-applies the local layout before sending (12, 0).
            if (callSession != null && callSession.equals(mCallSession)
                    && mCurrentCallType != CALL_TYPE_AUDIO) {
                if (mMobileLocalVideoView != null && mVideoFrame != null) {
                    mAct.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mMobileLocalVideoView.setVisibility(View.VISIBLE);
                            mVideoFrame.updateViewLayout(mMobileLocalVideoView,
                                    getLocalViewMetrics());
                            ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(12, 0));
                        }
                    });
                }
            }
        }

    };

    private BroadcastReceiver cameraStartedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogApi.i("info", "cameraStartedReceiver in-->");
            CallSession callSession = (CallSession) intent.getSerializableExtra("call_session");
            // Skipped for nurse sessions, which leaves their local view as it is. Otherwise it
            // recomputes the camera rotation from the sensor-derived rotation before showing the
            // view and sending (12, 1).
            if (callSession != null && callSession.equals(mCallSession)
            && !mCallSession.isNurse()) {
                if (mAct != null && mVideoFrame != null && mMobileLocalVideoView != null) {
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int cameraRotate = getCameraOrientation(lastDisplayRotation);
                            CallApi.setCameraRotate(cameraRotate);
                            mMobileLocalVideoView.setVisibility(View.VISIBLE);
                            mVideoFrame.updateViewLayout(mMobileLocalVideoView,
                                    getLocalViewMetrics());
                            ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(12, 1));
                        }
                    });
                }

            }
        }

    };

    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogApi.i("info", "headsetPlugReceiver in-->");
            // ACTION_HEADSET_PLUG is a sticky broadcast, so this also runs once right after
            // registration with the current state. State 0 sends (10, 0) and state 1 sends (10,
            // 1); other values or a missing extra send nothing.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(10, 0));
                } else if (intent.getIntExtra("state", 0) == 1) {
                    ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(10, 1));
                }
            }
        }
    };

    private BroadcastReceiver callQosReportReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallSession callSession = (CallSession) intent.getSerializableExtra("call_session");
            if (callSession != null && callSession.equals(mCallSession)) {
                // A missing call_qos extra defaults to 1 and is reported as (8, 1). Values outside
                // 0 to 2 send nothing.
                int qos = intent.getIntExtra("call_qos", 1);
                switch (qos) {
                    case 0:
                        ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(8, 0));
                        break;
                    case 1:
                        ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(8, 1));
                        break;
                    case 2:
                        ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getCallStatusJsExecute(8, 2));
                        break;

                }
            }
        }
    };

    /**
     * Wraps the pair in a call to the page's listener. Example: type 3 and status 4 give
     * CallStatusListener.onStatusChange('{"type":3,"status":4}');. Only two integers go into the
     * JSON, so it never holds a quote that would end the single-quoted literal. Returns null if
     * building the JSON fails.
     */
    private String getCallStatusJsExecute(int type, int status) {
        JSONObject resultJson = new JSONObject();
        String jsExecuteStr = null;
        try {
            resultJson.put("type", type);
            resultJson.put("status", status);
            jsExecuteStr =
                    "CallStatusListener.onStatusChange('" + resultJson.toString()
                            + "');";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsExecuteStr;
    }

    /**
     * Only terminates the call. Session, layout and views stay until reset or onDestory runs.
     */
    public void onStop() {
        terminate();
    }

    /**
     * reset posts the view teardown to the UI thread. Called on that thread, the teardown runs at
     * once, before removeAllViews clears whatever else the frame holds.
     */
    public void onDestory() {
        reset();
        if (mVideoFrame != null) {
            mVideoFrame.removeAllViews();
        }
    }

    /**
     * Returns the instance to its state before any call: views and orientation listener gone,
     * layout back to defaults, type video, no session, not caller. callStatusChangedReceiver runs
     * it on status 0.
     */
    public void reset() {
        destroyVideoView();
        mLocalMarginLeft = 0;
        mLocalMarginTop = 0;
        mLocalWidth = 0;
        mLocalHeight = 0;
        mRemoteMarginLeft = 0;
        mRemoteMarginTop = 0;
        mRemoteWidth = 0;
        mRemoteHeight = 0;

        mCurrentCallType = CALL_TYPE_VIDEO;
        mCallSession = null;
        mIsCaller = false;
    }
}
