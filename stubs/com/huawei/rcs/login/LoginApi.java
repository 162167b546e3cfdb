/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): login to the operator's IMS. There is
 * no server: a login is logged with the server address from setConfig and remembered with its
 * account and settings. Its outcome comes as the broadcast com.huawei.rcs.login.STATUS_CHANGED,
 * which runs and tests send.
 */
package com.huawei.rcs.login;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LoginApi {

    private static final Map<Integer, String> CONFIG = new HashMap<Integer, String>();

    private static final Map<String, UserInfo> USERS = new HashMap<String, UserInfo>();

    private static final Map<String, LoginCfg> CFGS = new HashMap<String, LoginCfg>();

    private static String sLastUserName;

    private static boolean sLoggedIn;

    public static synchronized void setConfig(int key, int scope, String value) {
        CONFIG.put(key, value);
    }

    public static synchronized void login(UserInfo userInfo, LoginCfg loginCfg) {
        Log.i("RcsSdk", "LoginApi.login " + userInfo.countryCode + userInfo.username + " at "
                + CONFIG.get(1) + ":" + CONFIG.get(2));
        USERS.put(userInfo.username, userInfo);
        CFGS.put(userInfo.username, loginCfg);
        sLastUserName = userInfo.username;
        sLoggedIn = true;
    }

    public static synchronized void logout() {
        Log.i("RcsSdk", "LoginApi.logout " + (sLoggedIn ? sLastUserName : null));
        sLoggedIn = false;
    }

    /** The settings of the account last logged in. */
    public static synchronized void setCurrentUserLoginCfg(LoginCfg loginCfg) {
        if (sLastUserName != null) {
            CFGS.put(sLastUserName, loginCfg);
        }
    }

    public static synchronized String getLastUserName() {
        return sLastUserName;
    }

    public static synchronized UserInfo getUserInfo(String username) {
        return USERS.get(username);
    }

    public static synchronized LoginCfg getLoginCfg(String username) {
        return CFGS.get(username);
    }
}
