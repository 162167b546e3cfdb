/*
 * Holds app-wide settings in static fields that are filled once at startup from a JSON file in the
 * app's assets. loadAssetsSConfig reads the asset text, strips comments and whitespace with
 * removeJsonComment, parses the result and copies chosen keys into the fields. Fields that are not
 * read from the file, such as IS_DEBUG and NET_ERROR_PAGE, keep their declared values.
 */
package com.android.smart.terminal.ims.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseConfig {
    public static String CHANNEL_CODE;
    public static String EPG_HOME_SERVER;
    public static String EPG_API_SERVER;
    public static final String CONFIG_FILE_PATH = "config.txt";
    public static String USER_ID;
    public static int DEVICE_TYPE;
    public static boolean IS_DEBUG = true;

    public static boolean IS_APPLICATION_TASK_TOP;

    public static String NET_ERROR_PAGE = "file:///android_asset/html/net_error.html";

    public static boolean IS_KILL_APK_ON_HOME_KEY_PRESSED = true;

    public static boolean IS_HANDLE_ALL_KEY_BY_EPG = false;

    /**
     * 载入基本配置信息
     */
    public static void initConfigInfo(Context con) {
        if (con != null) {
            loadAssetsSConfig(con);
        }
    }

    /**
     * 载入指定路径 资源文件信息
     */
    public static void loadAssetsSConfig(Context con) {
        if (con != null) {

            // A missing or unreadable asset yields an empty string, which the JSONObject
            // constructor rejects, so every field keeps its previous value.
            String configJSON=loadAssetText(con.getResources(), CONFIG_FILE_PATH);
            try {
                configJSON = BaseConfig.removeJsonComment(configJSON);
                JSONObject jsonObject = new JSONObject(configJSON);
                // optString gives an empty string for an absent key, so these three fields are not
                // null after a successful parse.
                CHANNEL_CODE = jsonObject.optString("CHANNEL_CODE");

                EPG_HOME_SERVER = jsonObject.optString("EPG_SERVER");
                EPG_API_SERVER = jsonObject.optString("API_SERVER");
                // DEVICE_TYPE becomes 1 when IS_OTT is true, and 0 when it is false or absent.
                boolean isOTT = jsonObject.optBoolean("IS_OTT");
                if (!isOTT) {
                    DEVICE_TYPE = 0;
                } else {
                    DEVICE_TYPE = 1;
                }

                // optBoolean gives false for a missing key, so this field's true default becomes
                // false whenever the file parses but lacks the key.
                IS_KILL_APK_ON_HOME_KEY_PRESSED = jsonObject
                        .optBoolean("IS_KILL_APK_ON_HOME_KEY_PRESSED");
                IS_HANDLE_ALL_KEY_BY_EPG = jsonObject
                        .optBoolean("IS_HANDLE_ALL_KEY_BY_EPG");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    private static String loadAssetText(Resources res, String fileName) {
        AssetManager am = res.getAssets();
        StringBuffer sb = new StringBuffer();
        try (InputStream is = am.open(fileName);
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr)) {
            String readLine;
            while ((readLine = br.readLine()) != null) {
                // Each line gets its newline back, and the line-comment pattern in
                // removeJsonComment needs it to find where a comment ends.
                sb.append(readLine + "\n");
            }
        } catch (IOException e) {
            // A partly read file is discarded, so callers get either the whole text or an empty
            // string.
            sb.setLength(0);
        }
        return sb.toString();
    }
    
    public static String removeJsonComment(String json) {
        return json.replaceAll("/\\*(.|\\n)*?\\*/", "")
                .replaceAll("\\s//.*\n", "").replaceAll("\\s", "");
    }
    
}
