/*
 * Exercises the static helpers the bridge builds on: text and number parsing, random picks, a
 * network clock read through an HTTP proxy, the call-record database, EPG URL and update parsing,
 * and the video SDK wrapper. It also covers view and script helpers and the mapping from keys to
 * scripts. Most checks are plain calls with worked inputs. The SDK wrapper is checked through the
 * call log that the base class exposes. Generated key scripts are run in Rhino against a small
 * page stub to see which key code they dispatch.
 */
package com.android.smart.terminal.ims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.smart.terminal.ims.activity.WelcomeActivity;
import com.android.smart.terminal.ims.config.BaseConfig;
import com.android.smart.terminal.ims.contact.ContactDB;
import com.android.smart.terminal.ims.contact.ContactDBUtil;
import com.android.smart.terminal.ims.util.CaaSSdkUtil;
import com.android.smart.terminal.ims.util.CommonUtil;
import com.android.smart.terminal.ims.util.HandlerViewUtil;
import com.android.smart.terminal.ims.util.KeyEventUtil;
import com.android.smart.terminal.ims.util.WebExcutorUtil;
import com.android.smart.terminal.ims.web.WebActivityHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.mozilla.javascript.Context;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

public class HelpersTest extends BridgeTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void commonUtilTextAndNumbers() {
        // Each byte becomes two lowercase hex digits, zero-padded.
        assertEquals("0fa0", CommonUtil.toHexString(new byte[] {0x0f, (byte) 0xa0}));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtil.md5("abc"));
        // md5 with bounds returns that slice of the hex digest: characters 2 to 6 of the digest of
        // abc are 0150. The cases with start 0 and with end 32 both return null.
        assertEquals("0150", CommonUtil.md5("abc", 2, 6));
        assertNull(CommonUtil.md5("abc", 0, 6));
        assertNull(CommonUtil.md5("abc", 6, 32));
        // replaceBlank removes carriage returns, line feeds and tabs, and turns null into an empty
        // string.
        assertEquals("ab", CommonUtil.replaceBlank("a\r\n\tb"));
        assertEquals("", CommonUtil.replaceBlank(null));
        // A Chinese character counts 2 and a Latin letter 1, giving 3.
        assertEquals(3, CommonUtil.calChineseStringLength("频a"));
        assertTrue(CommonUtil.isEmailFormat("tv.user@example.com"));
        assertFalse(CommonUtil.isEmailFormat("tv.user@example"));
        // getNumberFromString returns the first signed integer in the text. getIntFromString and
        // getDoubleFromString need the whole string to parse and return 0 otherwise; the double
        // parser accepts Java's d suffix.
        assertEquals(-12, CommonUtil.getNumberFromString("channel -12 of 30"));
        assertEquals(0, CommonUtil.getIntFromString("12a"));
        assertEquals(12, CommonUtil.getIntFromString("+12"));
        assertEquals(1.5, CommonUtil.getDoubleFromString("1.5d"), 0);
        assertEquals(0, CommonUtil.getDoubleFromString("1.5x"), 0);
        // getTextNumberArray returns each run of digits, or null when there is none.
        assertArrayEquals(new String[] {"1", "22"}, CommonUtil.getTextNumberArray("a1b22"));
        assertNull(CommonUtil.getTextNumberArray("ab"));
        // getFactorial(5, 2) is 10, the number of ways to choose 2 of 5; a larger second argument
        // gives 0.
        assertEquals(10, CommonUtil.getFactorial(5, 2));
        assertEquals(0, CommonUtil.getFactorial(2, 5));
        // isJson accepts only objects; an array and null are both false.
        assertTrue(CommonUtil.isJson("{\"a\":1}"));
        assertFalse(CommonUtil.isJson("[1]"));
        assertFalse(CommonUtil.isJson(null));
    }

    @Test
    public void commonUtilRandomPicks() {
        // getSrand picks distinct numbers from 1 to n. Asking for more than n returns all of them
        // in order, and the (1, 1) case returns null.
        List<Integer> picks = CommonUtil.getSrand(5, 3);
        assertEquals(3, new HashSet<Integer>(picks).size());
        assertTrue(new HashSet<Integer>(Arrays.asList(1, 2, 3, 4, 5)).containsAll(picks));
        assertEquals(Arrays.asList(1, 2, 3), CommonUtil.getSrand(3, 5));
        assertNull(CommonUtil.getSrand(1, 1));
        // The string form draws from 0 to 2. Asking for 5 yields all three, each zero-padded to
        // two digits and joined with the separator.
        String[] three = CommonUtil.getSrand(2, 5, "-", true).split("-");
        assertEquals(new HashSet<String>(Arrays.asList("00", "01", "02")), new HashSet<String>(Arrays.asList(three)));
        // getSrandInt returns the bound when both arguments are equal, the first argument when it
        // exceeds the second, and otherwise a value within the inclusive range.
        assertEquals(3, CommonUtil.getSrandInt(3, 3));
        assertEquals(5, CommonUtil.getSrandInt(5, 2));
        int one = CommonUtil.getSrandInt(2, 4);
        assertTrue(one >= 2 && one <= 4);
        // getSrandIntArray(1, 2, 5) asks for more values than the range holds and yields each of 1
        // and 2 once.
        int[] distinct = CommonUtil.getSrandIntArray(1, 2, 5);
        Arrays.sort(distinct);
        assertArrayEquals(new int[] {1, 2}, distinct);
    }

    @Test
    public void beijingTimeComesFromTimeServersDateHeader() throws Exception {
        // A one-connection server on loopback acts as the HTTP proxy: it reads the request up to
        // the blank line and answers with only a Date header.
        final ServerSocket proxy = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        final StringBuilder request = new StringBuilder();
        Thread server = new Thread(() -> {
            try (Socket socket = proxy.accept()) {
                InputStream in = socket.getInputStream();
                int c;
                while (request.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1) {
                    request.append((char) c);
                }
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nDate: Tue, 15 Nov 1994 08:12:31 GMT\r\n"
                        + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
            } catch (Exception e) {
                request.append(e);
            }
        });
        server.start();
        // HttpURLConnection honours http.proxyHost and http.proxyPort, so the time request goes to
        // the local socket. As with any proxied request, its request line carries the absolute
        // URL.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
        try {
            // The expected value is the Date header's instant in epoch milliseconds, which shows
            // the time comes from that header.
            assertEquals(784887151000L, CommonUtil.getBeiJingTime().getTime());
            assertTrue(request.toString(), request.toString().startsWith("GET http://www.bjtime.cn"));
        } finally {
            // The proxy settings are cleared before the join so that later HTTP calls in the JVM
            // go out directly.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.join(5000);
            proxy.close();
        }
    }

    @Test
    public void contactRecords() {
        // The records helper is obtained once from the app and creates contact.db in the app's
        // database dir.
        ContactDBUtil records = ContactDBUtil.getInstance(app);
        long id = records.insertOneRecord("u1", "call", "1001", 100);
        assertTrue(id > 0);
        assertTrue(app.getDatabasePath("contact.db").exists());
        // A zero duration or a null user is refused with -1. Update and delete return the number
        // of affected rows, so an unknown id gives 0 and deleting the same id a second time gives
        // 0.
        assertEquals(-1, records.insertOneRecord("u1", "call", "1001", 0));
        assertEquals(-1, records.insertOneRecord(null, "call", "1001", 100));
        assertEquals(1, records.updateRecordFromRecordId(id, 200));
        assertEquals(0, records.updateRecordFromRecordId(0, 200));
        assertEquals(200, new ContactDB(app).queryRecordTimeByRecordId(id));
        assertEquals(0, records.deleteRecordFromRecordId(-1));
        assertEquals(1, records.deleteRecordFromRecordId(id));
        assertEquals(0, records.deleteRecordFromRecordId(id));
        ContactDB db = new ContactDB(app);
        // ContactDB can also be used directly: the row id from its insert, cast to int, is passed
        // straight into its update.
        assertEquals(1, db.updateOneRecord("u2", (int) db.insertOneRecord("u2", "msg", "hi", 1), "msg", "bye", 2));
        assertEquals(-1, db.insertOneRecord(null, "msg", "hi", 1));
    }

    @Test
    public void webActivityHelper() {
        // An update bundle is built only when flag is 1. The version name and download URL are
        // copied into it and is_ott is set. Flag 0, missing fields, an empty object, broken JSON
        // and the empty string all return null.
        Bundle update = WebActivityHelper.checkApkUpdate(
                "{\"apk_update\":{\"flag\":1,\"version_name\":\"2.0\",\"download_url\":\"http://x/a.apk\"}}");
        assertEquals("2.0", update.getString("version_name"));
        assertEquals("http://x/a.apk", update.getString("download_url"));
        assertTrue(update.getBoolean("is_ott"));
        for (String json : new String[] {"{\"apk_update\":{\"flag\":0}}", "{\"apk_update\":{}}", "{}", "{bad", ""}) {
            assertNull(json, WebActivityHelper.checkApkUpdate(json));
        }
        Intent intent = new Intent().putExtra(WebActivityHelper.KEY_WEB_URL, "http://epg/?a=1");
        // The source parameter is appended with & to the URL from the intent, or to
        // EPG_HOME_SERVER when there is no intent.
        assertEquals("http://epg/?a=1&source=stb", WebActivityHelper.getWebEPGUrl(intent, "stb"));
        assertEquals(BaseConfig.EPG_HOME_SERVER + "&source=stb", WebActivityHelper.getWebEPGUrl(null, "stb"));
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("token", "t");
        intent.putExtra(WebActivityHelper.KEY_WEB_HEADER, header);
        // The header map is returned only when the extra under the key is a map; a string extra or
        // a null intent gives null.
        assertEquals(header, WebActivityHelper.getWebHeaderFromIntent(intent, WebActivityHelper.KEY_WEB_HEADER));
        assertNull(WebActivityHelper.getWebHeaderFromIntent(intent, WebActivityHelper.KEY_WEB_URL));
        assertNull(WebActivityHelper.getWebHeaderFromIntent(null, WebActivityHelper.KEY_WEB_HEADER));
        startActivity();
        // The network counts as available while some network info is connected; after every entry
        // is disconnected it is false.
        assertTrue(WebActivityHelper.isNetworkAvailable(activity));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        assertFalse(WebActivityHelper.isNetworkAvailable(activity));
    }

    @Test
    public void caasSdkUtil() {
        startActivity();
        // The SDK log keeps growing during the test, so only the entries added after this point
        // are compared.
        int start = sdkLog().size();
        // Opening the local view needs a camera. Three opens and two closes leave two open entries
        // and one close entry in the log.
        assertFalse(CaaSSdkUtil.openLocalView());
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        assertTrue(CaaSSdkUtil.openLocalView());
        assertTrue(CaaSSdkUtil.openLocalView());
        assertTrue(CaaSSdkUtil.isCameraOpen());
        assertTrue(CaaSSdkUtil.closeLocalView());
        assertTrue(CaaSSdkUtil.closeLocalView());
        // Rects are sent as left, top, width and height, with 0 for the local view and 1 for the
        // remote one, so the local rect becomes 10 20 100 200. The remote rect of zero width
        // produces no call. Video level 1 is logged as 51, and the negative voice delay as 0.
        CaaSSdkUtil.setLocalRenderPos(new Rect(10, 20, 110, 220), 1);
        CaaSSdkUtil.setRemoteRenderPos(new Rect(5, 5, 5, 50), 0);
        CaaSSdkUtil.setRemoteRenderPos(new Rect(0, 0, 640, 360), 0);
        CaaSSdkUtil.setVideoLevel(1);
        CaaSSdkUtil.setVoiceDelay(-3);
        CaaSSdkUtil.showLocalVideoRender(true);
        CaaSSdkUtil.showRemoteVideoRender(false);
        assertEquals(Arrays.asList("CallApi.openLocalView", "CallApi.openLocalView", "CallApi.closeLocalView",
                "CallApi.setRegion 0 10 20 100 200 1", "CallApi.setRegion 1 0 0 640 360 0", "CallApi.setVideoLevel 51",
                "CallApi.setVoiceDelay 0", "CallApi.setVisible 0 true", "CallApi.setVisible 1 false"),
                sdkSince(start));
        // showMainActivity starts WelcomeActivity with exactly the NEW_TASK and REORDER_TO_FRONT
        // flags.
        CaaSSdkUtil.showMainActivity(activity);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, main.getFlags());
        CaaSSdkUtil.moveTaskToFront(activity);
        NotificationManager notifications = (NotificationManager) app.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE);
        // The notification posted under id 1011 shows the number as its text, and
        // removeNotification cancels it.
        CaaSSdkUtil.createNotification(activity, "1001");
        assertEquals("1001", shadowOf(notifications).getNotification(1011).extras.getString("android.text"));
        CaaSSdkUtil.removeNotification(activity, "1001");
        assertNull(shadowOf(notifications).getNotification(1011));
    }

    @Test
    public void handlerViewUtilShowsAndHidesOnMainThread() {
        View view = new View(app);
        // Visibility changes are posted to the main looper, so each shows only after idle: 0 gives
        // GONE and 1 gives VISIBLE.
        HandlerViewUtil.getInstance(app).setVisibility(view, 0);
        idle(Duration.ZERO);
        assertEquals(View.GONE, view.getVisibility());
        HandlerViewUtil.getInstance(app).setVisibility(view, 1);
        idle(Duration.ZERO);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** Runs a key script against a page whose document listens with addEventListener. */
    private static Object keyCodeDelivered(String script) {
        // Rhino runs the script with its global object as window and a document whose
        // dispatchEvent records the event's keyCode. The javascript: prefix is stripped first.
        // JavaScript numbers come back as Double, hence 38.0 in the caller.
        Context js = Context.enter();
        try {
            org.mozilla.javascript.Scriptable page = js.initStandardObjects();
            js.evaluateString(page, "var window = this, got = null; var document = {"
                    + "createEvent: function() { return { initUIEvent: function() {} }; },"
                    + "dispatchEvent: function(e) { got = e.keyCode; } };", "page", 1, null);
            js.evaluateString(page, script.substring("javascript:".length()), "key", 1, null);
            return Context.jsToJava(page.get("got", page), Object.class);
        } finally {
            Context.exit();
        }
    }

    @Test
    public void webExcutorAndKeyScripts() {
        startActivity();
        loaded();
        // isAvailable is static and turns false after reset, after which scripts are refused; an
        // empty script is refused as well.
        WebExcutorUtil executor = new WebExcutorUtil(webView);
        assertTrue(WebExcutorUtil.isAvailable());
        assertTrue(executor.executeOriginalJavaScript("play()"));
        assertFalse(executor.executeOriginalJavaScript(""));
        assertEquals(Arrays.asList("javascript:play()"), loaded());
        // getEpgJs routes the call to menuWindow when that object is defined, and leaves a script
        // that already starts with javascript: unchanged.
        assertEquals("javascript:if(typeof menuWindow === 'undefined'){play()}else{menuWindow.play()}",
                WebExcutorUtil.getEpgJs("play()"));
        assertEquals("javascript:x()", WebExcutorUtil.getEpgJs("javascript:x()"));
        executor.reset();
        assertFalse(WebExcutorUtil.isAvailable());
        assertFalse(executor.executeOriginalJavaScript("play()"));

        // The fire-key script dispatches the numeric code, while the menu script dispatches the
        // text EVENT_MENU.
        assertEquals(38.0, keyCodeDelivered(KeyEventUtil.getFireKeyEventJs(38)));
        assertEquals("EVENT_MENU", keyCodeDelivered(KeyEventUtil.DEFAULT_JS_METHOD_MENU));
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        // Only key-down events map to a script, and passing true as the third argument returns
        // null.
        assertEquals(KeyEventUtil.DEFAULT_JS_METHOD_UP, KeyEventUtil.getJsCodeFromKeyEvent(19, down, false));
        assertNull(KeyEventUtil.getJsCodeFromKeyEvent(19, down, true));
        assertNull(KeyEventUtil.getJsCodeFromKeyEvent(19, new KeyEvent(KeyEvent.ACTION_UP, 19), false));
        // processJsMethod replaces default scripts: up is wrapped by getEpgJs, a value starting
        // with javascript: is used as is, and url sets LT_EPG_URL. Keys not given, such as back,
        // keep their defaults, and invalid JSON returns -1. These settings are static and remain
        // for later callers.
        assertEquals(0, KeyEventUtil.processJsMethod("{\"up\":\"up()\",\"page_down\":\"javascript:pd()\",\"url\":\"http://e\"}"));
        assertEquals(KeyEventUtil.getEpgJs("up()"), KeyEventUtil.getJsCodeFromKeyEvent(19, down, false));
        assertEquals("javascript:pd()", KeyEventUtil.getJsCodeFromKeyEvent(KeyEvent.KEYCODE_PAGE_DOWN,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN), false));
        assertEquals(KeyEventUtil.DEFAULT_JS_METHOD_BACK, KeyEventUtil.JS_METHOD_BACK);
        assertEquals("http://e", KeyEventUtil.LT_EPG_URL);
        assertEquals(-1, KeyEventUtil.processJsMethod("{up"));
        // Virtual keys fire as EVENT_OTT_KEY, with the key code as an extra argument.
        assertEquals("javascript:Epg.fireKeyEvent(document, 'keydown', 'EVENT_OTT_KEY', 19);",
                KeyEventUtil.getFireVirtualKeyEventJs(19));
    }
}
