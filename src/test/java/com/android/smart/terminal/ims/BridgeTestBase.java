/*
 * Base for Robolectric tests of the JavaScript bridges. It installs a WebView shadow that records
 * every loadUrl and addJavascriptInterface call, builds WelcomeActivity and finds its WebView. It
 * then offers helpers to look up a bridge by name, read and clear recorded URLs, send local
 * broadcasts and read lines logged under the RcsSdk tag. Helpers that inspect results first run
 * the main looper, because the app posts its work there. After each test the activity is torn down
 * and static singletons are nulled by reflection, so the next test gets fresh instances.
 */
package com.android.smart.terminal.ims;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.smart.terminal.ims.activity.WelcomeActivity;
import com.android.smart.terminal.ims.util.KeyEventUtil;
import com.android.smart.terminal.ims.util.CaaSSdkUtil;
import com.huawei.rcs.call.CallLogApi;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts WelcomeActivity as the host does, reaches the bridges it registers, records every URL
 * its WebView loads, and clears the app's singletons after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeTestBase.RecordingWebView.class)
public abstract class BridgeTestBase {

    /** Keeps every URL loaded, javascript: ones included, where Robolectric keeps the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Appended on every loadUrl and emptied only by loaded(), so each read sees the URLs since
         * the previous read.
         */
        public final List<String> loaded = new ArrayList<String>();
        /**
         * Names of the registered bridges, in registration order.
         */
        public final List<String> interfaces = new ArrayList<String>();

        @Implementation
        @Override
        protected void addJavascriptInterface(Object object, String name) {
            interfaces.add(name);
            // Calling super keeps the base shadow's own record, which bridge() reads back through
            // getJavascriptInterface.
            super.addJavascriptInterface(object, name);
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    protected ActivityController<WelcomeActivity> controller;
    protected WelcomeActivity activity;
    protected WebView webView;

    /** Builds and resumes WelcomeActivity and lets the one-second EPG delay pass. */
    protected WelcomeActivity startActivity(Intent intent) {
        // setup() drives the activity through create, start, resume and making it visible in one
        // call.
        controller = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        activity = controller.get();
        // Runs main-looper tasks posted up to one second ahead, such as the delayed first page
        // load.
        idle(Duration.ofSeconds(1));
        // The first WebView found depth-first under the decor view; all later helpers work on it.
        webView = find(activity.getWindow().getDecorView(), WebView.class);
        return activity;
    }

    protected WelcomeActivity startActivity() {
        return startActivity(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
    }

    /** The object the activity registered on its WebView under this name. */
    @SuppressWarnings("unchecked")
    protected <T> T bridge(String name) {
        // Returns null if no object was registered under the name; the unchecked cast fails only
        // when the result is used as the wrong type.
        return (T) ((ShadowWebView) shadowOf(webView)).getJavascriptInterface(name);
    }

    /** The URLs loaded into the WebView so far, and forgets them. */
    protected List<String> loaded() {
        // Running tasks that are already due lets scripts posted by the app reach loadUrl before
        // the list is copied.
        idle(Duration.ZERO);
        RecordingWebView shadow = (RecordingWebView) shadowOf(webView);
        List<String> urls = new ArrayList<String>(shadow.loaded);
        shadow.loaded.clear();
        return urls;
    }

    /** The one URL loaded since the last look. */
    protected String lastJs() {
        List<String> urls = loaded();
        // Gives null when nothing was loaded since the previous read; any earlier URLs in the
        // batch are dropped along with it.
        return urls.isEmpty() ? null : urls.get(urls.size() - 1);
    }

    /** Plays the SDK's part: a broadcast through LocalBroadcastManager. */
    protected void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        // LocalBroadcastManager delivers through a main-looper handler, so receivers run only once
        // the looper is idled here.
        idle(Duration.ZERO);
    }

    /** What the SDK stand-in was asked, newest last. */
    protected static List<String> sdkLog() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RcsSdk")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** What the SDK stand-in was asked since the log had this many lines. */
    protected static List<String> sdkSince(int start) {
        List<String> log = sdkLog();
        // Returns a view over the current list, so start must not be larger than its size.
        return log.subList(start, log.size());
    }

    /** The last thing the SDK stand-in was asked. */
    protected static String lastSdk() {
        List<String> log = sdkLog();
        // Throws if nothing has been logged under the tag.
        return log.get(log.size() - 1);
    }

    protected static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first: the root itself, then each child subtree in index order; null if nothing
        // matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @After
    public void clearSingletons() throws Exception {
        // Skipped when the test has already destroyed the activity itself.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Cancelling runs before the singleton is nulled, so downloads started by this test are
        // still reachable.
        com.android.smart.terminal.ims.download.DownloadController.getInstance().cancelAllDownload();
        // Each name is relative to the app package and must declare a static field named
        // mInstance; otherwise getDeclaredField throws and the rest of the cleanup does not run.
        for (String name : new String[] {"call.ImsCall", "login.ImsLogin", "im.ImsIM", "account.ImsAccount",
                "log.ImsLog", "download.DownloadController", "contact.ContactDBUtil", "util.HandlerViewUtil"}) {
            setStatic(Class.forName("com.android.smart.terminal.ims." + name), "mInstance", null);
        }
        // Dropping LocalBroadcastManager's singleton keeps receivers registered during this test
        // from getting the next test's broadcasts.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        KeyEventUtil.reset();
        CaaSSdkUtil.closeLocalView();
        CallLogApi.removeAll();
        // Resets CallApi's static sCamera to 0 for the next test.
        setStatic(com.huawei.rcs.call.CallApi.class, "sCamera", 0);
    }

    protected static void setStatic(Class<?> type, String field, Object value) throws Exception {
        // setAccessible lets private static fields be written, and passing null as the target
        // works because the field is static.
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
