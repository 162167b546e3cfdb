/*
 * Drives the bridge object that the page reaches under the name "android" and checks each call
 * against the Robolectric shadows of the Android services it touches. Most tests start the web
 * activity through the shared base, fetch the bridge and call it. They then inspect started
 * intents, window attributes, system settings, audio streams, storage volumes, files or the
 * scripts loaded into the web view. Effects the bridge posts to the main looper are flushed with
 * idle before they are checked. One test installs a fake contacts provider, and another overrides
 * Android and JVM system properties, restoring the JVM ones afterwards.
 */
package com.android.smart.terminal.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.android.smart.terminal.ims.config.BaseConfig;
import com.android.smart.terminal.ims.web.WebInteractor;
import com.android.smart.terminal.ims.zxing.CaptureActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

public class DeviceTest extends BridgeTestBase {

    /**
     * The Robolectric application whose system services the shadows below configure; the checks
     * assume the bridge reaches these same service instances.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the default activity and calls loaded() once before returning the bridge, so later
     * checks on loaded scripts see only what the test's own calls produce. Tests that need a
     * custom start intent call startActivity themselves instead.
     */
    private WebInteractor android() {
        startActivity();
        loaded();
        return bridge("android");
    }

    @Test
    public void navigation() throws Exception {
        WebInteractor android = android();
        // gotoActivity takes a fully qualified class name: it returns true and starts an intent
        // for a class that exists, and returns false for a name that cannot be found.
        assertTrue(android.gotoActivity(CaptureActivity.class.getName()));
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(android.gotoActivity("no.such.Activity"));
        assertTrue(android.startActivityForResult(CaptureActivity.class.getName()));
        // The test pins the request code of the launch for a result at 11.
        assertEquals(11, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // startApp returns 0 and starts the explicitly named component in the other package.
        assertEquals(0, android.startApp("com.other", "com.other.Main"));
        assertEquals("com.other.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // installApk checks that the file exists: it returns -1 for a missing path, and 0 for an
        // existing file, with the install intent typed as an Android package archive.
        assertEquals(-1, android.installApk("/no/such.apk"));
        File apk = new File(app.getFilesDir(), "a.apk");
        apk.createNewFile();
        assertEquals(0, android.installApk(apk.getPath()));
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
        assertTrue(android.isInstall(app.getPackageName()));
        assertFalse(android.isInstall("com.other"));
        // The share text is the description directly followed by shareUrl, so the trailing space
        // in the description is what separates them. The sharing intent is wrapped in a chooser,
        // whose EXTRA_INTENT carries it.
        android.systemShareText("{\"description\":\"Watch \",\"shareUrl\":\"http://x/1\"}");
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watch http://x/1", share.getStringExtra(Intent.EXTRA_TEXT));
        // Registers a home-screen activity so gotoLauncher has an activity to resolve; the started
        // intent must name that activity.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.launcher";
        home.activityInfo.name = "com.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        android.gotoLauncher();
        assertEquals("com.launcher.Home", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Gives the web view a history. reloadHomePage is expected to load index.html from the
        // same directory as the history pages, and goBack and goForward each call the web view
        // exactly once.
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:8080/epg/a.html");
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:8080/epg/b.html");
        android.reloadHomePage();
        android.goBack();
        android.goForward();
        assertEquals("http://127.0.0.1:8080/epg/index.html", lastJs());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        // These task and touch calls are only expected to complete without throwing; openSetting
        // returns 0.
        android.moveTaskToBack();
        android.moveTaskToFront();
        android.fireWebViewTounchEvent(5, 5);
        assertEquals(0, android.openSetting());
        // The no-argument gotoActivity finishes the current activity.
        android.gotoActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceFacts() throws Exception {
        // WifiInfo has no public constructor, so it is built by reflection, and its MAC is set
        // through the shadow.
        WifiInfo wifi = ReflectionHelpers.callConstructor(WifiInfo.class);
        shadowOf(wifi).setMacAddress("02:00:00:aa:bb:cc");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With every network cleared, isWifi stays false until a connected Wi-Fi entry is added
        // further down.
        shadowOf(cm).clearAllNetworks();
        // WelcomeActivity receives UserID and IPTVPlatformFlag from the start intent. The integer
        // flag comes back from getCaasDeviceInfo as the string "2", and the absent UserToken as
        // the text "null", not a JSON null.
        startActivity(new Intent(app, com.android.smart.terminal.ims.activity.WelcomeActivity.class)
                .putExtra("UserID", "u7").putExtra("IPTVPlatformFlag", 2));
        WebInteractor android = bridge("android");
        DisplayMetrics dm = new DisplayMetrics();
        // The expected size comes from the display's real metrics, the same source the bridge is
        // expected to report.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        assertEquals(dm.widthPixels, android.getScreenWidth());
        assertEquals(dm.heightPixels, android.getScreenHeight());
        assertEquals("1.0", android.getApkVersionName());
        assertEquals(1, android.getApkVersionCode());
        assertEquals("ott", android.getChannelCode());
        JSONObject caas = new JSONObject(android.getCaasDeviceInfo());
        assertEquals("u7", caas.getString("UserID"));
        assertEquals("2", caas.getString("IPTVPlatformFlag"));
        assertEquals("null", caas.getString("UserToken"));
        assertEquals("02:00:00:aa:bb:cc", android.getWifiMacAddr());
        // The Ethernet MAC is read from the host's sysfs file, so the expectation mirrors that
        // file's trimmed text, or null when the machine has none.
        File eth0 = new File("/sys/class/net/eth0/address");
        assertEquals(eth0.exists() ? new String(Files.readAllBytes(eth0.toPath())).trim() : null,
                android.getEthernetMacAddr());
        JSONObject device = new JSONObject(android.getDeviceInfo());
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals("02:00:00:aa:bb:cc", device.getString("wifiMAC"));
        assertFalse(android.isWifi());
        // A connected TYPE_WIFI entry turns isWifi true.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(android.isWifi());
        // getTotalRxBytes passes the TrafficStats total through unchanged.
        assertEquals(TrafficStats.getTotalRxBytes(), android.getTotalRxBytes());
    }

    @Test
    public void screenSoundAndKeyboardLevels() {
        WebInteractor android = android();
        // A level of 40 percent becomes a window brightness of 0.4 and a system setting of 102,
        // which is 40 percent of the 0 to 255 setting range. getScreenLightLevel converts that
        // back to 40. The window change is posted, hence the idle before reading it.
        android.setScreenLightLevel(40);
        idle(Duration.ZERO);
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(102, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(40, android.getScreenLightLevel());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Each volume step moves by 3 and is clamped to the stream's range. Music goes from 5 to
        // 8, and from max minus 1 only to max. System goes from 2 down to 0 rather than -1, then
        // up to 3. Music at max then goes down to max minus 3.
        android.upMusicVolume();
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        android.upMusicVolume();
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 2, 0);
        android.downSystemVolume();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        android.upSystemVolume();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        android.downMusicVolume();
        assertEquals(max - 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Showing and hiding the soft keyboard are posted to the main looper, so the visibility is
        // read only after idle.
        android.showSoftInput();
        idle(Duration.ZERO);
        assertTrue(android.isSoftInputVisiable());
        android.hideSoftInput();
        idle(Duration.ZERO);
        assertFalse(android.isSoftInputVisiable());
    }

    /** The phone book: two entries, one of them without a number. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Returns the same two rows for every query, ignoring uri, selection and order. Values are
         * placed by position, so the caller's projection must have three columns, id, name and
         * number in that order. The second row has a null number.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {1, "Ann", "138 0013 8000"});
            cursor.addRow(new Object[] {2, "Bob", null});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneContacts() {
        // Registers the fake provider under the contacts authority so the bridge's contacts query
        // reaches it. The expected JSON keeps only the row that has a number, with the spaces
        // removed, under the key "contants" as the bridge emits it.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        assertEquals("{\"contants\":[{\"name\":\"Ann\",\"number\":\"13800138000\"}]}", android().getSysContacts());
    }

    @Test
    public void storageListsFilteredByModel() throws Exception {
        // Three mounted volumes are registered: the primary external storage, a folder named usb1
        // under the cache dir, and a path that does not exist.
        File usb = new File(app.getCacheDir(), "usb1");
        usb.mkdirs();
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        File sd = Environment.getExternalStorageDirectory();
        for (File path : new File[] {sd, usb, new File("/no/such/disk")}) {
            shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(path.getName(), path, "d",
                    Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        }
        WebInteractor android = android();
        String sdPath = sd.getAbsolutePath() + "/";
        String usbPath = usb.getAbsolutePath() + "/";
        // The available list keeps only the volumes that exist, each with a trailing slash, in
        // registration order. The extend list drops the primary external storage and leaves only
        // the usb1 folder, with slashes escaped as org.json writes them.
        assertEquals(new org.json.JSONArray().put(sdPath).put(usbPath).toString(), android.getAvailableStorageList());
        assertEquals("[\"" + usbPath.replace("/", "\\/") + "\"]", android.getAvailableExtendStorageList());
        // With the model set to MagicBox2, the extend list equals the full available list, primary
        // storage included, and getDiskList also reports two disks.
        ShadowBuild.setModel("MagicBox2");
        assertEquals(android.getAvailableStorageList(), android.getAvailableExtendStorageList());
        assertEquals(2, new org.json.JSONArray(android.getDiskList()).length());
        // The download cache dir exists and ends with a slash, and getDownloadCachePath appends
        // the file name to it.
        String dir = android.getDownloadCacheDir();
        assertTrue(dir.endsWith("/") && new File(dir).isDirectory());
        assertEquals(dir + "a.ts", android.getDownloadCachePath("a.ts"));
        // getRelocatedPlayUrl returns the local path when the given dir holds a file named like
        // the URL's last segment. Otherwise it returns the URL unchanged, as with b.ts.
        new File(usb, "a.ts").createNewFile();
        assertEquals(usbPath + "a.ts", android.getRelocatedPlayUrl("http://cdn/v/a.ts", usbPath));
        assertEquals("http://cdn/v/b.ts", android.getRelocatedPlayUrl("http://cdn/v/b.ts", usbPath));
    }

    @Test
    public void files() throws Exception {
        WebInteractor android = android();
        // File results are string codes: "0" for success or for an existing path, and "1" for a
        // missing one.
        String dir = new File(app.getCacheDir(), "epg").getPath();
        String file = dir + "/a/b.txt";
        assertEquals("1", android.isExistFile(file));
        assertEquals("0", android.createFile(file));
        // createFile succeeds even though the parent folders did not exist. saveString overwrites
        // and addString appends, so the two writes read back joined, and a second saveString
        // replaces the whole text.
        assertEquals("0", android.saveString(file, "频道"));
        assertEquals("0", android.addString(file, " 1"));
        assertEquals("频道 1", android.getString(file));
        assertEquals("0", android.saveString(file, "x"));
        assertEquals("x", android.getString(file));
        // getFileNameList returns one object per entry, with name, path and isDir. getFile wraps a
        // file's path in an object and returns null for a directory.
        assertEquals("[{\"name\":\"b.txt\",\"path\":\"" + file.replace("/", "\\/") + "\",\"isDir\":false}]",
                android.getFileNameList(dir + "/a"));
        assertEquals("{\"file\":\"" + file.replace("/", "\\/") + "\"}", android.getFile(file));
        assertNull(android.getFile(dir));
        // Reading a deleted file yields an empty string, not null.
        android.deleteFile(file);
        assertEquals("", android.getString(file));
        android.createDir(dir + "/c/d");
        assertEquals("0", android.isExistFile(dir + "/c/d"));
        // deleteDir removes a folder that is not empty, here c with d inside. deleteAll removes
        // the folder itself along with its nested files, after which listing it yields null.
        android.deleteDir(dir + "/c");
        assertEquals("1", android.isExistFile(dir + "/c"));
        android.saveString(dir + "/e/f.txt", "y");
        android.deleteAll(dir);
        assertEquals("1", android.isExistFile(dir));
        assertNull(android.getFileNameList(dir));
        // clearWebViewCache deletes webviewCache under the cache dir but leaves files in the files
        // dir alone.
        File webCache = new File(app.getCacheDir(), "webviewCache/x");
        webCache.mkdirs();
        File kept = new File(app.getFilesDir(), "kept.txt");
        kept.createNewFile();
        android.clearWebViewCache();
        assertFalse(webCache.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void preferences() {
        WebInteractor android = android();
        // readPreference returns the stored value, or the given default once the key has been
        // removed.
        android.writePreference("epg", "volume", "7");
        assertEquals("7", android.readPreference("epg", "volume", "5"));
        android.removePreference("epg", "volume");
        assertEquals("5", android.readPreference("epg", "volume", "5"));
    }

    @Test
    public void keyTones() {
        WebInteractor android = android();
        // Named tones map to raw resources. The one-argument call plays at 0.5, and the second
        // argument is a percentage, so 80 plays at 0.8. Neither of the other two names triggers
        // dial_2.
        android.playSound("dial_1.wav");
        android.playSound("dial_del.wav", 80);
        android.playSound("false");
        android.playSound("ring.wav");
        assertEquals(0.5f, shadowOf(android.mSoundPool).getResourcePlaybacks(R.raw.dial_1).get(0).leftVolume, 0f);
        assertEquals(0.8f, shadowOf(android.mSoundPool).getResourcePlaybacks(R.raw.dial_del).get(0).rightVolume, 0f);
        assertFalse(shadowOf(android.mSoundPool).wasResourcePlayed(R.raw.dial_2));
    }

    @Test
    public void setTopBoxChannels() {
        // Android system properties supply the smart card serial, the STB id and the Ethernet
        // address. The channel code selects which readers the bridge uses, so it is set before the
        // activity starts.
        ShadowSystemProperties.override("persist.sys.IpOta.ScardSn", "8512");
        ShadowSystemProperties.override("persist.sys.IpOta.Sn", "STB9");
        ShadowSystemProperties.override("dhcp.eth0.ipaddress", "127.0.0.5");
        BaseConfig.CHANNEL_CODE = "anhui_sarft";
        WebInteractor android = android();
        assertEquals("ready", android.getCAStatus());
        assertEquals("8512", android.getCAInfo());
        assertEquals("STB9", android.getSTBId());
        assertEquals("127.0.0.5", android.getIpAddr());
        // With ethernet_state false, the connectivity receiver loads an EVENT_NET_OFF keydown
        // script into the page.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("ethernet_state", false));
        assertTrue(lastJs().contains("'keydown', 'EVENT_NET_OFF');"));
        // A card-status broadcast changes the CA status; the handling is asynchronous, hence the
        // idle before reading it.
        app.sendBroadcast(new Intent("cn.ccdt.provider.notification.cas.scardStatusChanged").putExtra("status", "removed"));
        idle(Duration.ZERO);
        assertEquals("removed", android.getCAStatus());
        // Once the activity is destroyed, further connectivity and upload-result broadcasts load
        // no scripts, so its receivers no longer reach the page.
        controller.pause().stop().destroy();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("ethernet_state", true));
        broadcast(new Intent("com.huawei.rcs.log.UPLOAD_RESULT"));
        assertTrue(loaded().isEmpty());
        // These are JVM system properties, not Android ones. The finally block clears them so they
        // cannot leak into other tests.
        System.setProperty("udrmca.userSerialNumber", "TW01");
        System.setProperty("udrmca.areaId", "755");
        System.setProperty("ngb.ca.serialNumber", "N1");
        System.setProperty("ngb.ca.cardId", "C1");
        try {
            // Bridges built directly with a channel name show the per-channel CA lookups. topway
            // reads the serial and parses the area id into the integer 755, and guoan_beijing
            // returns serial number and card id as JSON. ott has no CA data, giving null and area
            // 0.
            WebInteractor topway = new WebInteractor(activity, "topway", null);
            assertEquals("TW01", topway.getCAInfo());
            assertEquals(755, topway.getAreaID());
            assertEquals("{\"SerialNumber\":\"N1\",\"CardId\":\"C1\"}",
                    new WebInteractor(activity, "guoan_beijing", null).getCAInfo());
            WebInteractor ott = new WebInteractor(activity, "ott", null);
            assertNull(ott.getCAInfo());
            assertNull(ott.getSTBId());
            assertEquals(0, ott.getAreaID());
        } finally {
            for (String key : new String[] {"udrmca.userSerialNumber", "udrmca.areaId", "ngb.ca.serialNumber", "ngb.ca.cardId"}) {
                System.clearProperty(key);
            }
        }
    }
}
