/*
 * Static helpers for the web activity. One turns a configuration JSON into an update Bundle.
 * Another resolves the EPG address from intent extras, falling back to BaseConfig.EPG_HOME_SERVER
 * and appending a source parameter. A third reads a header map from the extras, and a fourth
 * checks whether any network is connected. Most methods return null or false on missing input
 * rather than throwing.
 */
package com.android.smart.terminal.ims.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.smart.terminal.ims.config.BaseConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivityHelper {
    /**
     * Extras key for the URL that getWebEPGUrl reads from the incoming Intent.
     */
    public static final String KEY_WEB_URL= "key_web_url";
    public static final String KEY_WEB_HEADER="key_web_header";
    public static final String KEY_IS_FINISH="key_is_finish";
    /**
     * 检测是否有apk更新
     * @param json 包含apk_update字段的配置json
     * @return 更新信息Bundle，无更新或解析失败时为null
     */
    public static Bundle checkApkUpdate(String json){
        Bundle updateInfo =null;
        if (TextUtils.isEmpty(json))
            return updateInfo;
        try {
            JSONObject object=new JSONObject(json);
            JSONObject apkJson=object.optJSONObject("apk_update");
            if(apkJson!=null){
                // -10086 is the value used when "flag" is absent or not a number. Like zero or any
                // negative flag, it fails the check below, so no Bundle is produced.
                int flag=apkJson.optInt("flag",-10086);
                // Only a positive flag, such as 1, creates the update Bundle. Flag 0 returns null.
                if (flag>0){
                    updateInfo=new Bundle();
                    updateInfo.putString("version_desc",apkJson.optString("version_desc"));
                    updateInfo.putString("version_name",apkJson.optString("version_name"));
                    updateInfo.putString("download_url",apkJson.optString("download_url"));
                    // optBoolean gives false when the field is missing, so the update is
                    // non-cancelable by default.
                    updateInfo.putBoolean("update_cancelable",apkJson.optBoolean("update_cancelable"));
                    // This method always marks the update as OTT.
                    updateInfo.putBoolean("is_ott",true);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON, or a top-level value that is not an object, ends with null, the same
            // as "no update".
            updateInfo =null;
            e.printStackTrace();
        }
        return updateInfo;
    }
    /**
     * 解析传入的EPG链接，没有则尝试获取默认的EPG链接
     * @param intent
     * @param deviceNameInEpg 作为source参数追加到链接末尾
     * @return EPG链接，没有则为null或空
     */
    public static String getWebEPGUrl(Intent intent, String deviceNameInEpg){
        String url=null;
        if(intent!=null){
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                url=bundle.getString(KEY_WEB_URL);
            }
        }
        // An empty or missing extra falls back to the configured home server.
        if(TextUtils.isEmpty(url))
            url= BaseConfig.EPG_HOME_SERVER;
        // "&source=" is appended as is, so the base address is expected to already contain a query
        // string. A null deviceNameInEpg is appended as the text "null".
        if(!TextUtils.isEmpty(url))
            url=url+"&source="+deviceNameInEpg;
        return url;
    }
    /**
     * 解析传入的EPG链接要加头部信息
     * @param intent
     * @param keyHeader HashMap<String,String>存储字段 in Intent.Extras
     * @return HashMap or null
     */
    public static HashMap<String,String> getWebHeaderFromIntent(Intent intent, String keyHeader ){
        HashMap<String,String> head=null;
        if(intent!=null && !TextUtils.isEmpty(keyHeader)){
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                Object headObj=bundle.get(keyHeader);
                // Returns null when the extra is missing or is not a Map.
                if(headObj!=null && headObj instanceof Map){
                    head=(HashMap<String,String>)headObj;
                }
            }
        }
        return head;
    }

    /**
     * 判断网络连接是否正常
     * @param context 当前Activity
     * @return 有任一网络处于已连接状态时为true
     */
    public static boolean isNetworkAvailable(Activity context) {
        // Uses the application context to get the service, so only the passed Activity's
        // application is needed.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm!=null){

            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
            if(networkInfos!=null && networkInfos.length>0){
                for (int i=0;i< networkInfos.length;i++){
                    // Returns on the first network found in the CONNECTED state. Connecting or
                    // disconnected states do not count.
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED){
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
