/*
 * Exposes account operations to page JavaScript and relays their asynchronous replies back as
 * JavaScript calls. Each request method writes three CaasOmpCfg slots, then sends a CaasOmp
 * self-open message tagged with a type number and a rising cookie. Replies arrive as local
 * broadcasts. The receiver, active between registerReceivers and unRegisterReceivers, turns each
 * reply into an AccountResponseListener.onResponse script and hands it to the shared Handler.
 */
package com.android.smart.terminal.ims.account;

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
import com.huawei.rcs.caasomp.CaasOmp;
import com.huawei.rcs.caasomp.CaasOmpCfg;
import com.huawei.rcs.log.LogApi;

public class ImsAccount {
	/**
	 * Single shared instance. It is replaced whenever getInstance is called with a different
	 * Activity, and callers holding the old instance keep their own receiver object.
	 */
	private static ImsAccount mInstance = null;
	private Activity mAct;
	private Handler mHandler;
	/**
	 * Request counter, pre-incremented on each send and shared by all request methods, so the
	 * first request carries 1, the next 2, and so on.
	 */
	private int mICookie;

	private ImsAccount(Activity context) {
		mAct = context;
	}
	
	private ImsAccount(Activity context, Handler handler) {
		mAct = context;
		mHandler = handler;
	}

	/**
	 * Returns the cached instance only when it was built for this same Activity. Otherwise a fresh
	 * instance is made whose Handler stays null until setHandler is called.
	 */
	public static synchronized ImsAccount getInstance(Activity context) {
		if (mInstance == null || mInstance.mAct != context) {
			mInstance = new ImsAccount(context);
		}
		return mInstance;
	}
	
