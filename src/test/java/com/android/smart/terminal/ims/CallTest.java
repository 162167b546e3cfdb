/*
 * Drives the CallApi bridge as the page would, by calling its methods directly, and plays incoming
 * SDK events as local broadcasts that carry a call_session. It checks two outputs: the javascript:
 * URL through which each status reaches the page, and the lines the SDK classes log for each
 * request. Each status script carries a type and a status. The tests pin which pair every request
 * or event produces, how video views are laid out, shown and removed, how in-call controls reach
 * the SDK, and how device orientation becomes rotation calls.
 */
package com.android.smart.terminal.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.smart.terminal.ims.call.ImsCall;
import com.huawei.rcs.call.CallSession;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

public class CallTest extends BridgeTestBase {

    /**
     * The object registered under the name CallApi, fetched again after each activity start.
     */
    private ImsCall call;

    @Before
    public void start() {
        startActivity();
        call = bridge("CallApi");
        // Drops the URLs loaded during startup, so each test sees only its own scripts.
        loaded();
    }

    private static String status(int type, int status) {
        // Builds the exact script through which a status reaches the page; status(3, 4) gives
        // javascript:CallStatusListener.onStatusChange('{"type":3,"status":4}');
        return "javascript:CallStatusListener.onStatusChange('{\"type\":" + type + ",\"status\":" + status + "}');";
    }

    private void event(String action, CallSession session, String extra, int value) {
        // The action is the SDK's call broadcast prefix plus the given suffix. The int extra is
        // added only when a name is given, which lets a test send an event whose value is missing.
        Intent intent = new Intent("com.huawei.rcs.call." + action).putExtra("call_session", session);
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        broadcast(intent);
    }

    /** An incoming call the page has answered with the given accept JSON. */
    private CallSession answered(int type, boolean nurse, String acceptJson) {
        // Peer 2002 with the given media type and nurse flag. The invitation is followed by the
        // page's accept, and the scripts both of them produce are dropped.
        CallSession session = new CallSession("2002", type, nurse, true);
        event("INVITATION", session, null, 0);
        call.accept(acceptJson);
        loaded();
        return session;
    }

    /** The remote and local video views, in the order they were added. */
    private SurfaceView[] videoViews() {
        // The first SurfaceView found depth-first is the remote view, and the local one is the
        // second child of the same parent. null means no video views are attached.
        SurfaceView remote = find(activity.getWindow().getDecorView(), SurfaceView.class);
        if (remote == null) {
            return null;
        }
        ViewGroup frame = (ViewGroup) remote.getParent();
        return new SurfaceView[] {remote, (SurfaceView) frame.getChildAt(1)};
    }

    @Test
    public void placeCallByType() {
        // Type 0 places a plain video call, 1 an audio call and 2 a video call with nurse=true;
        // the first request is reported as (1, 0).
        call.call("{\"type\":0,\"number\":\"1001\"}");
        assertEquals(status(1, 0), lastJs());
        assertEquals("CallApi.initiateVideoCall 1001", lastSdk());
        assertEquals(0, call.getCallType());
        call.call("{\"type\":1,\"number\":\"1002\"}");
        assertEquals("CallApi.initiateAudioCall 1002", lastSdk());
        assertEquals(1, call.getCallType());
        call.call("{\"type\":2,\"number\":\"1003\"}");
        assertEquals("CallApi.initiateVideoCallWithExtParas 1003 nurse=true", lastSdk());
        assertEquals(2, call.getCallType());
        assertEquals("1003", call.getPeerNumber());
    }

    @Test
    public void callRejectsEmptyInputMissingNumberAndBadJson() {
        assertEquals(-1, call.getCallType());
        // An empty string, null, JSON without a number and unparsable text each report (1, 1) and
        // leave the call type at -1.
        for (String json : new String[] {"", null, "{\"type\":1}", "{type:"}) {
            call.call(json);
            assertEquals(json, status(1, 1), lastJs());
        }
        assertEquals(-1, call.getCallType());
    }

    @Test
    public void incomingCallIsReportedAcceptedAndTerminated() {
        // Pausing first shows that invitations still reach the page while the activity is in the
        // background.
        controller.pause();
        CallSession session = new CallSession("2002", CallSession.TYPE_AUDIO, false, true);
        event("INVITATION", session, null, 0);
        assertEquals(status(2, 1), lastJs());
        // The accept and the later terminate both go to the invited session, which the log
        // identifies by its number 2002.
        call.accept("{\"type\":1}");
        assertEquals("CallSession.accept 0 2002", lastSdk());
        call.terminate();
        assertEquals("CallSession.terminate 2002", lastSdk());
    }

