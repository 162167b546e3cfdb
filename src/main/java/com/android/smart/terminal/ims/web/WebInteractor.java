/*
 * Exposes device, media, storage, download and set-top-box functions to script running in a
 * WebView, where each @JavascriptInterface method is called from page script and answers at once
 * with a primitive or a JSON string. Work that touches the window or registers receivers is moved
 * to the UI thread with runOnUiThread. Events for the page, such as download progress and network
 * changes, go the other way as JavaScript strings posted through the shared Handler. The activity,
 * channel code and handler given at construction are shared by every method, and the channel code
 * picks which device-specific branch answers the CA, area, IP and box-id queries. init registers
 * broadcast receivers for one channel and must be paired with release, which unregisters them.
 */
package com.android.smart.terminal.ims.web;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import com.android.smart.terminal.ims.R;
import com.android.smart.terminal.ims.config.BaseConfig;
import com.android.smart.terminal.ims.download.DownloadController;
import com.android.smart.terminal.ims.download.IOnDownLoadStatusChangeListener;
import com.android.smart.terminal.ims.download.IOnProgressChangeListener;
import com.android.smart.terminal.ims.util.AndroidUtil;
import com.android.smart.terminal.ims.util.FileUtil;
import com.android.smart.terminal.ims.util.ImsHandlerUtil;
import com.android.smart.terminal.ims.util.KeyEventUtil;
import com.android.smart.terminal.ims.util.UsbPathUtil;
import com.android.smart.terminal.ims.util.WebExcutorUtil;
import com.android.smart.terminal.ims.zxing.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebInteractor {

    /**
     * Host activity used as the Context for every system service, intent and file lookup; most
     * methods check it for null and return a failure value (-1, false, "" or null) instead of
     * acting.
     */
    private Activity mAct;
    /**
     * Compared case-insensitively against fixed channel strings to choose the branch in getCAInfo,
     * getAreaID, getIpAddr, getSTBId, init and release; any other value makes those queries return
     * their defaults.
     */
    private String mChannelCode;
    /**
     * Target for messages built by ImsHandlerUtil; every script callback and every navigation
     * request (reload, back, forward, touch) is posted here rather than run directly.
     */
    private Handler mHandler;

    /**
     * Created and filled once by initSound in the constructor; playSound reads sound ids from
     * here.
     */
    public SoundPool mSoundPool;
    /**
     * Maps a file-style key such as "dial_1.wav" to the sample id returned by SoundPool.load.
     */
    public Map<String, Integer> mSounds;

    /**
     * Set before the UI-thread registration runs, so a second register call made before that
     * runnable executes is still ignored; cleared the same way on unregister.
     */
    private boolean mIsRegistNetReceiver;
    /**
     * Same guard as mIsRegistNetReceiver, for the CA status receiver.
     */
    private boolean mIsRegistCAReceiver;
    /**
     * Null until registCASatausChangeReceiver seeds it with "ready" or "removed"; afterwards only
     * the CA broadcast receiver changes it.
     */
    private String mCAStatus;

    /**
     * initSound loads raw resources through act, so the sound map is populated before any
     * playSound call can arrive.
     */
    public WebInteractor(Activity act, String channelCode, Handler handler) {
        this.mAct = act;
        this.mChannelCode = channelCode;
        this.mHandler = handler;
        initSound();
    }

    /**
     * Resolves the activity class from its fully qualified name and starts it with an explicit
     * intent; only ClassNotFoundException yields false, so any failure thrown by startActivity
     * itself reaches the caller.
     */
    @JavascriptInterface
    public boolean gotoActivity(String activityName) {
        try {
            Class<?> claz = Class.forName(activityName);
            Intent intent = new Intent(mAct, claz);
            mAct.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Same lookup as gotoActivity, but starts with request code 11 so the result is delivered to
     * the host activity's onActivityResult.
     */
    @JavascriptInterface
    public boolean startActivityForResult(String activityName) {
        try {
            Class<?> claz = Class.forName(activityName);
            Intent intent = new Intent(mAct, claz);
            mAct.startActivityForResult(intent, 11);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * The no-argument overload of gotoActivity closes the host activity instead of opening one.
     */
    @JavascriptInterface
    public void gotoActivity() {
        if (mAct != null) {
            mAct.finish();
        }
    }

    /**
     * Finishes the activity and then ends the whole process, so any other activity or service in
     * the same process stops too.
     */
    @JavascriptInterface
    public void exitAPK() {
        Log.i("info", "exit apk");
        if (mAct != null) {
            mAct.finish();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Asks the package manager which activity answers the HOME category, then launches that exact
     * component with NEW_TASK so it opens as its own task rather than on top of this one.
     */
    @JavascriptInterface
    public void gotoLauncher() {
        if (mAct != null) {
            PackageManager pm = mAct.getPackageManager();
            ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
            ActivityInfo ai = homeInfo.activityInfo;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(ai.packageName, ai.name));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAct.startActivity(intent);
        }
    }

    /**
     * Moves the whole task behind others without finishing it; the activity keeps its state and
     * can be brought back with moveTaskToFront.
     */
    @JavascriptInterface
    public void moveTaskToBack() {
        if (mAct != null) {
            // nonRoot 参数用于设置无论是不是根activity都将所在的任务“退后”
            mAct.moveTaskToBack(true);
        }
    }

    /**
     * Brings this activity's task forward by its task id; MOVE_TASK_WITH_HOME also places the home
     * screen directly behind it.
     */
    @JavascriptInterface
    public void moveTaskToFront() {
        if (mAct != null) {
            ActivityManager am = (ActivityManager) mAct.getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(mAct.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        }
    }

    /**
     * Both screen size getters pass true to AndroidUtil; how that flag changes the result is
     * decided there.
     */
    @JavascriptInterface
    public int getScreenWidth() {
        return AndroidUtil.getScreenWidth(mAct, true);
    }

    @JavascriptInterface
    public int getScreenHeight() {
        return AndroidUtil.getScreenHeight(mAct, true);
    }

    @JavascriptInterface
    public String getApkVersionName() {
        return AndroidUtil.getVersionName(mAct);
    }

    @JavascriptInterface
    public int getApkVersionCode() {
        return AndroidUtil.getVersionCode(mAct);
    }

    /**
     * Returns "" rather than the stored code when there is no activity, matching the other guards.
     */
    @JavascriptInterface
    public String getChannelCode() {
        return mAct != null ? mChannelCode : "";
    }

    /**
     * Reads the system brightness (0–255) and rescales it to 0–100 with integer division; 128
     * gives 128*100/255 = 50, and if the setting cannot be read the default 255 gives 100.
     */
    @JavascriptInterface
    public int getScreenLightLevel() {
        int level = 255;
        if (mAct != null) {
            try {
                level = Settings.System.getInt(mAct.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Exception e) {
            }
        }
        int result = level * 100 / 255;
        Log.i("info", "light result is " + result);
        return result;
    }

    /**
     * Expects a 0–100 level; it is applied both to this window and to the system setting, on the
     * UI thread because window attributes must be changed there.
     */
    @JavascriptInterface
    public void setScreenLightLevel(final int level) {
        if (mAct != null) {
            mAct.runOnUiThread(new Runnable() {

                public void run() {
                    Window window = mAct.getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    // Window brightness is a 0.0–1.0 fraction, so a level of 50 becomes 0.5.
                    float brightness = level * 1.0F / 100.0F;
                    Log.i("info", "light f is " + brightness);
                    layoutParams.screenBrightness = brightness;
                    window.setAttributes(layoutParams);
                    // Converts the fraction back to the 0–255 system scale: 0.5 gives 127.5,
                    // rounded to 128, which getScreenLightLevel later reads back as 50.
                    float result = 255.0F * brightness;
                    // A failure to write the system setting (for example without permission to
                    // change settings) is only printed; the window brightness set just above stays
                    // applied.
                    try {
                        int level = Math.round(result);
                        Settings.System.putInt(mAct.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds {"contants":[{"name":..,"number":..},...]} from every phone entry in the contacts
     * provider; the key is spelled exactly as shown, so page script must read "contants". If the
     * query returns no cursor the result is "{}".
     */
    @JavascriptInterface
    public String getSysContacts() {
        JSONObject json = new JSONObject();
        ContentResolver resolver = mAct.getContentResolver();
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.DATA1 }, null, null, null);
        if (phoneCursor != null) {
            JSONArray array = new JSONArray();
            try {
                while (phoneCursor.moveToNext()) {
                    // Column indexes follow the projection order: 0 is _ID, 1 is DISPLAY_NAME, 2
                    // is the number.
                    String number = phoneCursor.getString(2);
                    if (number != null) {
                        // Spaces are removed so "555 0100" becomes "5550100"; rows with no number
                        // are skipped entirely and produce no entry.
                        number = number.replace(" ", "");
                    } else {
                        continue;
                    }
                    String name = phoneCursor.getString(1);
                    JSONObject obj = new JSONObject();
                    obj.put("name", name);
                    obj.put("number", number);
                    array.put(obj);
                }
                // The cursor is closed only when the loop completes; a JSONException thrown inside
                // the loop jumps past this close.
                phoneCursor.close();
                json.put("contants", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * True as soon as any network entry is both connected and of type WIFI; an Ethernet-only or
     * disconnected device returns false.
     */
    @JavascriptInterface
    public boolean isWifi() {
        if (mAct != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mAct.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
                if (networkInfo != null && networkInfo.length > 0) {
                    for (int i = 0; i < networkInfo.length; i++) {
                        if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED
                                && networkInfo[i].getType() == ConnectivityManager.TYPE_WIFI) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Writes softInputMode straight into the window's attribute object without calling
     * setAttributes, so it records the requested state for isSoftInputVisiable rather than
     * changing the keyboard itself.
     */
    public void setSoftInputStatus(boolean visiable) {
        if (mAct != null) {
            if (visiable) {
                // 键盘打开
                mAct.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
            } else {
                // 键盘关闭
                mAct.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
            }
        }
    }

    /**
     * Reports only the mode last stored by showSoftInput or setSoftInputStatus, not whether a
     * keyboard is actually on screen.
     */
    @JavascriptInterface
    public boolean isSoftInputVisiable() {
        return mAct != null ? mAct.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                : false;
    }

    /**
     * toggleSoftInput flips the current keyboard state, so calling this while the keyboard is
     * already shown hides it; the mode is then set to visible regardless.
     */
    @JavascriptInterface
    public void showSoftInput() {
        if (mAct != null) {
            mAct.runOnUiThread(new Runnable() {

                public void run() {
                    ((InputMethodManager) (mAct.getSystemService(Context.INPUT_METHOD_SERVICE)))
                            .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
            });
        }
    }

    /**
     * Uses the same toggle as showSoftInput and then records the hidden state through
     * setSoftInputStatus, which isSoftInputVisiable reads back.
     */
    @JavascriptInterface
    public void hideSoftInput() {
        if (mAct != null) {
            mAct.runOnUiThread(new Runnable() {

                public void run() {
                    ((InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                            0, InputMethodManager.HIDE_NOT_ALWAYS);
                    setSoftInputStatus(false);
                }
            });
        }
    }

    /**
     * Raises the system stream by 3 steps, clamped to the stream maximum: with max 15 and current
     * 13, 13+3 >= 15 so it is set to 15. FLAG_SHOW_UI shows the volume panel. Returns 0 on success
     * and -1 with no activity.
     */
    @JavascriptInterface
    public int upSystemVolume() {
        if (mAct != null) {
            AudioManager audioManager = (AudioManager) mAct.getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            if (current + 3 >= max) {
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, max, AudioManager.FLAG_SHOW_UI);
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, current + 3, AudioManager.FLAG_SHOW_UI);
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Lowers the system stream by 3, clamped at 0: from 2, 2-3 <= 0 so it is set to 0; from 10 it
     * becomes 7.
     */
    @JavascriptInterface
    public int downSystemVolume() {
        if (mAct != null) {
            AudioManager audioManager = (AudioManager) mAct.getSystemService(Context.AUDIO_SERVICE);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            if (current - 3 <= 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_SHOW_UI);
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, current - 3, AudioManager.FLAG_SHOW_UI);
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Same 3-step rule as upSystemVolume, applied to the music stream that media playback uses.
     */
    @JavascriptInterface
    public int upMusicVolume() {
        if (mAct != null) {
            AudioManager audioManager = (AudioManager) mAct.getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (current + 3 >= max) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, AudioManager.FLAG_SHOW_UI);
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current + 3, AudioManager.FLAG_SHOW_UI);
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Same 3-step rule as downSystemVolume, applied to the music stream.
     */
    @JavascriptInterface
    public int downMusicVolume() {
        if (mAct != null) {
            AudioManager audioManager = (AudioManager) mAct.getSystemService(Context.AUDIO_SERVICE);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (current - 3 <= 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current - 3, AudioManager.FLAG_SHOW_UI);
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Accepts the call and does nothing.
     */
    @Deprecated
    @JavascriptInterface
    public void setDefaultAnimateType(String type) {
    }

    /**
     * Stores the flag in a static field of BaseConfig, so it is shared by every reader of that
     * field for the life of the process.
     */
    @JavascriptInterface
    public void setIsHandleAllKeyByEPG(boolean flag) {
        BaseConfig.IS_HANDLE_ALL_KEY_BY_EPG = flag;
    }
    
    /**
     * Posts a reload request through the handler instead of touching the WebView from the bridge
     * thread.
     */
    @JavascriptInterface
    public void reloadHomePage() {
        ImsHandlerUtil.reloadHomePage(mHandler, 0, 0, null);
    }
    
    /**
     * Tries candidate directories in order: public Downloads, external storage root, the app's
     * external cache, the data partition's data folder (with one mkdir attempt), then the relative
     * path mnt/sdcard. Returns "" if none exists. The trailing "/" lets startDownload treat the
     * result as a directory and append the remote file name.
     */
    @JavascriptInterface
    public String getDownloadCacheDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        if (!dir.exists() && mAct != null) {
            dir = new File(mAct.getExternalCacheDir().getAbsolutePath());
        }
        if (!dir.exists()) {
            dir = new File(Environment.getDataDirectory() + "/data/");
        }
        if (!dir.exists()) {
            dir.mkdir();
        }
        if (!dir.exists()) {
            dir = new File("mnt/sdcard/");
        }
        if (!dir.exists()) {
            return "";
        }
        return dir.getAbsolutePath() + "/";
    }
    
    /**
     * Walks the same fallback chain as getDownloadCacheDir and appends the given name; it only
     * builds the path and does not create or check the file.
     */
    @JavascriptInterface
    public String getDownloadCachePath(String downloadFileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        if (!dir.exists() && mAct != null) {
            dir = new File(mAct.getExternalCacheDir().getAbsolutePath());
        }
        if (!dir.exists()) {
            dir = new File(Environment.getDataDirectory() + "/data/");
        }
        if (!dir.exists()) {
            dir.mkdir();
        }
        if (!dir.exists()) {
            dir = new File("mnt/sdcard/");
        }
        if (!dir.exists()) {
            return "";
        }
        return dir.getAbsolutePath() + "/" + downloadFileName;
    }
    
    /**
     * Returns "[]" both when the helper gives null and when it gives an empty list, so the result
     * always parses as a JSON array.
     */
    @JavascriptInterface
    public String getAvailableStorageList() {
        String result = "[]";
        ArrayList<String> storageList = UsbPathUtil.getAvailableStorageList(mAct);
        if (storageList != null && storageList.size() > 0) {
            JSONArray array = new JSONArray(storageList);
            result = array.toString();
        }
        return result;
    }

    @JavascriptInterface
    public String getAvailableExtendStorageList() {
        String result = "[]";
        ArrayList<String> storageList = UsbPathUtil.getAvailableExtendStorageList(mAct);
        if (storageList != null && storageList.size() > 0) {
            JSONArray array = new JSONArray(storageList);
            result = array.toString();
        }
        return result;
    }
    
    /**
     * Delegates to AndroidUtil, which alone decides how extendStoragePath changes the play URL.
     */
    @JavascriptInterface
    public String getRelocatedPlayUrl(String playUrl, String extendStoragePath) {
        return AndroidUtil.getRelocatedPlayUrl(playUrl, extendStoragePath);
    }

    /**
     * This and the following playKeySound overloads and loadSoundFromAsset accept their calls and
     * do nothing; sounds are played through playSound.
     */
    @Deprecated
    @JavascriptInterface
    public void playKeySound222(String key) {
    }

    @Deprecated
    @JavascriptInterface
    public void playKeySound(String name) {
    }

    @Deprecated
    @JavascriptInterface
    public void playKeySound() {
    }

    @Deprecated
    public void loadSoundFromAsset(String name, String assetPath) {
    }

    /**
     * Queues a download and returns 0 once it is handed to the controller, not when it finishes;
     * completion and progress arrive later as script callbacks. Returns -1 for null arguments, an
     * uncreatable parent directory or a local file that cannot be created.
     */
    @JavascriptInterface
    public int startDownload(String localUrl, String remoteUrl) {
        if (localUrl == null || remoteUrl == null) {
            return -1;
        }
        // A local path ending in the separator is a directory, so the file name after the remote
        // URL's last '/' is appended: "dl/" with ".../a/b.apk" becomes "dl/b.apk". A remote URL
        // with no '/' cannot supply a name and is rejected.
        if (localUrl.endsWith(File.separator)) {
            int index = remoteUrl.lastIndexOf('/');
            if (index == -1) {
                return -1;
            } else {
                String fileName = remoteUrl.substring(index + 1, remoteUrl.length());
                localUrl = localUrl + fileName;
            }
        }
        File localFile = new File(localUrl);
        if (!localFile.getParentFile().exists() && !localFile.getParentFile().mkdirs()) {
            return -1;
        }
        // An empty file is created before the transfer, so the existence check below confirms the
        // location is writable; an IOException here is printed and then caught by that check.
        if (!localFile.exists()) {
            try {
                localFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        if (!localFile.exists()) {
            return -1;
        }

        // DownloadController is a process-wide singleton, and stop and cancel calls identify a
        // download by the same remoteUrl passed here.
        DownloadController downloader = DownloadController.getInstance();
        downloader.startDownload(remoteUrl, localUrl, 0, 0, 0, null, mDownloadProgressListener, mDownloadStatusListener);
        return 0;
    }

    /**
     * Stop and cancel act through the same singleton, keyed by remote URL or applied to all; the
     * difference between stopping and cancelling lives in DownloadController.
     */
    @JavascriptInterface
    public void stopDownload(String remoteUrl) {
        DownloadController downloader = DownloadController.getInstance();
        downloader.stopDownload(remoteUrl);
    }

    @JavascriptInterface
    public void stopAllDownload() {
        DownloadController downloader = DownloadController.getInstance();
        downloader.stopAllDownload();
    }

    @JavascriptInterface
    public void cancelDownload(String remoteUrl) {
        DownloadController downloader = DownloadController.getInstance();
        downloader.cancelDownload(remoteUrl);
    }

    @JavascriptInterface
    public void cancleAllDownload() {
        DownloadController downloader = DownloadController.getInstance();
        downloader.cancelAllDownload();
    }

    /**
     * Progress callbacks carry no URL, so with several downloads running the page receives their
     * progress mixed on one callback.
     */
    private IOnProgressChangeListener mDownloadProgressListener = new IOnProgressChangeListener() {

        public void onProgressChange(long current, long totalSize) {
            jsOnDownloadProgressChanged(current, totalSize);
        }
    };

    /**
     * Status callbacks include the remote URL, so the page can match each status change to the
     * download it started.
     */
    private IOnDownLoadStatusChangeListener mDownloadStatusListener = new IOnDownLoadStatusChangeListener() {

        public void onDownloadStatusChange(String url, int status) {
            jsOnDownloadStatusChangedListener(url, status);
        }
    };

    /**
     * Produces script such as Epg.onDownloadProgressChanged(1024, 4096); and lets WebExcutorUtil
     * wrap it before posting it through the handler for the WebView to run.
     */
    private void jsOnDownloadProgressChanged(long current, long totalSize) {
        String jsExecute = "Epg.onDownloadProgressChanged(" + current + ", " + totalSize + ");";
        jsExecute = WebExcutorUtil.getEpgJs(jsExecute);
        ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, jsExecute);
    }

    private void jsOnDownloadStatusChangedListener(String remoteUrl, int status) {
        // JSONObject.quote turns the URL into a quoted, escaped string literal, so quotes or
        // backslashes in the URL cannot break the generated script.
        String jsExecute = "Epg.onDownloadStatusChanged(" + JSONObject.quote(remoteUrl) + ", " + status + ");";
        jsExecute = WebExcutorUtil.getEpgJs(jsExecute);
        ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, jsExecute);
    }

    /**
     * Listens for Wi-Fi state and connectivity broadcasts but reacts only to a Boolean
     * "ethernet_state" extra: true sends the net-on event to the page, false the net-off event,
     * and broadcasts without that extra are dropped.
     */
    private BroadcastReceiver mNetStatusChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getExtras() == null) {
                return;
            }
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())
                    || ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                Object obj = intent.getExtras().get("ethernet_state");
                if (obj == null || !(obj instanceof Boolean)) {
                    return;
                }
                boolean connected = (Boolean) intent.getExtras().get("ethernet_state");
                if (connected) {
                    jsOnNetStatusChanged(1);
                } else {
                    jsOnNetStatusChanged(0);
                }
            }
        }
    };

    /**
     * Tracks card status from the CA broadcast: "ready" and "removed" are matched ignoring case,
     * "reversed" only exactly, and any other status leaves mCAStatus unchanged.
     */
    private BroadcastReceiver mCASatausChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = "cn.ccdt.provider.notification.cas.scardStatusChanged";
            if (intent != null && action.equalsIgnoreCase(intent.getAction())) {
                String status = intent.getStringExtra("status");
                if ("ready".equalsIgnoreCase(status)) {
                    mCAStatus = "ready";
                } else if ("removed".equalsIgnoreCase(status)) {
                    mCAStatus = "removed";
                } else if ("reversed".equals(status)) {
                    mCAStatus = "reversed";
                }
            }
        }
    };

    /**
     * Returns null if the CA receiver was never registered, because only
     * registCASatausChangeReceiver seeds the value.
     */
    @JavascriptInterface
    public String getCAStatus() {
        return mCAStatus;
    }

    /**
     * Reads a card identifier in a channel-specific way, all by reflection so the code loads even
     * where those classes are absent. One channel reads a system property with default "0", one
     * reads a field of an object returned by a CA library, and one returns
     * {"SerialNumber":..,"CardId":..}. Other channels, or any failure, give null.
     */
    @JavascriptInterface
    public String getCAInfo() {
        String CaCardSn = null;
        if ("anhui_sarft".equalsIgnoreCase(mChannelCode)) {
            try {
                // android.os.SystemProperties is not part of the public SDK, so its static
                // get(key, default) is looked up by name; the first argument to invoke is ignored
                // for a static method.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class, String.class);
                CaCardSn = (String) get.invoke(c, "persist.sys.IpOta.ScardSn", "0");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else if ("topway".equalsIgnoreCase(mChannelCode)) {
            try {
                Class<?> classUDRMCASystem = Class.forName("org.dtvmx.ca.udrmca.UDRMCASystem");
                // An instance is created through the no-argument constructor, getCaInfo is called
                // on it, and the public userSerialNumber field is read from the returned object.
                Object owner = classUDRMCASystem.newInstance();
                Method method = classUDRMCASystem.getMethod("getCaInfo");
                Object result = method.invoke(owner);
                Class<?> classUDRMCaInfo = Class.forName("org.dtvmx.ca.udrmca.UDRMCaInfo");
                Field field = classUDRMCaInfo.getField("userSerialNumber");
                CaCardSn = (String) field.get(result);
            } catch (Exception e) {
                Log.i("space", "getCAInfo() 天威渠道获取数据异常");
                e.printStackTrace();
            }
        } else if ("guoan_beijing".equalsIgnoreCase(mChannelCode)) {
            try {
                Class<?> classCAManager = Class.forName("org.ngb.toolkit.ca.CAManager");
                Method methodCAManager = classCAManager.getMethod("getCAManager");
                // getCAManager is invoked with a null receiver as a static factory; getCardInfo is
                // then called on the manager it returns.
                Object objectCAManager = methodCAManager.invoke(null);
                Class<?> classCACard = Class.forName("org.ngb.toolkit.ca.CACard");
                Method methodCACard = classCAManager.getMethod("getCardInfo");
                Object objectCACard = methodCACard.invoke(objectCAManager);

                Method methodSerialNumber = classCACard.getMethod("getSerialNumber");

                Method methodCardId = classCACard.getMethod("getCardId");

                String SerialNumber = (String) methodSerialNumber.invoke(objectCACard);
                String CardId = (String) methodCardId.invoke(objectCACard);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("SerialNumber", SerialNumber);
                jsonObject.put("CardId", CardId);
                CaCardSn = jsonObject.toString();
            } catch (Exception e) {
                Log.i("space", "getCAInfo() 中兴北京国安渠道获取数据异常");
                e.printStackTrace();
            }
        }

        Log.d("space", "getCAInfo() ---->>CaCardSn=" + CaCardSn);
        return CaCardSn;
    }

    /**
     * Returns 0 unless the channel matches and the reflective lookup succeeds; the nAreaId field
     * value is unboxed from Integer, so a null field also ends in the catch and leaves 0.
     */
    @JavascriptInterface
    public int getAreaID() {
        int areaId = 0;
        if ("topway".equalsIgnoreCase(mChannelCode)) {
            try {
                Class<?> classUDRMCASystem = Class.forName("org.dtvmx.ca.udrmca.UDRMCASystem");
                Object owner = classUDRMCASystem.newInstance();
                Method method = classUDRMCASystem.getMethod("getOTAInfo");
                Object result = method.invoke(owner);
                Class<?> classUDRMCaOTAInfo = Class.forName("org.dtvmx.ca.udrmca.UDRMCaOTAInfo");
                Field field = classUDRMCaOTAInfo.getField("nAreaId");
                areaId = (Integer) field.get(result);
            } catch (Exception e) {
                Log.i("space", "getCAInfo() 天威渠道获取数据异常");
                e.printStackTrace();
            }
        }
        Log.d("space", "getAreaID() ---->>areaId=" + areaId);
        return areaId;
    }

    @JavascriptInterface
    public String getIpAddr() {
        String ipAddr = null;
        if ("anhui_sarft".equalsIgnoreCase(mChannelCode)) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class, String.class);
                ipAddr = (String) get.invoke(c, "dhcp.eth0.ipaddress", "0.0.0.0");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return ipAddr;
    }

    /**
     * Reads the box serial property for one channel, with "0" as its default; other channels and
     * failures give null.
     */
    @JavascriptInterface
    public String getSTBId() {
        String sn = null;
        if ("anhui_sarft".equalsIgnoreCase(mChannelCode)) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class, String.class);
                sn = (String) get.invoke(c, "persist.sys.IpOta.Sn", "0");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return sn;
    }

    /**
     * Registration runs on the UI thread while the flag is set here on the calling thread, so
     * repeated calls register the receiver once.
     */
    @JavascriptInterface
    public void registNetStatusChangeReceiver() {
        if (mAct != null && !mIsRegistNetReceiver) {
            mIsRegistNetReceiver = true;
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    mAct.registerReceiver(mNetStatusChangeReceiver, intentFilter);
                }
            });
        }
    }

    /**
     * Clears the flag first and unregisters on the UI thread; without a prior registration the
     * flag check makes this a no-op.
     */
    @JavascriptInterface
    public void unRegistNetStatusChangeReceiver() {
        if (mAct != null && mIsRegistNetReceiver) {
            mIsRegistNetReceiver = false;
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    mAct.unregisterReceiver(mNetStatusChangeReceiver);
                }
            });
        }
    }

    /**
     * The receiver only hears later changes, so the status is seeded from getCAInfo first: a
     * non-null value other than "0" (the property default) counts as "ready", anything else as
     * "removed".
     */
    @JavascriptInterface
    public void registCASatausChangeReceiver() {

        if (mAct != null && !mIsRegistCAReceiver) {
            String cainfo = getCAInfo();
            if (cainfo != null && !cainfo.equals("0")) {
                mCAStatus = "ready";
            } else {
                mCAStatus = "removed";
            }
            mIsRegistCAReceiver = true;
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("cn.ccdt.provider.notification.cas.scardStatusChanged");
                    mAct.registerReceiver(mCASatausChangeReceiver, intentFilter);
                }
            });
        }
    }

    @JavascriptInterface
    public void unRegistCASatausChangeReceiver() {
        if (mAct != null && mIsRegistCAReceiver) {
            mIsRegistCAReceiver = false;
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    mAct.unregisterReceiver(mCASatausChangeReceiver);
                }
            });
        }
    }

    /**
     * Sends a keydown event named EVENT_NET_ON or EVENT_NET_OFF to menuWindow's document when the
     * page defines menuWindow, otherwise to the main document, so pages with a menu frame receive
     * it there.
     */
    private void jsOnNetStatusChanged(int status) {
        if (mAct != null) {
            String jsExcute = null;
            if (status == 1) {
                jsExcute = "Epg.fireKeyEvent((typeof menuWindow==='undefined')?document:menuWindow.document, 'keydown', 'EVENT_NET_ON');";
            } else if (status == 0) {
                jsExcute = "Epg.fireKeyEvent((typeof menuWindow==='undefined')?document:menuWindow.document, 'keydown', 'EVENT_NET_OFF');";
            }

            jsExcute = WebExcutorUtil.getEpgJs(jsExcute);
            ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, jsExcute);
        }
    }

    /**
     * Hands the JSON key description to KeyEventUtil, which owns how it is parsed and applied.
     */
    @JavascriptInterface
    public void setKeyListener(String json) {
        KeyEventUtil.processJsMethod(json);
    }

    @JavascriptInterface
    public String getOrderResult() {
        return "";
    }

    /**
     * Registers the network and CA receivers only for one channel; returns 0 whenever an activity
     * exists and -1 otherwise. Call release before the activity goes away so the receivers are
     * unregistered.
     */
    public int init() {
        if (mAct != null) {
            if ("anhui_sarft".equalsIgnoreCase(mChannelCode)) {
                registNetStatusChangeReceiver();
                registCASatausChangeReceiver();
            }
            return 0;
        }
        return -1;
    }

    /**
     * Mirrors init: unregisters both receivers for the same channel; the registration flags make
     * it safe when init registered nothing.
     */
    public void release() {
        if (mAct != null) {
            if ("anhui_sarft".equalsIgnoreCase(mChannelCode)) {
                unRegistNetStatusChangeReceiver();
                unRegistCASatausChangeReceiver();
            }
        }
    }

    /**
     * Unlike getAvailableExtendStorageList, which returns "[]", this returns null when no extended
     * storage is found.
     */
    @JavascriptInterface
    public String getDiskList() {
        List<String> list = UsbPathUtil.getAvailableExtendStorageList(mAct);
        if (list == null || list.size() == 0) {
            return null;
        }

        JSONArray array = new JSONArray();
        for (String usbpath : list) {
            array.put(usbpath);
        }
        return array.toString();
    }

    /**
     * Returns a JSON array of {name, path, isDir} for each entry in the directory; null when the
     * path does not exist or cannot be listed (including when it is a regular file, where
     * listFiles gives null). Order is whatever listFiles returns.
     */
    @JavascriptInterface
    public String getFileNameList(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        File[] files = file.listFiles();
        if (files == null) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();

        for (File f : files) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", f.getName());
                obj.put("path", f.getAbsolutePath());
                obj.put("isDir", f.isDirectory());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(obj);
        }
        return jsonArray.toString();
    }

    /**
     * The File object is stored as a JSON value and written out through its string form, so the
     * result carries the file's path rather than its contents; null for directories or missing
     * paths.
     */
    @JavascriptInterface
    public String getFile(String path) {
        File file = new File(path);
        if (file.exists() && !file.isDirectory()) {
            JSONObject json = new JSONObject();
            try {
                json.put("file", file);
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @JavascriptInterface
    public String getWifiMacAddr() {
        return AndroidUtil.getWifiMacAddr(mAct);
    }

    @JavascriptInterface
    public String getEthernetMacAddr() {
        return AndroidUtil.getEthernetMacAddr();
    }
    
    /**
     * Opens a fixed settings component through startApp and returns its 0 or -1 result.
     */
    @JavascriptInterface
    public int openSetting() {
        return startApp("com.android.settingsEx", "com.android.settingsEx.MainActivity");
    }

    /**
     * Deletes the app cache directory recursively, including the directory itself.
     */
    @JavascriptInterface
    public void clearWebViewCache() {
        // webviewCache lies inside the cache directory, so this removes it too.
        File appCacheDir = mAct.getCacheDir();
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * Depth-first deletion: children are removed before their directory because File.delete fails
     * on a non-empty directory.
     */
    private void deleteFile(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    /**
     * Linear scan of all installed packages for an exact name match; any exception while listing
     * returns false.
     */
    @JavascriptInterface
    public boolean isInstall(String packName) {
        boolean install = false;
        try {
            List<PackageInfo> packageInfos = mAct.getPackageManager().getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfos) {
                if (packageInfo.packageName.equals(packName)) {
                    install = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return install;
    }

    /**
     * Checks that the path is an existing, readable regular file, then hands it to the package
     * installer with the APK MIME type; 0 means the installer was launched, not that installation
     * finished.
     */
    @JavascriptInterface
    public int installApk(String fileName) {
        File file = new File(fileName);
        if (!file.exists() || !file.isFile() || !file.canRead() || mAct == null) {
            return -1;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            mAct.startActivity(intent);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Launches an explicit package and class; any exception, such as a component that is not
     * installed, is printed and turns into -1.
     */
    @JavascriptInterface
    public int startApp(String packName, String className) {
        try {
            Intent intent = new Intent();
            intent.setClassName(packName, className);
            mAct.startActivity(intent);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Collects Build fields and both MAC addresses into one JSON object; keys are fixed strings
     * that page script reads, including "cpuApi2" for the second ABI. The full object is also
     * written to the log.
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("device", Build.DEVICE);
            object.put("display", Build.DISPLAY);
            object.put("sdkVersion", Build.VERSION.SDK_INT);
            object.put("release", Build.VERSION.RELEASE);
            object.put("hardware", Build.HARDWARE);
            object.put("manufacture", Build.MANUFACTURER);
            object.put("brand", Build.BRAND);
            object.put("model", Build.MODEL);
            object.put("localMAC", getEthernetMacAddr());
            object.put("wifiMAC", getWifiMacAddr());
            object.put("board", Build.BOARD);
            object.put("bootloader", Build.BOOTLOADER);
            object.put("cpuAbi", Build.CPU_ABI);
            object.put("cpuApi2", Build.CPU_ABI2);
            object.put("fingerprint", Build.FINGERPRINT);
            object.put("host", Build.HOST);
            object.put("id", Build.ID);
            object.put("product", Build.PRODUCT);
            object.put("radio", Build.getRadioVersion());
            object.put("serial", Build.SERIAL);
            object.put("tags", Build.TAGS);
            object.put("time", Build.TIME);
            object.put("type", Build.TYPE);
            object.put("user", Build.USER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("space", object.toString());
        return object.toString();
    }

    /**
     * Opens the QR capture screen with request code 101; the scan result comes back through the
     * host activity's onActivityResult, not as this method's return value.
     */
    @JavascriptInterface
    public boolean startQrScanning() {
        if (mAct != null) {
            Intent intent = new Intent(mAct, CaptureActivity.class);
            mAct.startActivityForResult(intent, 101);
            return true;
        }
        return false;
    }

    /**
     * Copies launch-intent extras into a JSON object of strings; prefixing with "" turns a missing
     * extra into the text "null", so page script sees "null" rather than a JSON null.
     * IPTVPlatformFlag defaults to 1 and becomes "1".
     */
    @JavascriptInterface
    public String getCaasDeviceInfo() {
        JSONObject json = new JSONObject();
        if (mAct != null) {
            Intent intent = mAct.getIntent();
            int IPTVPlatformFlag = intent.getIntExtra("IPTVPlatformFlag", 1);
            String UserToken = intent.getStringExtra("UserToken");
            String TokenExpiredTime = intent.getStringExtra("TokenExpiredTime");
            String UserID = intent.getStringExtra("UserID");
            Log.i("info", "user id " + UserID);
            String AreaID = intent.getStringExtra("AreaID");
            String GroupID = intent.getStringExtra("GroupID");
            String ProductID = intent.getStringExtra("ProductID");
            String ServiceID = intent.getStringExtra("ServiceID");
            String CPID = intent.getStringExtra("CPID");
            String BackURL = intent.getStringExtra("BackURL");
            try {
                json.put("IPTVPlatformFlag", "" + IPTVPlatformFlag);
                json.put("UserToken", "" + UserToken);
                json.put("TokenExpiredTime", "" + TokenExpiredTime);
                json.put("UserID", "" + UserID);
                json.put("AreaID", "" + AreaID);
                json.put("GroupID", "" + GroupID);
                json.put("ProductID", "" + ProductID);
                json.put("ServiceID", "" + ServiceID);
                json.put("CPID", "" + CPID);
                json.put("BackURL", "" + BackURL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * Posts the coordinates to the handler, which performs the touch on the WebView.
     */
    @JavascriptInterface
    public void fireWebViewTounchEvent(int x, int y) {
        ImsHandlerUtil.fireWebViewTounchEvent(mHandler, x, y, null);
    }

    @JavascriptInterface
    public void goBack() {
        ImsHandlerUtil.goBack(mHandler, 0, 0, null);
    }

    @JavascriptInterface
    public void goForward() {
        ImsHandlerUtil.goForward(mHandler, 0, 0, null);
    }
    
    /**
     * Takes {"description":..,"shareUrl":..}; optString yields "" for missing keys and the two are
     * joined with no separator, so "Watch now " and a URL give "Watch now " followed by the URL.
     * Malformed JSON is printed and no chooser opens.
     */
    @JavascriptInterface
    public void systemShareText(String jsonStr) {
        if (mAct != null) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                String description = json.optString("description");
                String shareUrl = json.optString("shareUrl");
                String shareText = description + shareUrl;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.setType("text/plain");
                mAct.startActivity(Intent.createChooser(shareIntent, "分享到"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * SoundPool allows up to 20 streams at once on the music stream; load is asynchronous, so a
     * sound played before loading completes may be silent.
     */
    private void initSound() {
        mSounds = new HashMap<String, Integer>();
        mSoundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        mSounds.put("dial_1.wav", mSoundPool.load(mAct, R.raw.dial_1, 1));
        mSounds.put("dial_2.wav", mSoundPool.load(mAct, R.raw.dial_2, 1));
        mSounds.put("dial_3.wav", mSoundPool.load(mAct, R.raw.dial_3, 1));
        mSounds.put("dial_del.wav", mSoundPool.load(mAct, R.raw.dial_del, 1));
    }
    
    /**
     * Ignores null, "", "false" and names not in mSounds; volume 0–100 is scaled to 0.0–1.0 (50
     * gives 0.5) for both channels, played once at priority 1 and normal rate. The sound > 0 check
     * skips ids of samples that failed to load.
     */
    @JavascriptInterface
    public void playSound(String soundName, int soundVolume) {
        if (soundName == null || "".equals(soundName) || "false".equals(soundName)) {
            return;
        }
        Integer sound = mSounds.get(soundName);
        float volume = soundVolume / 100.0f;
        if (sound != null && sound > 0) {
            mSoundPool.play(sound, volume, volume, 1, 0, 1.0f);
        }
    }
    
    /**
     * Default volume 50 plays at half level.
     */
    @JavascriptInterface
    public void playSound(String soundName) {
        playSound(soundName, 50);
    }
    
    /**
     * Bytes received on all interfaces since boot; TrafficStats reports UNSUPPORTED (-1) on
     * devices without this statistic.
     */
    @JavascriptInterface
    public long getTotalRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }
    
    @JavascriptInterface
    public String readPreference(String file, String key, String defaultValue) {
        return AndroidUtil.readPreference(mAct, file, key, defaultValue);
    }
    
    @JavascriptInterface
    public void writePreference(String file, String key, String value) {
        AndroidUtil.writePreference(mAct, file, key, value);
    }

    @JavascriptInterface
    public void removePreference(String file, String key) {
        AndroidUtil.removePreference(mAct, file, key);
    }
    
    /**
     * String result codes: "0" when FileUtil returns a file, "1" when it returns null or throws.
     * The same "0"/"1" convention is used by saveString, addString and isExistFile.
     */
    @JavascriptInterface
    public String createFile(String filePath) {
        try {
            File file = FileUtil.createFile(filePath);
            if (file != null) {
                return "0";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "1";
    }
    
    /**
     * Public string overload for script; the private deleteFile(File) above is only used by
     * clearWebViewCache.
     */
    @JavascriptInterface
    public void deleteFile(String filePath) {
        FileUtil.deleteFile(filePath);
    }
    
    @JavascriptInterface
    public String saveString(String filePath, String content) {
        try {
            FileUtil.saveString(filePath, content);
            return "0";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "1";
    }
    
    @JavascriptInterface
    public String addString(String filePath, String content) {
        try {
            FileUtil.addString(filePath, content);
            return "0";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "1";
    }
    
    /**
     * Returns "" both for a read failure and for a null result, so page script cannot tell an
     * empty file from a missing one.
     */
    @JavascriptInterface
    public String getString(String filePath) {
        String content = null;
        try {
            content = FileUtil.getString(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (content == null) {
            content = "";
        }
        return content;
    }
    
    @JavascriptInterface
    public void createDir(String dirPath) {
        FileUtil.createDir(dirPath);
    }
    
    @JavascriptInterface
    public void deleteDir(String dirPath) {
        FileUtil.deleteDir(dirPath);
    }
    
    /**
     * "0" means the file exists and "1" that it does not, following the same codes as createFile
     * rather than true/false.
     */
    @JavascriptInterface
    public String isExistFile(String filePath) {
        return FileUtil.isExistFile(filePath) ? "0" : "1";
    }
    
    @JavascriptInterface
    public void deleteAll(String filePath) {
        File file = new File(filePath);
        FileUtil.deleteAll(file);
    }
}
