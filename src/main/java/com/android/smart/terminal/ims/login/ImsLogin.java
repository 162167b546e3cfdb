/*
 * Lets page JavaScript log in and out through LoginApi and hear about login state. login parses a
 * JSON parameter object into user and login settings, writes the credentials to CaasOmpCfg and
 * starts the login. A status receiver, active between registerReceivers and unRegisterReceivers,
 * turns status broadcasts into LoginStatusListener.onStatusChange calls posted through
 * ImsHandlerUtil on mHandler. login itself posts nothing to script, so the receiver should be
 * registered first. Two getters return the stored user info and login settings.
 */
package com.android.smart.terminal.ims.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.android.smart.terminal.ims.util.ImsHandlerUtil;
import com.huawei.rcs.caasomp.CaasOmpCfg;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton bridge for login and logout that reports login status changes to JavaScript. The first
 * getInstance call for an activity fixes the activity and handler.
 */
public class ImsLogin {

	private static ImsLogin mInstance = null;
	private Activity mAct = null;
	private Handler mHandler = null;

	private BroadcastReceiver LoginStatusChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to -1. SDK status 0 is sent to script as 5, 1 as 1 and 2 as
			// 3; any other status is dropped, so the page sees only these three values.
			int status = intent.getIntExtra("new_status", -1);
			int reason = intent.getIntExtra("reason", -1);
			LogApi.i("info", "LoginStatusChangedReceiver-->" + status);

			switch (status) {
			case 0:
				ImsHandlerUtil.sendJsMessage(mHandler, 0, 0,
						getLoginStatusJsExecute(5, reason));
				break;
			case 1:
				ImsHandlerUtil.sendJsMessage(mHandler, 0, 0,
						getLoginStatusJsExecute(1, reason));
				break;
			case 2:
				ImsHandlerUtil.sendJsMessage(mHandler, 0, 0,
						getLoginStatusJsExecute(3, reason));
				break;

			default:
				break;
			}
		}
	};

	private ImsLogin(Activity act) {
		mAct = act;
	}

	private ImsLogin(Activity act, Handler handler) {
		mAct = act;
		mHandler = handler;
	}

	public synchronized static ImsLogin getInstance(Activity act) {
		if (mInstance == null || mInstance.mAct != act) {
			mInstance = new ImsLogin(act);
		}

		return mInstance;
	}

	public synchronized static ImsLogin getInstance(Activity act, Handler handler) {
		if (mInstance == null || mInstance.mAct != act) {
			mInstance = new ImsLogin(act, handler);
		}

		return mInstance;
	}

	public void setHandler(Handler h) {
		this.mHandler = h;
	}

	@JavascriptInterface
	public void registerReceivers() {
		if (mAct != null) {
			LocalBroadcastManager
					.getInstance(mAct.getApplicationContext())
					.registerReceiver(LoginStatusChangedReceiver,
							new IntentFilter("com.huawei.rcs.login.STATUS_CHANGED"));
		}
	}

	@JavascriptInterface
	public void unRegisterReceivers() {
		if (mAct != null) {
			LocalBroadcastManager.getInstance(mAct.getApplicationContext())
					.unregisterReceiver(LoginStatusChangedReceiver);
		}
	}

	@JavascriptInterface
	public UserInfo getLastLoginUserInfo() {
		return LoginApi.getUserInfo(LoginApi.getLastUserName());
	}

	@JavascriptInterface
	public LoginCfg getLastLoginCfg(String lastUsername) {
		return LoginApi.getLoginCfg(lastUsername);
	}

	@JavascriptInterface
	public void login(String json) {
		// the parameters carry the password, so they are not logged
		LogApi.i("info", "login in-->");

		// Empty input and parse errors are ignored without any callback to script. Missing fields
		// become empty strings, except countryCode, which defaults to "+86".
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject param = new JSONObject(json);

				UserInfo userInfo = new UserInfo();
				userInfo.username = param.optString("username");
				userInfo.password = param.optString("password");
				userInfo.areaCode = param.optString("areaCode");
				userInfo.countryCode = param.optString("countryCode", "+86");
				userInfo.authname = param.optString("authname");

				// Config key 3 gets the country code and username joined, e.g. "+86" and "1000"
				// give "+861000"; key 4 gets the password.
				CaasOmpCfg.setString(3,
						userInfo.countryCode + userInfo.username);
				CaasOmpCfg.setString(4,
						userInfo.password);

				LoginCfg loginCfg = new LoginCfg();
				// Unless given, auto-login and password remembering default to on, and isVerified
				// defaults to off.
				loginCfg.isAutoLogin = param.optBoolean("isAutoLogin", true);
				loginCfg.isRememberPassword = param.optBoolean(
						"isRememberPassword", true);
				loginCfg.isVerified = param.optBoolean("isVerified", false);

				LoginApi.login(userInfo, loginCfg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@JavascriptInterface
	public void logout() {
		LogApi.i("info", "logout-->");

		LoginApi.logout();

		// After logging out, the current user's login settings are replaced by a fresh LoginCfg
		// with only isAutoLogin set, to false, which switches auto-login off for that user.
		LoginCfg loginCfg = new LoginCfg();
		loginCfg.isAutoLogin = false;

		LoginApi.setCurrentUserLoginCfg(loginCfg);
	}

	/**
	 * Maps SDK reason codes to the text sent as des. -1, the default when the broadcast carries no
	 * reason, becomes "none", and any unlisted code becomes "unknown".
	 */
	private String mapReasonCodeToReasonString(int reason) {
		String reasonDescription = "unknown";
		switch (reason) {
		case -1:
			reasonDescription = "none";
			break;
		case 3:
			reasonDescription = "wrong local time";
			break;
		case 1:
			reasonDescription = "connect error";
			break;
		case 0:
			reasonDescription = "auth failed";
			break;
		case 5:
			reasonDescription = "force logout";
			break;
		case 8:
			reasonDescription = "user canceled";
			break;
		case 2:
			reasonDescription = "server busy";
			break;
		case 10:
			reasonDescription = "no network";
			break;
		case 28:
			reasonDescription = "invalid application key";
			break;
		case 26:
			reasonDescription = "invalid access token";
			break;
		case 27:
			reasonDescription = "access token expired";
			break;

		default:
			reasonDescription = "unknown";
			break;
		}

		return reasonDescription;
	}

	/**
	 * Wraps the JSON text in single quotes, so the page receives a string to parse. For example,
	 * status 3 with reason 10 gives
	 * LoginStatusListener.onStatusChange('{"status":3,"code":10,"des":"no network"}');. Returns
	 * null if building the JSON throws.
	 */
	private String getLoginStatusJsExecute(int loginStatus, int reason) {
		String resultInfo_js_execute = null;

		JSONObject resultJson = new JSONObject();
		try {
			resultJson.put("status", loginStatus);
			resultJson.put("code", reason);
			resultJson.put("des", mapReasonCodeToReasonString(reason));

			resultInfo_js_execute = "LoginStatusListener.onStatusChange('"
					+ resultJson.toString() + "');";
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultInfo_js_execute;
	}
}