    @Test
    public void invitationTypesAndAcceptWithoutSession() {
        // With no session yet, accept fails with (1, 1).
        call.accept("{\"type\":1}");
        assertEquals(status(1, 1), lastJs());
        // Invitation status depends on the session: video gives (2, 0), audio with the nurse flag
        // gives (2, 2) and sets call type 2, and a session of type 2 reports (4, 0).
        event("INVITATION", new CallSession("2", CallSession.TYPE_VIDEO, false, true), null, 0);
        assertEquals(status(2, 0), lastJs());
        event("INVITATION", new CallSession("3", CallSession.TYPE_AUDIO, true, true), null, 0);
        assertEquals(status(2, 2), lastJs());
        assertEquals(2, call.getCallType());
        event("INVITATION", new CallSession("4", 2, false, true), null, 0);
        assertEquals(status(4, 0), lastJs());
        call.accept("{bad");
        assertEquals(status(1, 1), lastJs());
    }

    @Test
    public void connectedVideoCallLaysOutViewsAndEndedResets() {
        // Sizes are whole percentages of the display, rounded down by integer division; on a
        // 1000-pixel-wide display, remoteWidth 50 gives 500.
        CallSession session = answered(CallSession.TYPE_VIDEO, false, "{\"localWidth\":20,\"localHeight\":30,"
                + "\"localMarginLeft\":5,\"remoteWidth\":50,\"remoteHeight\":40,\"remoteMarginTop\":10}");
        // For this video call, status 3 reports (3, 0) and status 4 reports (3, 1).
        event("STATUS_CHANGED", session, "new_status", 3);
        assertEquals(status(3, 0), lastJs());
        event("STATUS_CHANGED", session, "new_status", 4);
        assertEquals(status(3, 1), lastJs());
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        SurfaceView[] views = videoViews();
        RelativeLayout.LayoutParams remote = (RelativeLayout.LayoutParams) views[0].getLayoutParams();
        RelativeLayout.LayoutParams local = (RelativeLayout.LayoutParams) views[1].getLayoutParams();
        assertEquals(Arrays.asList(50 * dm.widthPixels / 100, 40 * dm.heightPixels / 100, 0, 10 * dm.heightPixels / 100),
                Arrays.asList(remote.width, remote.height, remote.leftMargin, remote.topMargin));
        assertEquals(Arrays.asList(20 * dm.widthPixels / 100, 30 * dm.heightPixels / 100, 5 * dm.widthPixels / 100, 0),
                Arrays.asList(local.width, local.height, local.leftMargin, local.topMargin));
        // The remote view is hidden once the call is connected.
        assertEquals(View.GONE, views[0].getVisibility());
        // A status change on a different session object with the same number produces no script.
        event("STATUS_CHANGED", new CallSession("2002", 1, false, true), "new_status", 0);
        assertTrue(loaded().isEmpty());
        // Ending the answered session reports (3, 4), removes both views and resets the call type
        // to -1.
        event("STATUS_CHANGED", session, "new_status", 0);
        assertEquals(status(3, 4), lastJs());
        assertNull(videoViews());
        assertEquals(-1, call.getCallType());
    }

    @Test
    public void connectedStatusByCallKindAndDefaultLayouts() {
        CallSession audio = answered(CallSession.TYPE_AUDIO, false, "{\"type\":1}");
        // A connected audio call reports (3, 2) and adds no video views; status 6 reports (3, 6),
        // while 9 reports nothing.
        event("STATUS_CHANGED", audio, "new_status", 4);
        assertEquals(status(3, 2), lastJs());
        assertNull(videoViews());
        event("STATUS_CHANGED", audio, "new_status", 6);
        assertEquals(status(3, 6), lastJs());
        event("STATUS_CHANGED", audio, "new_status", 9);
        assertTrue(loaded().isEmpty());
        CallSession nurse = answered(CallSession.TYPE_VIDEO, true, "{}");
        // A connected nurse video call reports (3, 3). With an empty accept, the remote view fills
        // the display. The local view is a quarter of the width wide and a third of the width
        // tall, with margins of a twentieth of the width and of the height. Example: on a 480 by
        // 800 display that is 120 by 160 at (24, 40).
        event("STATUS_CHANGED", nurse, "new_status", 4);
        assertEquals(status(3, 3), lastJs());
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams remote = videoViews()[0].getLayoutParams();
        RelativeLayout.LayoutParams local = (RelativeLayout.LayoutParams) videoViews()[1].getLayoutParams();
        assertEquals(Arrays.asList(dm.widthPixels, dm.heightPixels), Arrays.asList(remote.width, remote.height));
        assertEquals(Arrays.asList(dm.widthPixels / 4, dm.widthPixels / 3, dm.widthPixels / 20, dm.heightPixels / 20),
                Arrays.asList(local.width, local.height, local.leftMargin, local.topMargin));
        // For this nurse call the stream arrival reports (7, 0), yet the remote view stays hidden.
        event("VIDEO_STREAM_ARRIVED", nurse, null, 0);
        assertEquals(status(7, 0), lastJs());
        assertEquals(View.GONE, videoViews()[0].getVisibility());
    }

