/*
 * Covers start-up and the main screen. That includes configuration read at launch, SDK plugin
 * setup and service start, the welcome overlay and EPG page load, link filtering and the error
 * page, and key handling. It also covers JavaScript dialogs, the home key, and QR scanning that
 * returns text to the page. Most tests start the activity through the shared base and then call
 * the WebView shadow's clients directly. They read the outcome from the SDK log or from the URLs
 * and scripts the WebView was asked to load.
 */
package com.android.smart.terminal.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.android.smart.terminal.ims.activity.WelcomeActivity;
import com.android.smart.terminal.ims.config.BaseConfig;
import com.android.smart.terminal.ims.web.WebInteractor;
import com.android.smart.terminal.ims.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends BridgeTestBase {

    @Test
    public void appStartReadsConfigSetsUpSdkAndStartsService() {
        Application app = RuntimeEnvironment.getApplication();
        // These values come from configuration loaded when the application starts.
        assertEquals("ott", BaseConfig.CHANNEL_CODE);
        assertEquals("http://127.0.0.1:8080/api/", BaseConfig.EPG_API_SERVER);
        assertEquals(1, BaseConfig.DEVICE_TYPE);
        assertTrue(sdkLog().contains("CaasOmp.addPlugin 110"));
        // Start-up must have started a service by action, and that action must resolve to
        // ImsService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.android.smart.terminal.ims.service", service.getAction());
        assertEquals("com.android.smart.terminal.ims.service.ImsService",
                app.getPackageManager().resolveService(service, 0).serviceInfo.name);
    }

    @Test
    public void configCommentsAreRemovedBeforeParsing() {
        // Block and line comments are cut out, and the spaces around keys and values disappear
        // too, leaving compact JSON.
        assertEquals("{\"A\":1,\"B\":\"x\"}",
                BaseConfig.removeJsonComment("{ /* one\n two */ \"A\": 1, // note\n \"B\": \"x\" }"));
    }

    @Test
    public void mainScreenShowsWelcomeThenLoadsEpgAndRegistersBridges() {
        // Builds WelcomeActivity directly rather than through startActivity, so the welcome layout
        // can be checked before the page loads.
        controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        activity = controller.get();
        webView = find(activity.getWindow().getDecorView(), WebView.class);
        RelativeLayout welcome = find(activity.getWindow().getDecorView(), RelativeLayout.class);
        assertEquals(R.drawable.welcome_bg, shadowOf(welcome.getBackground()).getCreatedFromResId());
        // The page must not have loaded at 900 ms but must have by 1000 ms, which pins the welcome
        // delay to that window.
        idle(Duration.ofMillis(900));
        assertTrue(loaded().isEmpty());
        idle(Duration.ofMillis(100));
        assertEquals(Arrays.asList("http://127.0.0.1:8080/epg/index.html"), loaded());
        for (String name : new String[] {"CallApi", "LoginApi", "IMApi", "AccountApi", "LogApi", "android"}) {
            assertNotNull(name, bridge(name));
        }
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        idle(Duration.ZERO);
        assertNull(welcome.getParent());
    }

    @Test
    public void emptyEpgServerFinishes() {
        // Static config is changed before the activity starts. With an empty EPG home server the
        // activity finishes instead of loading anything.
        BaseConfig.EPG_HOME_SERVER = "";
        startActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksLeaveNoEpgServerAndErrorsShowErrorPage() throws Exception {
        startActivity();
        ShadowWebView shadow = shadowOf(webView);
        shadow.getWebViewClient().onReceivedError(webView, -2, "offline", "http://127.0.0.1:8080/epg/index.html");
        assertEquals(BaseConfig.NET_ERROR_PAGE, lastJs());
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "about:blank");
        assertEquals(BaseConfig.NET_ERROR_PAGE, lastJs());
        // A link to another host is consumed (returns true) and nothing loads. A link on the EPG
        // server is loaded in place.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.com/a.html"));
        assertTrue(loaded().isEmpty());
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1:8080/epg/vod.html");
        assertEquals("http://127.0.0.1:8080/epg/vod.html", lastJs());
        activity.getAssets().open("html/net_error.html").close();
    }

    private boolean pressBack() {
        // The key listener is read from View's private listener fields by reflection, so this
        // helper depends on those framework field names.
        View.OnKeyListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        return listener.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyRunsEpgKeyScript() {
        startActivity();
        WebInteractor android = bridge("android");
        loaded();
        assertTrue(pressBack());
        // With no listener set, back reaches the page as a script whose text holds keyCode: 8.
        assertTrue(lastJs().contains("keyCode: 8"));
        android.setKeyListener("{\"back\":\"goBackPage()\"}");
        pressBack();
        // A configured back handler is called on menuWindow when that is defined, and as a global
        // function otherwise.
        assertEquals("javascript:if(typeof menuWindow === 'undefined'){goBackPage()}else{menuWindow.goBackPage()}",
                lastJs());
        android.setIsHandleAllKeyByEPG(true);
        pressBack();
        // Once the page handles every key, the raw Android key code is sent, here 4 for
        // KEYCODE_BACK.
        assertEquals("javascript:Epg.fireKeyEvent(document, 'keydown', 'EVENT_OTT_KEY', 4);", lastJs());
    }

    @Test
    public void jsAlertAndConfirmShowDialogs() {
        startActivity();
        final List<Boolean> results = new ArrayList<Boolean>();
        JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                results.add(result.getResult());
            }
        };
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, "", "saved", new JsResult(receiver));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("saved", shadowOf(alert).getMessage());
        assertEquals("确定", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        shadowOf(webView).getWebChromeClient().onJsConfirm(webView, "", "delete?", new JsResult(receiver));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("delete?", shadowOf(confirm).getMessage());
        assertEquals("取消", confirm.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        // Both the alert and the confirm must have completed with true once the confirm's positive
        // button is clicked and the looper idles.
        assertEquals(Arrays.asList(true, true), results);
    }

    @Test
    public void homePressEndsAppWhenConfiguredWhileStarted() {
        SecurityManager previous = System.getSecurityManager();
        final List<Integer> exits = new ArrayList<Integer>();
        // Intercepts System.exit. checkPermission allows everything else, while checkExit records
        // the status and throws so the JVM keeps running. The previous manager is restored in
        // finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            BaseConfig.IS_KILL_APK_ON_HOME_KEY_PRESSED = false;
            startActivity();
            pressHome("homekey");
            assertFalse(activity.isFinishing());
            BaseConfig.IS_KILL_APK_ON_HOME_KEY_PRESSED = true;
            // With the flag on, the recentapps reason is ignored, and a homekey press while
            // stopped does not exit either.
            pressHome("recentapps");
            controller.pause().stop();
            pressHome("homekey");
            assertTrue(exits.isEmpty());
            controller.restart().resume();
            try {
                // Only a homekey press while started ends the app. It finishes the activity and
                // calls exit with status 0, which surfaces here as the SecurityException.
                pressHome("homekey");
                fail();
            } catch (SecurityException expected) {
            }
            assertTrue(activity.isFinishing());
            assertEquals(Arrays.asList(0), exits);
        } finally {
            System.setSecurityManager(previous);
        }
    }

    private static void pressHome(String reason) {
        // Sends the broadcast used for the home and recent-apps keys, then idles so registered
        // receivers run.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        idle(Duration.ZERO);
    }

    /** A camera preview frame in NV21 whose luminance holds the given QR code (or nothing). */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // NV21 holds a full luminance plane followed by half as many chroma bytes, so a 640x480
        // frame needs 640 * 480 * 3 / 2 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 255, so luminance is white wherever no module is drawn.
        Arrays.fill(data, (byte) 255);
        if (text != null) {
            int side = Math.min(size.width, size.height);
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // The square code is drawn in the top-left corner of the luminance plane, with
                    // row y starting at y * width. Dark modules become 0.
                    data[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return data;
    }

    @Test
    public void qrScanReturnsDecodedTextToPage() throws Exception {
        startActivity();
        // startQrScanning must launch CaptureActivity for a result. That intent is reused to build
        // the capture screen and later to deliver its result.
        assertTrue(((WebInteractor) bridge("android")).startQrScanning());
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
        // The camera is read from a private field so frames can be pushed through its preview
        // callback.
        Camera camera = ReflectionHelpers.getField(capture.get(), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowOf(camera).invokePreviewCallback(frame(size, null));
        waitForDecode();
        assertFalse(capture.get().isFinishing());

        shadowOf(camera).invokePreviewCallback(frame(size, "room 12 'A'"));
        // Polls up to 200 times, about 10 seconds of sleeps, until the capture screen finishes.
        for (int i = 0; i < 200 && !capture.get().isFinishing(); i++) {
            waitForDecode();
        }
        assertEquals(110, shadowOf(capture.get()).getResultCode());
        capture.pause();
        assertTrue(shadowOf(camera).isReleased());
        loaded();
        shadowOf(activity).receiveResult(scan, 110, shadowOf(capture.get()).getResultIntent());
        // The scanned text arrives in a single-quoted script string with its own single quotes
        // escaped.
        assertEquals("javascript:ScanListener.onScanResult('room 12 \\'A\\'');", lastJs());
    }

    private static void waitForDecode() throws InterruptedException {
        // The sleep gives work off the main looper time to post its result, and idling then runs
        // whatever was posted.
        Thread.sleep(50);
        idle(Duration.ZERO);
    }
}