	/**
	 * When the cached instance already belongs to this Activity, the handler argument is ignored;
	 * use setHandler to change it.
	 */
	public static synchronized ImsAccount getInstance(Activity context, Handler handler) {
		if (mInstance == null || mInstance.mAct != context) {
			mInstance = new ImsAccount(context, handler);
		}
		return mInstance;
	}
	
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	/**
	 * Missing extras fall back to business type 0, result code -1 and a null body. The script is
	 * handed to the Handler before the reply is logged.
	 */
	private BroadcastReceiver AccountResponseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				int iBusinessType = intent.getIntExtra("business_type", 0);
				int responseCode = intent.getIntExtra("result_code", -1);
				String body = intent.getStringExtra("message_body");
				ImsHandlerUtil.sendJsMessage(mHandler, 0, 0, getAccountResponseJsExecute(iBusinessType, responseCode, body));
				LogApi.i("info", "AccountResponseReceiver--> iBusinessType: " + iBusinessType + " : "
						+ "responseCode: " + responseCode + " : "
						+ "body : " + body);
			}
		}
	};
	
	/**
	 * 注册
	 */
	@JavascriptInterface
	public void registerReceivers() {
		// Registers on the application context's local broadcast manager. unRegisterReceivers must
		// be called on this same instance, since it removes only this instance's receiver object.
		if(mAct != null) {
			LocalBroadcastManager.getInstance(mAct.getApplicationContext()).registerReceiver(
				AccountResponseReceiver, new IntentFilter("com.huawei.rcs.caasomp.CaasOmp.BROADCAST_OMP_SELFOPEN_MSG"));
		}
	}
	
	/**
	 * 解注册
	 */
	@JavascriptInterface
	public void unRegisterReceivers() {
		if (mAct != null) {
			LocalBroadcastManager.getInstance(mAct.getApplicationContext()).unregisterReceiver(AccountResponseReceiver);
		}
	}
	
	/**
	 * 重置密码
	 */
	@JavascriptInterface
	public void resetPassword(String json) {
		// Unlike the other request methods, a null or empty JSON sends nothing and leaves the
		// cookie unchanged.
		if (!TextUtils.isEmpty(json)) {
			// Every request method fills slot 5 with a number, slot 6 with the request path and
			// slot 7 with the caller's JSON, all before the send.
			CaasOmpCfg.setUint(5, 4);
			CaasOmpCfg.setString(6,
					"/rest/provision/videocall/resetPwd?version=v1.0&app_key=CaaS_VideoCall_APP_KEY");
			CaasOmpCfg.setString(7, json);
			
			CaasOmp selfopenApi = new CaasOmp();
			// This request uses type 4; the SMS code, register, cancel and modify requests use 1,
			// 2, 3 and 5.
			selfopenApi.sendSelfOpenMsg(4, ++mICookie);
		}
	}

	/**
	 * 修改密码
	 */
	@JavascriptInterface
	public void modifyPassword(String json) {
		LogApi.i("info", "modifyPassword-->");
		// Has no empty check, so an empty or null JSON is still written to slot 7 and sent.
		CaasOmpCfg.setUint(5, 4);
		CaasOmpCfg.setString(6, 
				"/rest/provision/videocall/changePwd?version=v1.0&app_key=CaaS_VideoCall_APP_KEY&access_token=[#tokenid#]");
		CaasOmpCfg.setString(7, json);
		
		CaasOmp selfopenApi = new CaasOmp();
		selfopenApi.sendSelfOpenMsg(5, ++mICookie);
	}

	/**
	 * 注册用户
	 */
	@JavascriptInterface
	public void registAppUser(String json) {
		// Registration and the SMS code request share slot 5 value 3; only the path in slot 6
		// tells them apart.
		CaasOmpCfg.setUint(5, 3);
		CaasOmpCfg.setString(6,
				"/rest/provision/videocall/appUser?version=v1.0&app_key=CaaS_VideoCall_APP_KEY");
		CaasOmpCfg.setString(7, json);
		
		CaasOmp selfopenApi = new CaasOmp();
		selfopenApi.sendSelfOpenMsg(2, ++mICookie);
	}

	/**
	 * 删除用户
	 */
	@JavascriptInterface
	public void cancelAppUser(String json) {
		CaasOmpCfg.setUint(5, 5);
		CaasOmpCfg.setString(6,
				"/rest/provision/videocall/appUser?version=v1.0&app_key=CaaS_VideoCall_APP_KEY&access_token=[#tokenid#]");
		CaasOmpCfg.setString(7, json);
		
		CaasOmp selfopenApi = new CaasOmp();
		selfopenApi.sendSelfOpenMsg(3, ++mICookie);
	}

	/**
	 * 获取短信验证码
	 */
	@JavascriptInterface
	public void getSmsCode(String json) {
		CaasOmpCfg.setUint(5, 3);
		CaasOmpCfg.setString(6,
				"/rest/videocall/smsCode?version=v1.0&app_key=CaaS_VideoCall_APP_KEY");
		CaasOmpCfg.setString(7, json);
		
		CaasOmp selfopenApi = new CaasOmp();
		selfopenApi.sendSelfOpenMsg(1, ++mICookie);
	}

	/**
	 * 上传日志
	 */
	@JavascriptInterface
	public void uploadLogFile() {
		// Passes 500 * 1024 = 512000 to LogApi.uploadLog.
		LogApi.uploadLog(500 * 1024);
	}

	// +++++++++++++++++++++++++++++++++++++++++++++js接口内容回调 start++++++++++++++++++++++++++++++++++++++++++++++++++++//

	/**
	 * JS：：AccountResponseListener.onResponse(int iBusinessType,int
	 * responseCode,String body);
	 */
	private String getAccountResponseJsExecute(int iBusinessType, int responseCode, String body) {
		// For example, business 4, code 200 and body ok give
		// AccountResponseListener.onResponse(4,200,'ok');. The body is escaped so that quotes or
		// line breaks in it stay inside the single-quoted argument.
		return "AccountResponseListener.onResponse(" + iBusinessType + "," + responseCode + ",'" + escapeJs(body) + "');";
	}

	/**
	 * 转义字符串,使其可安全放入JS单引号字符串中
	 */
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again. For example, a'b becomes a\'b, whereas escaping the quote first would
		// give a\\'b and end the string early.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	// +++++++++++++++++++++++++++++++++++++++++++++js接口内容回调 end++++++++++++++++++++++++++++++++++++++++++++++++++++//

}