    @Test
    public void videoOnAndOff() {
        // Registers one camera so that a camera is present for the video requests.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CallSession session = answered(CallSession.TYPE_AUDIO, false, "{\"type\":1}");
        call.addVideo("{\"remoteWidth\":100,\"remoteHeight\":100}");
        assertEquals("CallSession.addVideo 2002", lastSdk());
        // Unparsable JSON logs this exact line under the info tag, which the test reads back.
        call.addVideo("{bad");
        idle(java.time.Duration.ZERO);
        List<org.robolectric.shadows.ShadowLog.LogItem> info = org.robolectric.shadows.ShadowLog.getLogsForTag("info");
        assertEquals("addVideo : json  is not a json : {bad", info.get(info.size() - 1).msg);
        // Events while adding video: TYPE_CHANGE_INVITATION reports (4, 0), TYPE_CHANGE_REJECTED
        // (5, 0), TYPE_CHANGED to 1 (6, 0), VIDEO_STREAM_ARRIVED (7, 0) with both views shown,
        // CAMERA_SWITCHED (12, 0) and CAMERA_STARTED (12, 1).
        event("TYPE_CHANGE_INVITATION", session, null, 0);
        assertEquals(status(4, 0), lastJs());
        event("TYPE_CHANGE_REJECTED", session, null, 0);
        assertEquals(status(5, 0), lastJs());
        call.acceptAddVideo("{}");
        assertEquals("CallSession.acceptAddVideo 2002", lastSdk());
        event("TYPE_CHANGED", session, "new_type", 1);
        assertEquals(status(6, 0), lastJs());
        event("VIDEO_STREAM_ARRIVED", session, null, 0);
        assertEquals(status(7, 0), lastJs());
        assertEquals(View.VISIBLE, videoViews()[0].getVisibility());
        assertEquals(View.VISIBLE, videoViews()[1].getVisibility());
        event("CAMERA_SWITCHED", session, null, 0);
        assertEquals(status(12, 0), lastJs());
        event("CAMERA_STARTED", session, null, 0);
        assertEquals(status(12, 1), lastJs());
        call.rejectAddVideo();
        assertEquals("CallSession.rejectAddVideo 2002", lastSdk());
        // Changing back to type 0 reports (6, 1) and removes the views.
        event("TYPE_CHANGED", session, "new_type", 0);
        assertEquals(status(6, 1), lastJs());
        assertNull(videoViews());
        call.removeVideo();
        assertEquals("CallSession.removeVideo 2002", lastSdk());
    }

    @Test
    public void inCallControlsQosAndHeadset() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        CallSession session = answered(CallSession.TYPE_VIDEO, false, "{}");
        event("STATUS_CHANGED", session, "new_status", 4);
        // Marks the log position so that only the calls below are compared.
        int logStart = sdkLog().size();
        call.hold();
        // The second hold leaves no extra log line; only one hold reaches the SDK while the call
        // is already held.
        call.hold();
        call.unhold();
        call.mute();
        call.sendDtmf("5");
        call.unMute();
        call.prepareVideo();
        call.openLocalVideo();
        call.closeLocalVideo();
        call.openLocalView();
        call.closeLocalView();
        call.switchCamera();
        // Expected order. The DTMF and unmute lines both carry muted, since they are logged after
        // the mute, and with two cameras switchCamera goes to camera 1.
        assertEquals(Arrays.asList("CallSession.hold 2002", "CallSession.unHold 2002", "CallSession.mute 2002",
                "CallSession.sendDtmf 5 2002 muted", "CallSession.unMute 2002 muted", "CallSession.prepareVideo 2002",
                "CallSession.openLocalVideo 2002", "CallSession.closeLocalVideo 2002", "CallApi.openLocalView",
                "CallApi.closeLocalView", "CallApi.switchCamera 1"), sdkLog().subList(logStart, logStart + 11));
        // closeLocalView hides the local view.
        assertEquals(View.GONE, videoViews()[1].getVisibility());
        assertEquals(2, call.getCameraCount());
        assertEquals(0, call.getCallType());
        assertEquals("2002", call.getPeerNumber());
        // Type 0 turns the speaker on and type 1 turns it off.
        call.switchSpk("{\"type\":0}");
        assertTrue(call.isSpeakOn());
        call.switchSpk("{\"type\":1}");
        assertFalse(call.isSpeakOn());
        loaded();
        // Of three QOS reports (value 2, no value, value 7), only two scripts appear: (8, 2) then
        // (8, 1).
        event("QOS_REPORT", session, "call_qos", 2);
        event("QOS_REPORT", session, null, 0);
        event("QOS_REPORT", session, "call_qos", 7);
        assertEquals(Arrays.asList(status(8, 2), status(8, 1)), loaded());
        Context app = RuntimeEnvironment.getApplication();
        // Headset plugging arrives as a global broadcast; state 1 reports (10, 1) and 0 reports
        // (10, 0).
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(Arrays.asList(status(10, 1), status(10, 0)), loaded());
        // the page switches camera just as the call ends and the views are torn down first
        Thread script = new Thread(call::switchCamera);
        // switchCamera is called off the main thread, as a page script's bridge call would be.
        // Joining makes sure its work is queued before the call ends.
        script.start();
        script.join();
        // sendBroadcastSync delivers the end of the call at once, before the queued switch runs.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.huawei.rcs.call.STATUS_CHANGED")
                .putExtra("call_session", session).putExtra("new_status", 0));
        logStart = sdkLog().size();
        idle(java.time.Duration.ZERO);
        // Only work run by this idle is checked: the queued switch must not reach the SDK once the
        // views are gone.
        assertFalse(sdkSince(logStart).toString().contains("switchCamera"));
    }

    @Test
    public void missedCallsAreListedOnce() {
        answered(CallSession.TYPE_AUDIO, false, "{\"type\":1}");
        // Ending an answered call does not count as missed, while ending the unanswered 3003 call
        // does.
        call.terminate();
        event("INVITATION", new CallSession("3003", CallSession.TYPE_AUDIO, false, true), null, 0);
        call.terminate();
        assertEquals("{\"missedList\":[{\"name\":\"3003\",\"number\":\"3003\"}]}", call.getCallMissedList());
        // Reading the list empties it, so a second read gives {}.
        assertEquals("{}", call.getCallMissedList());
    }

    @Test
    public void orientationTurnsIntoCameraAndRenderRotation() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        // The back camera is mounted at 90 degrees, and the rotations sent below depend on this
        // together with the device rotation.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        CallSession session = answered(CallSession.TYPE_VIDEO, false, "{}");
        event("STATUS_CHANGED", session, "new_status", 4);
        int logStart = sdkLog().size();
        // held at 270 degrees from the first reading: Surface.ROTATION_270
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0f, 0f}).build());
        // With ROTATION_270 and the 90-degree camera, the render rotation is 90 and the camera
        // rotation is 0.
        idle(java.time.Duration.ZERO);
        assertEquals(Arrays.asList("CallApi.setVideoRenderRotate 90", "CallApi.setCameraRotate 0"),
                sdkSince(logStart));
        logStart = sdkLog().size();
        // lying on its left side: the device reads 90 degrees, Surface.ROTATION_90
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {-9.8f, 0f, 0f}).build());
        // ROTATION_90 gives render rotation 270 and camera rotation 180.
        idle(java.time.Duration.ZERO);
        assertEquals(Arrays.asList("CallApi.setVideoRenderRotate 270", "CallApi.setCameraRotate 180"),
                sdkSince(logStart));
        // A tilted reading still toward the same side adds no SDK lines.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {-9.0f, -3.0f, 0f}).build());
        idle(java.time.Duration.ZERO);
        assertEquals(logStart + 2, sdkLog().size());
        // A type change leaves the single accelerometer listener registered; ending the call
        // removes it.
        event("TYPE_CHANGED", session, "new_type", 1);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        event("STATUS_CHANGED", session, "new_status", 0);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void recreatedActivityGetsBridgesOfItsOwn() {
        // A bridge object of the first activity, compared with the new one after recreation.
        Object account = bridge("AccountApi");
        controller.pause().stop().destroy();
        startActivity();
        call = bridge("CallApi");
        // The new activity registers bridge objects of its own, and the video views of a call
        // connected afterwards attach to its window.
        assertNotSame(account, bridge("AccountApi"));
        event("STATUS_CHANGED", answered(CallSession.TYPE_VIDEO, false, "{}"), "new_status", 4);
        assertNotNull(videoViews());
    }
}
